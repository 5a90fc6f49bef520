package com.norviro.hubitat.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe string helpers. A null string is treated as empty: it is never equal to, never
 * contains and never starts with a non-null string, and its length is 0.
 */
public class TextUtils {

    /**
     * true if the text is null or has no characters
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * true if the text has at least one character
     */
    public static boolean notEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * length of the text, 0 for null
     */
    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Compares the characters of both values. Two nulls are equal; null and "" are not.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        int length = a.length();
        if (length != b.length()) return false;
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        for (int i = 0; i < length; i++) {
            if (a.charAt(i) != b.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Like equals, ignoring case. Two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) return b == null;
        return a.equalsIgnoreCase(b);
    }

    /**
     * true if the text equals any of the values
     */
    public static boolean equalsAny(String text, boolean ignoreCase, String... values) {
        if (values == null) return false;
        for (String value : values) {
            if (ignoreCase ? equalsIgnoreCase(text, value) : equals(text, value)) return true;
        }
        return false;
    }

    /**
     * true if the text equals any of the values, ignoring case
     */
    public static boolean equalsIgnoreCaseAny(String text, String... values) {
        return equalsAny(text, true, values);
    }

    public static boolean startsWith(String text, String prefix) {
        if (text == null || prefix == null) return false;
        return text.startsWith(prefix);
    }

    /**
     * true if the text starts with any of the prefixes
     */
    public static boolean startsWithAny(String text, boolean ignoreCase, String... prefixes) {
        if (text == null || prefixes == null) return false;
        for (String prefix : prefixes) {
            if (prefix == null) continue;
            if (text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length())) return true;
        }
        return false;
    }

    /**
     * true if the text ends with any of the suffixes (case-sensitive)
     */
    public static boolean endsWith(String text, String... suffixes) {
        if (text == null || suffixes == null) return false;
        for (String suffix : suffixes) {
            if (suffix != null && text.endsWith(suffix)) return true;
        }
        return false;
    }

    public static boolean contains(String text, String searchFor) {
        if (text == null || searchFor == null) return false;
        return text.contains(searchFor);
    }

    public static boolean containsIgnoreCase(String text, String searchFor) {
        if (text == null || searchFor == null) return false;
        return text.toLowerCase(Locale.US).contains(searchFor.toLowerCase(Locale.US));
    }

    /**
     * true if the text contains any of the values
     */
    public static boolean containsAny(String text, boolean ignoreCase, String... values) {
        if (text == null || values == null) return false;
        for (String value : values) {
            if (ignoreCase ? containsIgnoreCase(text, value) : contains(text, value)) return true;
        }
        return false;
    }

    /**
     * index of the char in the text, -1 if not found or text is null
     */
    public static int indexOf(String text, char ch) {
        if (text == null) return -1;
        return text.indexOf(ch);
    }

    /**
     * index of the string in the text, -1 if not found or either is null
     */
    public static int indexOf(String text, String searchFor) {
        if (text == null || searchFor == null) return -1;
        return text.indexOf(searchFor);
    }

    /**
     * Splits on the literal delimiter and trims each piece. A null or empty text gives an empty
     * array. For example, "Home, Home5G" gives ["Home", "Home5G"].
     */
    public static String[] split(String text, String delimiter) {
        if (isEmpty(text)) return new String[0];
        List<String> list = new ArrayList<>();
        int start = 0;
        int index;
        while (delimiter != null && delimiter.length() > 0 && (index = text.indexOf(delimiter, start)) >= 0) {
            list.add(text.substring(start, index).trim());
            start = index + delimiter.length();
        }
        list.add(text.substring(start).trim());
        return list.toArray(new String[0]);
    }

    /**
     * Removes entries from the start of the list until at most maxSize remain, so the last
     * maxSize entries are kept.
     */
    public static void trimList(List<?> list, int maxSize) {
        if (list == null) return;
        while (list.size() > maxSize && list.size() > 0) {
            list.remove(0);
        }
    }

    /**
     * first non-empty value, or null if none
     */
    public static String firstValid(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (notEmpty(value)) return value;
        }
        return null;
    }

    /**
     * Hides a secret for logging; only its length shows. For example, "abcd" gives "****" and
     * null gives "null".
     */
    public static String obfuscate(String text) {
        if (text == null) return "null";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * true if the text parses as an int (an optional sign followed by digits)
     */
    public static boolean isNumber(String text) {
        if (text == null) return false;
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * true if the text parses as a float
     */
    public static boolean isNumberFloat(String text) {
        if (text == null) return false;
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * the text as an int, 0 if it does not parse
     */
    public static int getNumberInt(String text) {
        return getNumberInt(text, 0);
    }

    /**
     * the text as an int, defValue if it does not parse
     */
    public static int getNumberInt(String text, int defValue) {
        if (text == null) return defValue;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * the text as a float, defValue if it does not parse
     */
    public static float getNumberFloat(String text, float defValue) {
        if (text == null) return defValue;
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
