package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for tiles and dialogs: JavaScript on, transparent background so the tile color shows
 * through, and an optional progress view that is hidden once a page has finished loading.
 */
public class CustomWebView extends WebView {
    // shown by the caller while loading, hidden here when the page is done
    private View progressView;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * View (usually a ProgressBar) that stays as the caller set it while a page loads, and is
     * hidden when the page has finished.
     */
    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    /**
     * Loads a piece of HTML (for example a device's html attribute) as a page that fits the view's
     * width.
     */
    public void loadHtmlSnippet(String html) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"margin:0\">" + html + "</body></html>";
        loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }
}
