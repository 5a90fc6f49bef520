/*
 * Shows sound URLs as a single-choice list. Each row shows a name taken from the URL's last path
 * segment, an icon marking text-to-speech or a chime, and a check mark for the selected URL. The
 * selection lives in selectedValue. A tap sets it, reports the URL to IconListener and rebinds all
 * rows, so only the matching one stays checked. A long press shows the full URL as a toast.
 */
package com.norviro.hubitat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.LayoutItemRadiobuttonBinding;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {
  private static final Logger log = LoggerFactory.getLogger(SoundAdapter.class);
  private final Context context;
  private final List<String> urlList;
  private IconListener listener;
  private String selectedValue;

  public SoundAdapter(Context context) {
    this.context = context;
    urlList = new ArrayList<>();
    // Ids come from each URL's hashCode, so a URL keeps its row id when the list is reset.
    setHasStableIds(true);
  }

  public void setUrlList(List<String> list) {
    urlList.clear();
    urlList.addAll(list);
    notifyDataSetChanged();
  }

  public void setListener(IconListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return urlList.size();
  }

  @Override
  public long getItemId(int position) {
    return urlList.get(position).hashCode();
  }

  @Override
  public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutItemRadiobuttonBinding binding = LayoutItemRadiobuttonBinding.inflate(LayoutInflater.from(context));
    return new SoundViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull SoundAdapter.SoundViewHolder holder, int position) {
    String url = urlList.get(position);
    int nameIndex = url.lastIndexOf('/');
    String name = url;
    if (nameIndex > 0) {
      name = url.substring(nameIndex + 1);
      // strip file extension
      int extIndex = name.lastIndexOf('.');
      if (extIndex > 0) {
        name = name.substring(0, extIndex);
      }
    }
    // Names that begin with "TTS: " get the talk icon; all other names get the chime icon.
    boolean isTTS = TextUtils.startsWith(name, "TTS: ");

    holder.itemLayout.itemNameText.setText(name);

    holder.itemLayout.iconImage.setVisibility(View.VISIBLE);
    holder.itemLayout.iconImage.setImageResource(isTTS ? R.drawable.icon_talk : R.drawable.device_chime_on);

    // The check state is set on every bind, so a recycled row never keeps an old tick.
    boolean selected = TextUtils.equals(url, selectedValue);
    holder.itemLayout.checkbox.setChecked(selected);

    // The tapped row is checked at once, and the full rebind that follows clears the tick from the
    // previously selected row.
    holder.itemLayout.itemLayout.setOnClickListener(v -> {
      selectedValue = url;
      holder.itemLayout.checkbox.setChecked(true);
      if (listener != null) listener.handleSoundClicked(url);
      notifyDataSetChanged();
    });
    holder.itemLayout.itemLayout.setOnLongClickListener(v -> {
      UiUtils.showToast(context, url);
      return true;
    });
  }

  /**
   * No notify happens here; the new selection shows on the next bind.
   */
  public void setSelectedValue(String value) {
    selectedValue = value;
  }

  @Override
  public int getItemViewType(int position) {
    return 1;
  }

  public interface IconListener {
    void handleSoundClicked(String url);
  }

  public class SoundViewHolder extends RecyclerView.ViewHolder {
    public LayoutItemRadiobuttonBinding itemLayout;

    public SoundViewHolder(@NonNull LayoutItemRadiobuttonBinding itemView) {
      super(itemView.getRoot());
      itemLayout = itemView;
    }
  }

}
