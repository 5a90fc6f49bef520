/*
 * Backs an image-picking grid in which each ImageDetails entry is shown as a cropped thumbnail
 * with an optional caption. A trailing "load more" cell can follow the images. setImageList
 * replaces the entries and addImages appends another page; both notify, so the grid rebinds. Taps
 * go to the ImageSelectedListener, either with the chosen ImageDetails or as a load-more request,
 * and a long press opens a preview dialog. setHasMore and setBackgroundColor only change fields
 * read during binding, so their effect shows after the next notify.
 */
package com.norviro.hubitat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutItemImagePickerBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.ImagePickerDialog;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.IconViewHolder> {
  private static final Logger log = LoggerFactory.getLogger(ImagePickerAdapter.class);
  private final Context context;
  private final List<ImageDetails> imageList;
  /**
   * 0 means no custom background; any other value is applied to each image cell as it binds.
   */
  private int backgroundColor;
  private ImageSelectedListener listener;

  public void setImageSource(ImagePickerDialog.ImageSource imageSource) {
    this.imageSource = imageSource;
  }

  private ImagePickerDialog.ImageSource imageSource;
  /**
   * When true, getItemCount reports one extra position past the last image, and that position
   * binds as the load-more cell.
   */
  private boolean hasMore;

  public ImagePickerAdapter(Context context) {
    this.context = context;
    imageList = new ArrayList<>();
  }

  public void setImageList(List<ImageDetails> list) {
    imageList.clear();
    imageList.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * Appends without clearing, so existing images keep their positions and the new page follows
   * them.
   */
  public void addImages(List<ImageDetails> list) {
    imageList.addAll(list);
    notifyDataSetChanged();
  }

  public void setListener(ImageSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // Example: 20 images with hasMore true gives 21 positions, and index 20 is the load-more cell.
    return imageList.size() + (hasMore ? 1 : 0);
  }

  /**
   * Image ids come from the URL's hashCode, so the same URL keeps its id when the list is
   * reloaded.
   */
  @Override
  public long getItemId(int position) {
    // fixed id for the "load more" item
    return position >= imageList.size() ? 1331201615 : imageList.get(position).url.hashCode();
  }

  @Override
  public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutItemImagePickerBinding binding = LayoutItemImagePickerBinding.inflate(LayoutInflater.from(context));
    return new IconViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(IconViewHolder holder, int position) {

    // Positions at or beyond the image count can only be the trailing load-more cell, so it is
    // bound here and the image binding below is skipped.
    if (position >= imageList.size()) {
      // "Load More" button
      holder.itemLayout.imageView.setVisibility(View.GONE);
      holder.itemLayout.textView.setVisibility(View.VISIBLE);
      holder.itemLayout.textView.setText(R.string.load_more);
      holder.itemLayout.statusTextView.setVisibility(View.GONE);
      holder.itemLayout.mainView.setOnClickListener(v -> {
        if (listener != null) listener.handleLoadMoreClicked();
      });
      // Clearing the long-click handler stops a holder that earlier showed an image from still
      // opening that image's preview.
      holder.itemLayout.mainView.setOnLongClickListener(null);
      return;
    }

    ImageDetails imageDetails = imageList.get(position);
    // Only the loaded URL passes through getRealUrl; the click listener and the preview receive
    // the unmodified ImageDetails.
    String url = HubitatUtils.getRealUrl(imageDetails.url);
    String extras = imageDetails.getExtras();
    holder.itemLayout.textView.setVisibility(View.GONE);

    // show extra details if available
    holder.itemLayout.statusTextView.setVisibility(extras != null ? View.VISIBLE : View.GONE);
    // Setting the text even when it is null clears a caption left over from a recycled cell.
    holder.itemLayout.statusTextView.setText(extras);

    holder.itemLayout.imageView.setVisibility(View.VISIBLE);
    holder.itemLayout.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The placeholder shows while the thumbnail downloads, and also stays in place if the load
    // fails.
    Glide.with(context)
        .load(url)
        .placeholder(R.drawable.device_image)
        .into(holder.itemLayout.imageView);

    if (backgroundColor != 0) {
      holder.itemLayout.mainView.setBackgroundColor(backgroundColor);
    }

    // The lambda captures this bind's imageDetails, and each rebind replaces it, so a recycled
    // holder reports its current image.
    holder.itemLayout.mainView.setOnClickListener(v -> {
      if (listener != null) listener.handleIconClicked(imageDetails);
    });

    // long press shows popup with large preview/details
    holder.itemLayout.mainView.setOnLongClickListener(v -> {
      DialogHelper.showImagePreview(context, imageDetails);
      return true;
    });
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  @Override
  public int getItemViewType(int position) {
    return 1;
  }

  /**
   * No notify happens here; the extra cell appears or disappears when the next setImageList or
   * addImages call rebinds the grid.
   */
  public void setHasMore(boolean show) {
    hasMore = show;
  }

  public interface ImageSelectedListener {
    void handleIconClicked(ImageDetails url);

    void handleLoadMoreClicked();
  }

  public static class ImageDetails {
    public String url;
    public String extras;

    public ImageDetails(String url) {
      this.url = url;
    }

    public ImageDetails(String url, String extras) {
      this.url = url;
      this.extras = extras;
    }

    public String getExtras() {
      if (TextUtils.notEmpty(extras)) return extras;

      // if this image is from a device, then return name of device
      if (TextUtils.startsWith(url, "device://")) {
        String deviceId = url.substring("device://".length());
        HubitatDevice deviceById = HubitatManager.getInstance().getDeviceById(deviceId);
        if (deviceById != null) return deviceById.getName();
      }
      return null;
    }

  }

  public static class IconViewHolder extends RecyclerView.ViewHolder {
    public LayoutItemImagePickerBinding itemLayout;

    public IconViewHolder(@NonNull LayoutItemImagePickerBinding itemView) {
      // The holder keeps the binding so both the image path and the load-more path can switch the
      // same views.
      super(itemView.getRoot());
      itemLayout = itemView;
    }
  }

}
