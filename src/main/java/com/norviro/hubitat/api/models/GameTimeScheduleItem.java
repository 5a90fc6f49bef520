/*
 * Plain holder of one scheduled game; date and time stay unparsed strings.
 */
package com.norviro.hubitat.api.models;

public class GameTimeScheduleItem {
    public String teamName;
    public String teamUrl;
    public String date;
    public String time;
    public boolean isHome;
}
