/*
 * Feeds a RecyclerView with history rows. setHistoryList replaces the adapter's own list and
 * redraws everything, and onBindViewHolder fills each reused LayoutEventItemBinding from one
 * HistoryItem. A row shows a date header only when it is the first row or falls on a different day
 * from the row above it, so where headers appear depends on the order of the list. The row's texts
 * come from the item's type, and a tap on a row that has a type is passed to the
 * EventClickListener given at construction.
 */
package com.norviro.hubitat.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.HistoryItem;
import com.norviro.hubitat.databinding.LayoutEventItemBinding;
import com.norviro.hubitat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.EventViewHolder> {
    private static final Logger log = LoggerFactory.getLogger(HistoryAdapter.class);
    private Context context;
    private List<HistoryItem> historyList;
    private EventClickListener listener;

    /**
     * Both formatters are created once in the constructor and reused for every row that gets
     * bound.
     */
    private SimpleDateFormat sdfDate;
    private SimpleDateFormat sdfTime;

    public HistoryAdapter(Context context, EventClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.historyList = new ArrayList<>();
        // The month/day/year skeleton is reordered to suit the device locale, so a day-first
        // locale gets a day-first pattern, while the formatter below still renders digits with
        // Locale.US.
        String myFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yy");
        sdfDate = new SimpleDateFormat(myFormat, Locale.US);
        // Renders times such as 3:05 PM.
        sdfTime = new SimpleDateFormat("h:mm aa", Locale.US);
    }

    /**
     * Copies the elements into the adapter's existing list instead of keeping the caller's list,
     * then redraws every row. A null argument fails inside addAll after the list has already been
     * cleared.
     */
    public void setHistoryList(List<HistoryItem> historyList) {
        this.historyList.clear();
        this.historyList.addAll(historyList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public HistoryAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutEventItemBinding layout = LayoutEventItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new EventViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.EventViewHolder holder, int position) {
        final HistoryItem item = historyList.get(position);

        // for the 1st item in list, show date (regardless)
        boolean isFirstItem = (position == 0);
        // don't want day to show up multiple times
        boolean showDate = isFirstItem;

        // check previous item; only show date if not the same day
        if (position > 0) {
            HistoryItem prevItem = historyList.get(position - 1);
            // Example: with rows at 9:00 and 15:00 on one day and a row at 8:00 the next day, only
            // rows 0 and 2 get a header.
            if (!Utils.isDateSameDay(item.date, prevItem.date)) showDate = true;
        }

        // Visibility is set on every bind, not only when showing a header, because a reused holder
        // may still carry the header from an earlier row.
        holder.layout.dateLayout.setVisibility(showDate ? View.VISIBLE : View.GONE);
        // show date string
        if (showDate) {
            // A date that is today reads as the localized "today" string instead of a formatted
            // date.
            if (Utils.isDateToday(item.date)) {
                holder.layout.dateText.setText(R.string.today);
            } else {
                holder.layout.dateText.setText(sdfDate.format(item.date));
            }
        }
        // show time
        holder.layout.timeText.setText(sdfTime.format(item.date));

        // Rows without a type stop here, with only the date and time shown.
        if (item.type == null) {
            // These fields and the click handler must be reset because a reused holder may still
            // hold the message, value and listener of a previous row.
            holder.layout.messageText.setText(null);
            holder.layout.itemValueText.setVisibility(View.GONE);
            holder.layout.itemValueText.setText(null);
            holder.layout.itemLayout.setOnClickListener(null);
            return;
        }

        String message = null;
        String message2 = null;
        // A type with no matching case leaves both texts null, so the row shows no message and no
        // value line.
        switch (item.type) {
            case TYPE_COMMAND:
                message = "COMMAND: " + item.desc1;
                message2 = item.desc2;
                break;
            case TYPE_LOGIN:
                message = "LOGIN";
                message2 = item.desc1;
                break;
            case TYPE_UPDATE:
                message = item.desc1;
                message2 = item.desc2;
                break;
            case TYPE_ERROR:
                message = "ERROR: " + item.desc1;
                message2 = null;
                break;
        }
        holder.layout.messageText.setText(message);

        // The value line takes up space only when the type supplied a second text. LOGIN puts
        // desc1 here, and ERROR never has one.
        holder.layout.itemValueText.setVisibility(message2 == null ? View.GONE : View.VISIBLE);
        holder.layout.itemValueText.setText(message2);

        // The listener is checked for null when the tap happens. The item passed is the one
        // captured during this bind, not a position looked up later.
        holder.layout.itemLayout.setOnClickListener(view -> {
            if (listener != null) listener.onEventClicked(item);
        });
    }

    /**
     * Returns the adapter's own list, so changes made through it are not shown until
     * notifyDataSetChanged runs, for example through the next setHistoryList.
     */
    public List<HistoryItem> getHistoryList() {
        return historyList;
    }

    /**
     * Keeps the row binding so that onBindViewHolder can reach the child views without looking
     * them up again.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        private LayoutEventItemBinding layout;

        EventViewHolder(LayoutEventItemBinding view) {
            super(view.getRoot());
            layout = view;
        }
    }

    public interface EventClickListener {
        void onEventClicked(HistoryItem item);
    }
}
