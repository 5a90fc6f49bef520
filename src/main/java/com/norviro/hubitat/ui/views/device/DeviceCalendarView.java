/*
 * Renders a tile that lists upcoming events from an iCalendar feed, and refreshes that list from
 * the network. fetchData downloads the feed at the device's "url" attribute and expands recurring
 * events and multi-day all-day events over a window from midnight today to four weeks later. It
 * then sorts the events by start, keeps the earliest MAX_EVENTS, stores them as JSON in a device
 * attribute and saves the device. setDevice only reads that stored JSON back into the adapter, so
 * the tile always shows the list written by the last fetch.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.DateEnd;
import biweekly.property.DateOrDateTimeProperty;
import biweekly.property.DateStart;
import biweekly.property.Name;
import biweekly.util.com.google.ical.compat.javautil.DateIterator;

import com.norviro.hubitat.R;
import com.norviro.hubitat.adapters.CalendarAdapter;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.CalendarItem;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutRecyclerviewBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * calendar file view
 */
public class DeviceCalendarView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceCalendarView.class);
    // virtual device attribute to store list of upcoming events
    private static final String VKEY_CALENDAR_ITEMS = "hd-calendarItems";
    // how many future events to show
    private static final int MAX_EVENTS = 30;

    /**
     * Assigned only in init and dereferenced by setDevice, so init must have run before any device
     * is set.
     */
    private LayoutRecyclerviewBinding customLayout;
    private CalendarAdapter adapter;

    public DeviceCalendarView(final Context context) {
        super(context);
    }

    public DeviceCalendarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        hideIcon = true;

        // Inflating with attachToRoot true adds the recycler layout directly under this view.
        customLayout = LayoutRecyclerviewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        adapter = new CalendarAdapter(getContext());
        customLayout.recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        customLayout.recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);
        adjustContentToLabel(customLayout.recyclerView);

        // The attribute holds the JSON that fetchData wrote, a list of CalendarItem sorted by
        // start and capped at MAX_EVENTS.
        String itemsStr = device.getAttributeStr(VKEY_CALENDAR_ITEMS);
        List<CalendarItem> items = GsonHelper.stringToList(itemsStr, CalendarItem.class);
        // Tiles one column wide switch the adapter to its compact layout.
        adapter.setSmallMode(getColSpan() == 1);
        adapter.setCalendarItems(items);
        // With no items, the recycler area shows the "no upcoming events" text and the calendar
        // image instead.
        boolean isEmpty = items.size() == 0;
        customLayout.emptyTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        layout.deviceImageView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (isEmpty) {
            customLayout.emptyTextView.setText(R.string.no_upcoming_events);
            layout.deviceImageView.setImageResource(R.drawable.device_calendar);
        }
    }

    /**
     * Returns false only when the download gives null. A parse exception is logged, and whatever
     * events were collected before it are still sorted, stored and saved, with true returned.
     */
    @Override
    protected boolean fetchData() {
        String url = device.getAttributeStr("url");
        String icsData = NetworkUtils.downloadUrlToString(url, null);
        if (icsData == null) {
            log.error("fetchData: no data returned!");
            return false;
        }

        // get all events between today and four weeks from today
        Calendar cal = Calendar.getInstance();
        // Truncating to midnight makes the window start with today. For example, a run at 15:42
        // gives startDate as today 00:00:00.000 and endDate as 00:00 twenty-eight days later. Both
        // are captured as Date objects because cal is reused afterwards as scratch space by
        // advanceDate and by the all-day loop.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date startDate = cal.getTime();
        cal.add(Calendar.WEEK_OF_YEAR, 4);
        Date endDate = cal.getTime();
        // The default zone is passed to the recurrence iterator so that instance dates line up
        // with the local midnight bounds above.
        TimeZone timezone = TimeZone.getDefault();

        List<CalendarItem> eventList = new ArrayList<>();
        try {
            // Only the first calendar in the feed is read; any further calendars are ignored.
            ICalendar ical = Biweekly.parse(icsData).first();
            for (VEvent event : ical.getEvents()) {
                String summary = event.getSummary() != null ? event.getSummary().getValue() : null;
                String location = event.getLocation() != null ? event.getLocation().getValue() : null;
                DateStart dateStart = event.getDateStart();
                DateEnd dateEnd = event.getDateEnd();
                // Events without both a start and an end are dropped, since every item needs both
                // dates.
                if (dateStart == null || dateEnd == null) continue;

                if (event.getRecurrenceRule() != null) {
                    // event is recurring; add every event in future range
                    DateIterator it = event.getDateIterator(timezone);
                    // advanceTo skips instances before today. The break below stops at the first
                    // instance past endDate, which relies on the iterator yielding dates in
                    // ascending order.
                    it.advanceTo(startDate);
                    while (it.hasNext()) {
                        Date nextDate = it.next();
                        // stop at events after end date
                        if (nextDate.after(endDate)) break;
                        CalendarItem item = new CalendarItem();
                        // The iterator supplies the day of each instance, and advanceDate
                        // reapplies the original start and end times of day to it.
                        item.startDate = advanceDate(cal, dateStart, nextDate);
                        item.endDate = advanceDate(cal, dateEnd, nextDate);
                        item.summary = summary;
                        item.location = location;
                        item.isAllDayEvent = !dateStart.getValue().hasTime();
                        eventList.add(item);
                    }
                } else {
                    // skip events before start date or after end date
                    if (dateEnd.getValue().before(startDate)) continue;
                    if (dateStart.getValue().after(endDate)) continue;

                    boolean isAllDayEvent = !dateStart.getValue().hasTime();
                    Date startDateValue = dateStart.getValue();
                    Date endDateValue = dateEnd.getValue();
                    // NOTE: DateEnd really represents the EXCLUSIVE end date.
                    // add all-day event for each day
                    if (isAllDayEvent && !Utils.isDateSameDay(startDateValue, endDateValue)) {
                        // The exclusive end means a Monday-to-Wednesday all-day event spans 2
                        // days. Rounding absorbs daylight-saving shifts, so a 47-hour span gives
                        // 47/24 ≈ 1.96, which rounds to 2.
                        long difference = endDateValue.getTime() - startDateValue.getTime();
                        long days = Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
                        cal.setTime(startDateValue);
                        // cal is advanced before the skip check, so days already past still move
                        // the date forward and later days keep their correct dates.
                        for (int day = 1; day <= days; day++) {
                            CalendarItem item = new CalendarItem();
                            item.startDate = cal.getTime();
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                            // Every per-day item carries the whole event's exclusive end, not the
                            // end of its own day.
                            item.endDate = endDateValue;
                            // startDate is midnight today, so this skips only days earlier than
                            // today; today's entry of a running event is still listed.
                            if (item.startDate.before(startDate) && !Utils.isDateSameDay(item.startDate, startDate)) {
                                // skip events that start before startDate day
                                continue;
                            }
                            item.summary = summary;
                            // The "(Day n/N)" suffix is added only for spans longer than one day.
                            // A 2-day event gives "Day 1/2" and "Day 2/2".
                            if (days > 1) {
                                item.summary += " (Day " + day + "/" + days + ")";
                            }
                            item.location = location;
                            item.isAllDayEvent = true;
                            eventList.add(item);
                        }
                    } else {
                        // Timed events and one-day all-day events become a single item with their
                        // own start and end.
                        CalendarItem item = new CalendarItem();
                        item.startDate = startDateValue;
                        item.endDate = endDateValue;
                        item.summary = summary;
                        item.location = location;
                        item.isAllDayEvent = isAllDayEvent;
                        eventList.add(item);
                    }
                }
            }

            // update custom name
            List<Name> names = ical.getNames();
            // The first NAME property of the calendar becomes the device's customName attribute.
            if (names.size() > 0) {
                if (log.isTraceEnabled())
                    log.trace("fetchData: names:{}", GsonHelper.toJson(names));
                String customName = names.get(0).getValue();
                device.setAttribute("customName", customName);
                log.debug("fetchData: calendar name:{}", customName);
            }

        } catch (Exception ex) {
            log.error("fetchData: Exception:{}", ex.getMessage());
        }

        log.debug("fetchData: got {} upcoming events (max={})", eventList.size(), MAX_EVENTS);
        // Sorting merges recurring instances, per-day entries and single events into one
        // chronological list before it is truncated.
        Collections.sort(eventList, (o1, o2) -> o1.startDate.compareTo(o2.startDate));
        // Keeps the earliest MAX_EVENTS items; 45 events give the first 30. subList is a view, but
        // it is serialized immediately, so nothing outlives the backing list.
        List<CalendarItem> sublist = (eventList.size() > MAX_EVENTS) ? eventList.subList(0, MAX_EVENTS) : eventList;
        device.setAttribute(VKEY_CALENDAR_ITEMS, GsonHelper.toJson(sublist));
        HubitatManager.getInstance().saveDevice(device);
        return true;
    }

    /**
     * advance date to next date, but keep original time
     *
     * @param cal      Calendar to use
     * @param inDate   property holding the reference time
     * @param nextDate Date that was generated from iterator
     * @return Date of next instance of event
     */
    private static Date advanceDate(Calendar cal, DateOrDateTimeProperty inDate, Date nextDate) {
        // get hour/min/sec from reference date
        cal.setTime(inDate.getValue());
        // Hour, minute and second are read in cal's default zone from the event's own start or
        // end. Milliseconds come from nextDate. For example, a 09:30 start and an iterator date of
        // next Tuesday give Tuesday 09:30.
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // keep original time and update date
        cal.setTime(nextDate);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        return cal.getTime();
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup layout, AppDialog.AppDialogListener listener) {
        Context context = getContext();
        // hide title
        boolean hideTitle = device.getAttributeBoolean("hd-hideTitle", false);
        // The toggle saves the device and posts an update as soon as it changes, without waiting
        // for the dialog to close.
        new SettingToggleView().labelId(R.string.hide_title).isEnabled(hideTitle).iconId(R.drawable.icon_height).toggleListener(enabled -> {
            device.setAttribute("hd-hideTitle", enabled);
            HubitatManager.getInstance().saveDevice(device);
            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
        }).add(layout);

        // The URL dialog is offered only for virtual devices, whose "url" attribute is what
        // fetchData downloads.
        if (device.isVirtualDevice()) {
            // edit url
            new SettingView().labelId(R.string.url_options).iconId(R.drawable.icon_info).listener(() -> {
                // cancel current dialog
                dialog.dismiss();
                // show manage url dialog
                DialogHelper.showUrlOptions(context, device, R.string.calendar, (onDismiss) -> {
                    // device updated; notify listeners
                    if (onDismiss) {
                        // An update is posted only when the URL dialog reports a change. The edit
                        // dialog is reopened either way, with the original listener.
                        EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                    }
                    // reshow edit options dialog
                    DialogHelper.showEditDialog(context, device, listener);
                });
            }).add(layout);
        }
    }

    /**
     * Outside fullscreen the tile takes every touch itself, so the list does not scroll. In
     * fullscreen the recycler receives touches and can scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // only intercept touch when not in fullscreen
        return displayMode != DisplayMode.MODE_FULLSCREEN;
    }

}
