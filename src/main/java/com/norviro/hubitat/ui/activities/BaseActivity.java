package com.norviro.hubitat.ui.activities;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.AnalyticsHelper;
import com.norviro.hubitat.utils.DashboardConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends AppCompatActivity {
    private static final Logger log = LoggerFactory.getLogger(BaseActivity.class);

    private AnalyticsHelper analyticsHelper;

    @Override
    protected void onResume() {
        super.onResume();
        // While any of the app's screens is showing, the hub connection runs (sync, polling,
        // websocket). Moving to another of them pauses and resumes within the 5s grace period, so
        // the connection stays open.
        HubitatManager.getInstance().onResume();
        refreshUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HubitatManager.getInstance().onPause();
    }

    /**
     * refresh UI after data changes; also called on every resume
     */
    protected abstract void refreshUi();

    public Context getContext() {
        return this;
    }

    /**
     * Full screen (system bars hidden until swiped in) when force is true or the full screen
     * setting is on; otherwise the system bars are shown again.
     */
    public void hideSystemUI(boolean force) {
        View decorView = getWindow().getDecorView();
        if (force || DashboardConfig.getInstance().isFullScreen()) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * use the toolbar as action bar, with a back arrow that closes this screen
     */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * created on first use; AnalyticsHelper.getAnalytics(context) finds it through the activity
     */
    public AnalyticsHelper getAnalyticsHelper() {
        if (analyticsHelper == null) {
            analyticsHelper = new AnalyticsHelper(this);
        }
        return analyticsHelper;
    }
}
