/*
 * Shows a device's HTML attribute in a web view, or an image tile instead. setDevice decides
 * which. Outside fullscreen with a custom image URL, it loads the image and hides the web view.
 * Otherwise it takes the device's HTML text and either loads a URL found in it or renders the HTML
 * as a snippet. prevHtml and isFullscreen persist between calls: the first decides whether the
 * progress bar shows, and the second decides touch interception. Edit options add a hide-title
 * toggle and, when two or more attributes hold HTML, a picker for which field to show.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceHtmlBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * used to display large chunk of text or text that should be rendered as html
 */
public class DeviceHtmlView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceHtmlView.class);
    /**
     * A device carrying this attribute has its HTML scanned for a URL, and that URL is loaded
     * directly.
     */
    private static final String KEY_GOOGLE_CALENDAR = "bpt-gCal";
    /**
     * The HTML from the last web-view render; the image-tile path returns before updating it.
     */
    private String prevHtml;
    private LayoutDeviceHtmlBinding customLayout;
    /**
     * Cached by setDevice and read by onInterceptTouchEvent. It stays false until the first
     * setDevice.
     */
    private boolean isFullscreen;

    public DeviceHtmlView(final Context context) {
        super(context);
    }

    public DeviceHtmlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceHtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        hideIcon = true;

        customLayout = LayoutDeviceHtmlBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);
        adjustContentToLabel(customLayout.webView);

        isFullscreen = displayMode == DisplayMode.MODE_FULLSCREEN;
        // The image tile is used only outside fullscreen and only when a custom image URL is set.
        // Fullscreen always shows the web view.
        boolean displayTile = !isFullscreen && TextUtils.notEmpty(customImageUrl);
        layout.deviceImageView.setVisibility(displayTile ? View.VISIBLE : View.INVISIBLE);
        customLayout.getRoot().setVisibility(displayTile ? View.GONE : View.VISIBLE);
        if (displayTile) {
            // tile with image url set
            RequestBuilder<Drawable> request = Glide.with(this).load(customImageUrl);
            // A non-zero icon colour replaces white pixels in the image with that colour.
            if (iconColor != 0) {
                request = request.transform(new ReplaceColorTransformation(Color.WHITE, iconColor));
            }
            request.into(layout.deviceImageView);
            // Returning early leaves the web view and prevHtml untouched.
            return;
        }

        // html text handler
        String html = HubitatUtils.getHtmlText(device);
        // An empty result is replaced by a placeholder message, so the web view never renders
        // blank text.
        if (TextUtils.isEmpty(html)) {
            html = "Invalid HTML!";
        }
        customLayout.webView.setProgressView(customLayout.progressBar);

        // show progress bar only when html changed
        boolean showProgress = !TextUtils.equals(html, prevHtml);
        // Rendering the same HTML again, such as on a redraw, keeps the progress bar hidden.
        customLayout.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // remember html to detect changes next time
        prevHtml = html;

        // disable wide viewport and overview scaling
        WebSettings webSettings = customLayout.webView.getSettings();
        // Turning off the wide viewport and overview mode keeps the content at its natural scale
        // inside a small tile.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        if (isFullscreen) {
            // Zoom controls are turned on only here, in fullscreen.
            webSettings.setBuiltInZoomControls(true);
        }

        // load url in fullscreen mode
        if (device.hasAttribute("gameTime")) {
            // Game-time devices load their schedule page only in fullscreen and only when a URL is
            // found. Otherwise they fall through to rendering the HTML snippet.
            if (isFullscreen && device.hasAttribute("schedule")) {
                // use url found in schedule attribute
                String urlText = UiUtils.getUrlInText(device.getAttributeStr("schedule"));
                if (TextUtils.notEmpty(urlText)) {
                    customLayout.webView.loadUrl(urlText);
                    return;
                }
            }
        } else if (device.hasAttribute(KEY_GOOGLE_CALENDAR)) {
            // google calendar; load url directly
            String textToParse = html;
            // The first URL found in the HTML text is loaded. When none is found, the snippet is
            // rendered instead.
            String urlText = UiUtils.getUrlInText(textToParse);
            if (TextUtils.notEmpty(urlText)) {
                customLayout.webView.loadUrl(urlText);
                return;
            }
        } else if (TextUtils.equalsIgnoreCase(device.type, "Hubigraph Tile Device")) {
            // Hubigraph tile; load url directly
            String textToParse = html;
            // The device type is matched ignoring case. As with the calendar case, the tile falls
            // back to the snippet when no URL is found.
            String urlText = UiUtils.getUrlInText(textToParse);
            log.debug("setDevice: Hubigraph Tile:{}", urlText);
            if (TextUtils.notEmpty(urlText)) {
                customLayout.webView.loadUrl(urlText);
                return;
            }
        }

        // Reached by any device not routed to a URL above, including every fallback case.
        customLayout.webView.loadHtmlSnippet(html);
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup layout, AppDialog.AppDialogListener listener) {
        Context context = getContext();
        // hide title
        boolean hideTitle = device.getAttributeBoolean("hd-hideTitle", false);
        new SettingToggleView().labelId(R.string.hide_title).isEnabled(hideTitle).iconId(R.drawable.icon_height).toggleListener(enabled -> {
            device.setAttribute("hd-hideTitle", enabled);
            HubitatManager.getInstance().saveDevice(device);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
        }).add(layout);

        // see how many attributes have html text in them
        int htmlItemCount = 0;
        // Counting stops at two, because only "two or more" matters for the option below.
        for (Map.Entry<String, String> item : device.attributes.attributeMap.entrySet()) {
            String value = item.getValue();
            if (UiUtils.hasHtmlText(value)) {
                // found value with html text
                htmlItemCount++;
            }
            if (htmlItemCount >= 2) break;
        }

        // With zero or one HTML attribute there is nothing to choose between, so no field picker
        // is shown.
        if (htmlItemCount >= 2) {
            // edit html field
            new SettingView().labelId(R.string.select_html_field).iconId(R.drawable.device_html).listener(() -> {
                // cancel current dialog
                dialog.dismiss();
                // show manage html dialog
                DialogHelper.showManageHtmlDisplay(context, device, (onDismiss) -> {
                    // device updated; notify listeners
                    if (onDismiss) {
                        EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                    }
                    // reshow edit options dialog
                    DialogHelper.showEditDialog(context, device, listener);
                });
            }).add(layout);
        }
    }

    /**
     * Uses the value cached by the last setDevice. Outside fullscreen the tile takes every touch,
     * so the web view cannot be scrolled or zoomed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // only intercept touch when not in fullscreen
        return !isFullscreen;
    }
}
