/*
 * Wraps FirebaseAnalytics for event logging. The static helpers find the instance owned by a
 * BaseActivity and forward to it, and do nothing for any other context. Below API 19 the
 * constructor leaves firebaseAnalytics null, and every logEvent call then returns without logging.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norviro.hubitat.ui.activities.BaseActivity;

public class AnalyticsHelper {
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * return the AnalyticsHelper of the given activity, or null
     */
    public static AnalyticsHelper getAnalytics(Context context) {
        // Only a BaseActivity hosts a helper, so an application or service context gets null.
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).getAnalyticsHelper();
        }
        return null;
    }

    /**
     * log single event to firebase
     */
    public static void logEvent(Context context, Event event, Bundle bundle) {
        AnalyticsHelper analytics = getAnalytics(context);
        if (analytics == null) return;
        analytics.logEvent(event, bundle);
    }

    /**
     * no-op version on devices below API 19
     */
    public AnalyticsHelper(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public void logEvent(Event event, String key, String value) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        // Wraps the single key/value pair in a Bundle before forwarding it.
        bundle.putString(key, value);
        logEvent(event, bundle);
    }

    public void logEvent(Event event, Bundle bundle) {
        if (firebaseAnalytics == null) return;
        // The enum's desc string is the event name Firebase receives, e.g. EVENT_LOGIN is sent as
        // "login".
        firebaseAnalytics.logEvent(event.desc, bundle);
    }

    public enum Event {
        EVENT_LOGIN("login"),                   // user logged in
        EVENT_LOGOUT("logout"),                 // user logged out
        EVENT_ADD_DEVICE("add_device");
        public final String desc;

        Event(String desc) {
            this.desc = desc;
        }
    }
}
