/*
 * Plain holder of one calendar entry's dates, summary, location and all-day flag.
 */
package com.norviro.hubitat.api.models;

import java.util.Date;

public class CalendarItem {
    public Date startDate;
    public Date endDate;
    public String summary;
    public String location;
    public boolean isAllDayEvent;
}
