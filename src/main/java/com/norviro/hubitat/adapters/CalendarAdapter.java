/*
 * Turns a list of calendar entries into RecyclerView rows. setCalendarItems replaces the adapter's
 * own copy and redraws everything, and onBindViewHolder picks the header, time and location parts
 * for each row, partly by comparing the entry with the one above it. The two date formatters are
 * built once in the constructor and reused on every bind. setSmallMode does not redraw, so it only
 * affects rows bound after the call.
 */
package com.norviro.hubitat.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.CalendarItem;
import com.norviro.hubitat.databinding.LayoutCalendarItemBinding;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Upcoming calendar events, one row each. A date header (with divider) appears where the day
 * changes from the row above. Small mode (single-column tile) shows only the start time and no
 * location.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {
    private final Context context;
    private final List<CalendarItem> itemList;
    private boolean isSmallMode;

    private final SimpleDateFormat sdfDate;
    private final SimpleDateFormat sdfTime;

    public CalendarAdapter(Context context) {
        this.context = context;
        this.itemList = new ArrayList<>();
        // locale field order, e.g. "Mon 03/04"
        String myFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE MM/dd");
        // The field order comes from the default locale, but formatting uses Locale.US, so day
        // names are always in English.
        sdfDate = new SimpleDateFormat(myFormat, Locale.US);
        // 12-hour clock, for example "9:05 PM".
        sdfTime = new SimpleDateFormat("h:mm aa", Locale.US);
    }

    public void setSmallMode(boolean isSmallMode) {
        this.isSmallMode = isSmallMode;
    }

    /**
     * Copies the entries into the adapter's own list and redraws every row.
     */
    public void setCalendarItems(List<CalendarItem> items) {
        itemList.clear();
        itemList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @NonNull
    @Override
    public CalendarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutCalendarItemBinding layout = LayoutCalendarItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new CalendarViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarViewHolder holder, int position) {
        CalendarItem item = itemList.get(position);

        // show date only on the first row of each day
        boolean showDate = position == 0 || !Utils.isDateSameDay(item.startDate, itemList.get(position - 1).startDate);
        // The header depends on the row above, so if one entry were inserted or moved alone, its
        // neighbour would keep a stale header; setCalendarItems avoids this by redrawing every
        // row.
        holder.layout.dateLayout.setVisibility(showDate ? View.VISIBLE : View.GONE);
        // The first row gets a header but no divider above it.
        holder.layout.dividerLine.setVisibility(showDate && position > 0 ? View.VISIBLE : View.GONE);
        if (showDate) {
            if (Utils.isDateToday(item.startDate)) {
                // Today's entries get the today label instead of a formatted date.
                holder.layout.dateText.setText(R.string.today);
            } else {
                holder.layout.dateText.setText(sdfDate.format(item.startDate));
            }
        }

        // time: hidden for all-day events
        String time = null;
        // For all-day events time stays null, which hides the time view below.
        if (!item.isAllDayEvent) {
            time = sdfTime.format(item.startDate);
            if (!isSmallMode && item.endDate != null) {
                // Full mode shows a range such as "9:00 AM - 10:30 AM"; small mode, or a missing
                // end date, shows only "9:00 AM".
                time += " - " + sdfTime.format(item.endDate);
            }
        }
        holder.layout.timeText.setVisibility(time != null ? View.VISIBLE : View.GONE);
        // Both visibility and text are set on every bind, because a recycled holder would
        // otherwise keep the previous entry's state.
        holder.layout.timeText.setText(time);

        holder.layout.messageText.setText(item.summary);

        boolean showLocation = !isSmallMode && TextUtils.notEmpty(item.location);
        holder.layout.locationText.setVisibility(showLocation ? View.VISIBLE : View.GONE);
        holder.layout.locationText.setText(item.location);
    }

    static class CalendarViewHolder extends RecyclerView.ViewHolder {
        private final LayoutCalendarItemBinding layout;

        CalendarViewHolder(LayoutCalendarItemBinding view) {
            super(view.getRoot());
            layout = view;
        }
    }
}
