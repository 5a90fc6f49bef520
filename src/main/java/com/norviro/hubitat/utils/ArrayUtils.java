/*
 * Linear searches that return the first index holding a value, or -1 when none does.
 */
package com.norviro.hubitat.utils;

public class ArrayUtils {

    /**
     * return index of given value
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /**
     * return index of given value
     */
    public static int indexOf(long[] array, long value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /**
     * return index of given value
     */
    public static <T> int indexOf(T[] array, T value) {
        for (int i = 0; i < array.length; i++) {
            // Null elements are skipped, so searching for null always returns -1; otherwise
            // identity is tried before equals.
            if (array[i] == null) continue;
            if (array[i] == value || array[i].equals(value)) return i;
        }
        return -1;
    }

    /**
     * return index of string
     */
    public static int indexOf(String[] array, String value) {
        // A null array yields -1. Elements are compared with TextUtils.equals, and calls with a
        // String[] pick this overload over the generic one.
        if (array == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (TextUtils.equals(array[i], value)) return i;
        }
        return -1;
    }

}
