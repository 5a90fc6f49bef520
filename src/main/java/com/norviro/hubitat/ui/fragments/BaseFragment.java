/*
 * Shared base for the app's fragments. It gives typed access to the host when that host is a
 * MainActivity, a color lookup by resource id, a redraw hook that subclasses must implement, and a
 * back-press handler that declines by default.
 */
package com.norviro.hubitat.ui.fragments;

import androidx.annotation.ColorRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norviro.hubitat.ui.activities.MainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment {
    private static final Logger log = LoggerFactory.getLogger(BaseFragment.class);

    /**
     * Returns null when the fragment is detached or hosted by any other activity, so every caller
     * must null-check the result.
     */
    public MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        return null;
    }

    protected int getColor(@ColorRes int colorResId) {
        return getResources().getColor(colorResId);
    }

    /**
     * refresh UI after data changes
     */
    protected abstract void refreshUi();

    public boolean onBackPressed() {
        // if fragment needs to handle back presses
        return false;
    }
}
