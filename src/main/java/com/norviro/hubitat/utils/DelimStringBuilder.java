/*
 * Joins strings with a delimiter, ", " by default, placing it only between entries and skipping
 * nulls, e.g. "a" then "b" gives "a, b".
 */
package com.norviro.hubitat.utils;

/**
 * DelimStringBuilder: StringBuilder with delimiters (ie ", ")
 */
public class DelimStringBuilder {
    private String delim = ", ";
    private StringBuilder sb;

    public DelimStringBuilder() {
        sb = new StringBuilder();
    }

    public DelimStringBuilder(String s) {
        sb = new StringBuilder();
        append(s);
    }

    /**
     * Applies only to later appends; text already joined keeps its old delimiter.
     */
    public void setDelimiter(String delim) {
        this.delim = delim;
    }

    public DelimStringBuilder append(String s) {
        if (s == null) return this;
        // The check is on length, so after an empty first string no delimiter is added: "" then
        // "x" gives "x".
        if (sb.length() > 0) sb.append(delim);
        sb.append(s);
        return this;
    }

    public DelimStringBuilder append(Object obj) {
        if (obj == null) return this;
        return append(obj.toString());
    }

    public int length() {
        return sb.length();
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
