/*
 * Shows a list of scheduled games, one row per GameTimeScheduleItem, with its date, time, a
 * home/away marker, the opponent's name and a logo loaded over the network. setItems replaces the
 * whole backing list and rebinds every row. onCreateViewHolder inflates a row binding, and
 * onBindViewHolder fills it from the item at that position. Row backgrounds alternate by position
 * parity.
 */
package com.norviro.hubitat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.GameTimeScheduleItem;
import com.norviro.hubitat.databinding.LayoutGametimeScheduleItemBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameTimeScheduleAdapter extends RecyclerView.Adapter<GameTimeScheduleAdapter.ViewHolder> {
  private static final Logger log = LoggerFactory.getLogger(GameTimeScheduleAdapter.class);
  public SimpleDateFormat timeSdf = new SimpleDateFormat("h:mm aa", Locale.US);
  public SimpleDateFormat dateSdf = new SimpleDateFormat("EEE, MMM dd", Locale.US);
  private final Context context;
  private final List<GameTimeScheduleItem> itemList;
  private ClickListener listener;
  private String selectedValue;

  public GameTimeScheduleAdapter(Context context) {
    this.context = context;
    itemList = new ArrayList<>();
    // With stable ids on, getItemId must give the same value for the same item across rebinds;
    // here that value is the item's hashCode.
    setHasStableIds(true);
  }

  /**
   * The adapter copies entries into its own list, so later changes to the caller's list only show
   * after setItems is called again.
   */
  public void setItems(List<GameTimeScheduleItem> list) {
    itemList.clear();
    itemList.addAll(list);
    notifyDataSetChanged();
  }

  public void setListener(GameTimeScheduleAdapter.ClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return itemList.size();
  }

  @Override
  public long getItemId(int position) {
    return itemList.get(position).hashCode();
  }

  @Override
  public GameTimeScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutGametimeScheduleItemBinding scheduleItemBinding = LayoutGametimeScheduleItemBinding.inflate(LayoutInflater.from(context), parent, false);
    return new ViewHolder(scheduleItemBinding);
  }

  @Override
  public void onBindViewHolder(@NonNull GameTimeScheduleAdapter.ViewHolder holder, int position) {
    GameTimeScheduleItem item = itemList.get(position);

    holder.layout.dateText.setText(item.date);
    // alternate colors
    int res = (position % 2 == 0) ? R.drawable.selector_white_gray : R.drawable.selector_gray_white;
    // Set on every bind, so a recycled row never keeps the shade of its previous position;
    // position 0 gets the white-first selector, position 1 the gray-first one.
    holder.layout.itemLayout.setBackgroundResource(res);

    holder.layout.timeText.setText(item.time);

    // A home game reads "vs" and an away game reads "@", followed by the team name.
    final String vsTxt = item.isHome ? "vs" : "@";
    holder.layout.vsText.setText(vsTxt);

    holder.layout.teamText.setText(item.teamName);

    log.debug("onBindViewHolder: {}", item.teamUrl);
    // The load is tied to the logo view, so a recycled row drops its old request. If the URL
    // fails, the sports device drawable is shown instead.
    Glide.with(holder.layout.teamLogo)
        .load(item.teamUrl)
        .error(R.drawable.device_sports)
        .into(holder.layout.teamLogo);

    holder.layout.itemLayout.setOnClickListener(v -> {
    });
  }

  public void setSelectedValue(String value) {
    selectedValue = value;
  }

  @Override
  public int getItemViewType(int position) {
    // Every row uses one view type, so any holder can be reused for any position.
    return 1;
  }

  public interface ClickListener {
    void handleClicked(GameTimeScheduleItem item);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public LayoutGametimeScheduleItemBinding layout;

    public ViewHolder(@NonNull LayoutGametimeScheduleItemBinding itemView) {
      // The holder keeps the binding so onBindViewHolder can reach the row's views without
      // lookups.
      super(itemView.getRoot());
      layout = itemView;
    }
  }

}
