/*
 * Shows a list of icon images fetched by URL and reports which icon the user tapped. The caller
 * builds the adapter with a context, then supplies a listener and the URL list. setIconUrlList
 * copies the URLs into the adapter's own list and redraws every row. Each bind loads one URL into
 * the row's image view with Glide, applies the optional background colour and attaches a click
 * handler that reports that row's URL.
 */
package com.norviro.hubitat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.databinding.ChangeIconItemBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeIconAdapter extends RecyclerView.Adapter<ChangeIconAdapter.IconViewHolder> {
    private static final Logger log = LoggerFactory.getLogger(ChangeIconAdapter.class);

    // ------------------------------------------------------------------------
    // private data
    // ------------------------------------------------------------------------
    private Context context;
    private IconListener listener;
    private List<String> iconUrlList;
    /**
     * Zero leaves each row's background as the layout defines it; any other value is applied to
     * every bound row.
     */
    private int backgroundColor;

    // ------------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------------

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ChangeIconAdapter(Context context) {
        this.context = context;
        this.iconUrlList = new ArrayList<>();
        // Stable ids come from getItemId, which uses each URL's String hash.
        setHasStableIds(true);
    }

    public void setIconUrlList(List<String> iconUrlList) {
        this.iconUrlList.clear();
        // The entries are copied, so later changes to the caller's list do not reach the adapter
        // until this is called again; a null argument throws.
        this.iconUrlList.addAll(iconUrlList);
        notifyDataSetChanged();
    }

    public void setListener(IconListener listener) {
        this.listener = listener;
    }

    // ------------------------------------------------------------------------
    // Recycler methods
    // ------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return iconUrlList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single constant view type is enough.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return iconUrlList.get(position).hashCode();
    }

    @NonNull
    @Override
    public ChangeIconAdapter.IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ChangeIconItemBinding binding = ChangeIconItemBinding.inflate(LayoutInflater.from(context));
        return new IconViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeIconAdapter.IconViewHolder holder, int position) {
        String iconUrl = iconUrlList.get(position);
        Glide.with(context).load(iconUrl).into(holder.itemLayout.deviceImageView);
        if (backgroundColor != 0) {
            holder.itemLayout.mainView.setBackgroundColor(backgroundColor);
        }
        holder.itemLayout.mainView.setOnClickListener((v) -> {
            // The field is read when the tap happens, so a listener set after binding still gets
            // the click; taps before any listener is set are ignored.
            IconListener listener = this.listener;
            if (listener != null) {
                listener.handleIconClicked(iconUrl);
            }
        });
    }

    // ------------------------------------------------------------------------
    // sub	classes
    // ------------------------------------------------------------------------
    public class IconViewHolder extends RecyclerView.ViewHolder {

        public ChangeIconItemBinding itemLayout;

        public IconViewHolder(ChangeIconItemBinding viewBinding) {
            super(viewBinding.getRoot());
            itemLayout = viewBinding;
        }
    }

    public interface IconListener {
        void handleIconClicked(String iconUrl);
    }
}
