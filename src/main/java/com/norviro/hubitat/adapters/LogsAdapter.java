/*
 * Lists log entries grouped by day. Each LogItem row shows its time, level letter and message, and
 * a date header appears above the first entry of each day. setLogList refills the adapter's own
 * list, treating null as empty, and rebinds everything. Tapping a row opens a bottom-sheet dialog
 * with the entry's raw date, class name and message.
 */
package com.norviro.hubitat.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogLogDetailsBinding;
import com.norviro.hubitat.databinding.LayoutDeviceLogItemBinding;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.LogsViewHolder> {
  private static final Logger log = LoggerFactory.getLogger(LogsAdapter.class);
  private final SimpleDateFormat sdfTime;
  private final SimpleDateFormat sdfDate;
  private Context context;
  private List<LogItem> logList;

  public LogsAdapter(Context context) {
    this.context = context;
    logList = new ArrayList<>();
    // The date pattern follows the device locale's ordering of month, day and year, while the time
    // format is a fixed 12-hour clock with seconds.
    String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMM dd yyyy");
    sdfDate = new SimpleDateFormat(pattern, Locale.US);
    sdfTime = new SimpleDateFormat("h:mm:ss a", Locale.US);
  }

  public void setLogList(List<LogItem> list) {
    logList.clear();
    // A null list simply leaves the adapter empty instead of failing in addAll.
    if (list != null) {
      logList.addAll(list);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return logList.size();
  }

  @NonNull
  @Override
  public LogsAdapter.LogsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutDeviceLogItemBinding binding = LayoutDeviceLogItemBinding.inflate(LayoutInflater.from(context), parent, false);
    return new LogsAdapter.LogsViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull LogsAdapter.LogsViewHolder holder, int position) {
    LogItem item = logList.get(position);

    // show date header if this is first entry OR different date then last entry
    boolean showDate = (position == 0);
    // Only neighbours are compared. Example: entries dated Mon, Mon, Tue at positions 0 to 2 show
    // headers at 0 and 2 but not at 1. Entries of one day therefore share a header only when they
    // are adjacent.
    if (position > 0) {
      LogItem lastItem = logList.get(position - 1);
      showDate = !Utils.isDateSameDay(item.date, lastItem.date);
    }
    // Visibility is set on every bind, so a recycled row never keeps a stale header.
    holder.layout.dateLayout.setVisibility(showDate ? View.VISIBLE : View.GONE);
    if (showDate) {
      // Today's entries get the "today" label; a null date is not today and falls to "--".
      if (Utils.isDateToday(item.date)) {
        holder.layout.dateText.setText(R.string.today);
      } else {
        // date format: full month, day and year
        holder.layout.dateText.setText(item.date != null ? sdfDate.format(item.date) : "--");
      }
    }

    // time format: "1:20:18 PM"
    if (item.date != null) {
      holder.layout.timeText.setText(sdfTime.format(item.date));
    } else {
      holder.layout.timeText.setText("--");
    }

    holder.layout.levelText.setText(item.level);

    Resources res = context.getResources();
    // errors/warnings are colored; everything else is gray
    int textColor = 0;
    // 0 means no color chosen yet. V maps to dark gray, E and F to red, and W to magenta; any
    // other letter or a null level falls through to the default gray.
    if (item.level != null) {
      switch (item.level) {
        case "V":
          textColor = res.getColor(R.color.darkGray);
          break;
        case "E":
        case "F":
          textColor = Color.RED;
          break;
        case "W":
          textColor = Color.MAGENTA;
          break;
      }
    }
    if (textColor == 0) {
      textColor = res.getColor(R.color.textGray);
    }
    holder.layout.levelText.setTextColor(textColor);

    holder.layout.messageText.setText(item.message);

    // show details popup when clicked
    holder.layout.itemLayout.setOnClickListener(v -> handleLogLineClicked(context, item));
  }

  private void handleLogLineClicked(Context context, LogItem item) {
    // A new dialog and binding are built on each tap, so no dialog state carries over between
    // entries.
    BottomSheetDialog dialog = new BottomSheetDialog(context);
    DialogLogDetailsBinding binding = DialogLogDetailsBinding.inflate(LayoutInflater.from(context), null, false);
    dialog.setContentView(binding.getRoot());

    binding.titleLayout.titleTextView.setText(R.string.details);
    binding.titleLayout.clickLayout.setOnClickListener(v -> dialog.dismiss());

    StringBuilder sb = new StringBuilder();
    // The date here comes from Date's own toString, not from the adapter's date or time formats.
    sb.append(item.date).append("\n");
    sb.append(item.className).append("\n");
    sb.append(item.message).append("\n");
    binding.detailText.setText(sb.toString());

    dialog.setCanceledOnTouchOutside(true);
    // Keeps the sheet fully expanded so long messages are not cut off at the collapsed height.
    UiUtils.keepPopupDialogExpanded(dialog, true);
    UiUtils.showPopupDialog(dialog, binding.getRoot());
  }
  public List<LogItem> getLogList() {
    // Returns the internal list itself; because setLogList refills rather than replaces it, this
    // reference keeps reflecting later updates.
    return logList;
  }

  static class LogsViewHolder extends RecyclerView.ViewHolder {

    private LayoutDeviceLogItemBinding layout;

    LogsViewHolder(@NonNull LayoutDeviceLogItemBinding binding) {
      super(binding.getRoot());
      // The holder keeps the binding so onBindViewHolder can toggle the date header and set the
      // row fields directly.
      layout = binding;
    }
  }

  public static class LogItem {
    public Date date;
    public String message;
    public String level;
    public String className;
  }
}
