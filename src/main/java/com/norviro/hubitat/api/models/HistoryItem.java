/*
 * Records one user action or error as a type, a main text, an optional detail and its creation
 * time, and turns that time into a text key.
 */
package com.norviro.hubitat.api.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * user interaction with app, kept as history
 */
public class HistoryItem {
    public enum HistoryType {TYPE_LOGIN, TYPE_UPDATE, TYPE_COMMAND, TYPE_ERROR}

    public HistoryType type;
    // main description
    public String desc1;
    // extra detail
    public String desc2;
    /**
     * Set when the object is built, so getId reflects creation time unless date is reassigned.
     */
    public Date date = new Date();

    public HistoryItem(HistoryType type, String desc) {
        this.type = type;
        this.desc1 = desc;
    }

    public HistoryItem(HistoryType type, String title, String desc) {
        this.type = type;
        this.desc1 = title;
        this.desc2 = desc;
    }

    public String getId() {
        if (date != null) {
            // Resolution is one second, so a time of 14:05:09 ends in T14-05-09, and two items
            // made in the same second get the same id.
            SimpleDateFormat recentDateFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss", Locale.US);
            return recentDateFmt.format(date);
        }
        return null;
    }

}
