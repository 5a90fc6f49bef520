/*
 * Reads and writes typed values in one private SharedPreferences file. Each setter opens its own
 * editor and calls apply, so readers see the change at once while the disk write finishes in the
 * background; deletePreferences alone uses commit and blocks until the write is done. Getters read
 * through getAll and check the runtime type, returning the caller's default instead of throwing
 * when a key holds another type. Enums are stored as their name string and Dates as epoch
 * milliseconds, read back through the string and long paths.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Map;

/**
 * Wrapper around SharedPreferences to store/retrieve preferences
 */
public class Preferences {
    /**
     * Fetched once in the constructor; within a process the platform returns the same underlying
     * store for the same file name.
     */
    private final SharedPreferences pref;

    public Preferences(Context context, final String preferenceFileName) {
        pref = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
    }


    public Map<String, ?> getAll() {
        return pref.getAll();
    }

    public void setPreference(String key, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setPreference(String key, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setPreference(String key, long value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setPreference(String key, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setPreference(String key, float value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * The constant is written by name(), so values saved before a constant is renamed no longer
     * match it when read.
     */
    public void setPreference(final String key,
                              @NonNull Enum value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value.name());
        editor.apply();
    }

    public void removePreference(String key) {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    public String getPreferenceStr(String key) {
        return getPreferenceStr(key, null);
    }

    /**
     * Looking up getAll instead of getString means a key stored as, say, an int returns def rather
     * than raising ClassCastException; an absent key gives null from the map and also falls to
     * def.
     */
    public String getPreferenceStr(String key, String def) {
        final Object o = pref.getAll().get(key);
        if (o instanceof String) return (String) o;
        return def;
    }


    public boolean getPreferenceBool(String key) {
        return getPreferenceBool(key, false);
    }

    public boolean getPreferenceBool(String key, boolean def) {
        final Object o = pref.getAll().get(key);
        if (o instanceof Boolean) return (boolean) o;
        return def;
    }

    public long getPreferenceLong(String key) {
        return getPreferenceLong(key, 0);
    }

    /**
     * The type check is exact: setPreference(key, 5) picks the int overload and stores an Integer,
     * so getPreferenceLong(key, 7) then returns 7, not 5.
     */
    public long getPreferenceLong(String key, long def) {
        final Object o = pref.getAll().get(key);
        if (o instanceof Long) return (long) o;
        return def;
    }


    public int getPreferenceInt(String key) {
        return getPreferenceInt(key, 0);
    }

    public int getPreferenceInt(String key, int def) {
        final Object o = pref.getAll().get(key);
        if (o instanceof Integer) return (int) o;
        return def;
    }

    public float getPreferenceFloat(String key) {
        return getPreferenceFloat(key, 0f);
    }

    public float getPreferenceFloat(String key, float def) {
        final Object o = pref.getAll().get(key);
        if (o instanceof Float) return (float) o;
        return def;
    }

    /**
     * Removes all keys and uses commit so the file is empty on disk before the method returns.
     */
    public void deletePreferences() {
        pref.edit().clear().commit();
    }

    /**
     * Reads the stored string and returns the first constant of enumType whose toString equals it.
     * def is returned when the key is missing or not a string, when enumType is not an enum, or
     * when no constant matches; a stored "HIGH" with no such constant yields def.
     */
    public <T> T getPreferenceEnum(final String key,
                                   final Class<T> enumType,
                                   final @NonNull Enum def) {
        T value = null;
        String strValue = getPreferenceStr(key);
        if (strValue != null && enumType.isEnum()) {
            for (T enumValue : enumType.getEnumConstants()) {
                if (enumValue.toString().equals(strValue)) {
                    value = enumValue;
                    break;
                }
            }
        }

        if (value == null) {
            value = (T) def;
        }

        return value;
    }

    /**
     * Routes a non-null date to the long setter as getTime() milliseconds and treats null as a
     * request to delete the key.
     */
    public void setPreference(String key, Date date) {
        if (date != null)
            setPreference(key, date.getTime());
        else
            removePreference(key);
    }
}
