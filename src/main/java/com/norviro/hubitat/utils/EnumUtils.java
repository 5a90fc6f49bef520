/*
 * Turns enum constants into user-facing choices and back. showEnumDialog builds a label array from
 * an Enum[], using EnumDesc.toDesc when a constant implements it and toString otherwise, and
 * reports the picked constant through EnumListener. stringToEnum and fromString map stored text
 * back to a constant, falling back to a caller-given default. stringToEnum matches toString()
 * exactly, while fromString matches name() ignoring case, so the two differ for enums that
 * override toString().
 */
package com.norviro.hubitat.utils;

import android.content.Context;

import com.norviro.hubitat.ui.dialogs.OptionsDialog;

public class EnumUtils {

    // allow enums to override displayed description
    public interface EnumDesc {
        String toDesc(Context context);
    }

    // allow for custom handler (instead of knowing enum)
    public interface EnumListener {
        void onEnumSelected(Enum e);
    }

    /**
     * show enum dialog with appropriate options and callback
     */
    public static void showEnumDialog(Context context, int titleResId, int msgResId, Enum[] values, Enum selected, EnumListener listener) {
        String[] choiceArr = new String[values.length];
        // Stays -1 when selected is null or not among values, and is passed to selectedIndex as it
        // is.
        int selIdx = -1;
        for (int i = 0; i < values.length; i++) {
            Enum anEnum = values[i];
            // allow enum to override toString()
            String desc = anEnum instanceof EnumDesc ? ((EnumDesc) anEnum).toDesc(context) : anEnum.toString();
            choiceArr[i] = desc;
            if (anEnum == selected) {
                // keep track of enum that is 'selected'
                selIdx = i;
            }
        }

        new OptionsDialog(context)
                .titleId(titleResId)
                .messageId(msgResId)
                .choiceArr(choiceArr)
                .selectedIndex(selIdx)
                .optionListener(id -> {
                    // choiceArr was built in the same order as values, so a non-negative id
                    // indexes values directly; a negative id reaches the listener as null.
                    Enum anEnum = id >= 0 ? values[id] : null;
                    listener.onEnumSelected(anEnum);
                })
                .show();
    }

    /**
     * A null or empty str, or a class that is not an enum, returns defVal through an unchecked
     * cast to T.
     */
    public static <T> T stringToEnum(String str, Class<T> enumType, Enum defVal) {
        if (TextUtils.notEmpty(str) && enumType.isEnum()) {
            for (T enumVal : enumType.getEnumConstants()) {
                if (enumVal.toString().equals(str)) {
                    return enumVal;
                }
            }
        }
        return (T) defVal;
    }

    public static Enum fromString(Enum[] values, String str, Enum defVal) {
        if (TextUtils.notEmpty(str)) {
            for (Enum enumVal : values) {
                // ignore case
                if (TextUtils.equalsIgnoreCase(enumVal.name(), str))
                    return enumVal;
            }
        }
        return defVal;
    }

}
