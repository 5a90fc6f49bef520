/*
 * Exposes the app's preference store through static methods so callers need no Context. configure
 * creates one shared Preferences instance over the private "relayer" file, and every other method
 * forwards to it unchanged. configure must run before any getter or setter; until then the shared
 * field is null and each call throws NullPointerException. The getters without a default pass
 * false, 0, 0L or 0f as the fallback, so a missing or differently typed key reads as that value.
 */
package com.norviro.hubitat.utils;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * Wrapper around SharedPreferences to store/retrieve preferences from static method calls
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "relayer";

    /**
     * Set only by configure; calling configure again points all later calls at a fresh wrapper
     * over the same file.
     */
    private static Preferences preferences;

    public static void configure(Application app) {
        preferences = new Preferences(app, FILE_NAME);
    }

    public static void setPreference(String key, String value) {
        preferences.setPreference(key, value);
    }

    public static void setPreference(String key, boolean value) {
        preferences.setPreference(key, value);
    }

    public static void setPreference(String key, long value) {
        preferences.setPreference(key, value);
    }

    public static void setPreference(final String key, int value) {
        preferences.setPreference(key, value);
    }

    public static void setPreference(final String key, float value) {
        preferences.setPreference(key, value);
    }

    /**
     * Stores the constant's name() as a string, so value must not be null.
     */
    public static void setPreference(final String key,
                                     @NonNull Enum value) {
        preferences.setPreference(key, value);
    }

    /**
     * A null date removes the key instead of storing it; otherwise the epoch milliseconds are
     * stored as a long and can be read back with getPreferenceLong.
     */
    public static void setPreference(String key, Date value) {
        preferences.setPreference(key, value);
    }

    public static void removePreference(String key) {
        preferences.removePreference(key);
    }

    /**
     * Returns null when the key is absent or was not stored as a string.
     */
    public static String getPreferenceStr(String key) {
        return preferences.getPreferenceStr(key);
    }

    public static String getPreferenceStr(String key, String def) {
        return preferences.getPreferenceStr(key, def);
    }

    public static boolean getPreferenceBool(String key) {
        return preferences.getPreferenceBool(key, false);
    }

    public static boolean getPreferenceBool(String key, boolean def) {
        return preferences.getPreferenceBool(key, def);
    }

    public static long getPreferenceLong(String key, long def) {
        return preferences.getPreferenceLong(key, def);
    }

    public static long getPreferenceLong(String key) {
        return preferences.getPreferenceLong(key, 0L);
    }

    public static int getPreferenceInt(String key) {
        return preferences.getPreferenceInt(key, 0);
    }

    public static int getPreferenceInt(String key, int def) {
        return preferences.getPreferenceInt(key, def);
    }

    public static float getPreferenceFloat(String key) {
        return preferences.getPreferenceFloat(key, 0f);
    }

    public static float getPreferenceFloat(String key, float def) {
        return preferences.getPreferenceFloat(key, def);
    }

    /**
     * Returns def when no stored string matches a constant of enumType; def is cast unchecked to
     * T, so it should be a constant of that same enum.
     */
    public static <T> T getPreferenceEnum(final String key,
                                          final Class<T> enumType,
                                          final @NonNull Enum def) {
        return preferences.getPreferenceEnum(key, enumType, def);
    }

    /**
     * Clears every key in the file and, unlike the setters, writes synchronously.
     */
    public static void deletePreferences() {
        preferences.deletePreferences();
    }

}
