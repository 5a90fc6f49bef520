/*
 * Shows a device tile's media (a still image, a zoomable photo, a web page or a video) inside a
 * layout inflated by init(). setDevice() is the entry point: it reads the device's "urlType"
 * attribute and either shows a custom icon and returns, or works out the media URL. For
 * image-capture devices that URL is parsed out of the "image" attribute, and for other types it
 * comes from "url". When the chosen UrlType differs from the stored one, it stops any playing
 * video, rebuilds the child view through addCustomLayout(), then hands the URL to the setup method
 * matching that view. The fields prevSignatureKey and prevUrl, kept by isSameUrl(), are shared by
 * the photo and image loaders so that repeated setDevice() calls skip reloading an unchanged
 * image. The edit and display options write the "cropOption" and "hd-autoPlayVideo" attributes and
 * save the device, and the new values apply on a later setDevice().
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.jimcoven.view.JCropImageView;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.DeviceType;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceUrlBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.CustomWebView;
import com.norviro.hubitat.ui.views.settings.SettingToggleView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EnumUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.HubitatUtils;
import com.norviro.hubitat.utils.ImageUtils;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceImageView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceImageView.class);

    /**
     * Binding inflated in init() and attached to this view; its mainLayout hosts customView, next
     * to the failedTextView and statusTextView overlays.
     */
    private LayoutDeviceUrlBinding customLayout;
    /**
     * URL plus the lastRefresh value of the last accepted load; used both to skip reloads and as
     * the Glide cache signature, so a new lastRefresh forces a fresh fetch.
     */
    private String prevSignatureKey;
    /**
     * Last URL accepted by isSameUrl(); setupImageView() reads it before that call to tell a first
     * load (null) from a transition.
     */
    private String prevUrl;
    /**
     * Child currently in mainLayout; its class depends on urlType and display mode, and the setup
     * methods cast it to that class.
     */
    private View customView;
    /**
     * Null until the first setDevice() that reaches the custom-view path; compared with the newly
     * derived type to decide whether to rebuild customView.
     */
    private UrlType urlType;
    // type of media identifier used to determine if we're dealing with a video
    private static final String GOOGLE_PHOTOS_MEDIA_TYPE = "mediaType";
    public static final boolean GOOGLE_PHOTOS_VIDEO = true;
    /**
     * Formats the time of the last displayed load for statusTextView, e.g. "3:07 PM".
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);

    public DeviceImageView(Context context) {
        super(context);
    }

    public DeviceImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        hideIcon = true;
        // Attach to this view right away; every later method reads customLayout, so it must exist
        // before setDevice().
        customLayout = LayoutDeviceUrlBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
        // Releases the player so video does not keep playing or hold resources once the tile
        // leaves the window.
        stopVideoPlayback();
    }

    /**
     * Acts only when the current type is TYPE_VIDEOPLAYER; release() makes the player unusable,
     * which is why setupVideoView() builds a new one each time.
     */
    private void stopVideoPlayback() {
        if (customView == null) return;
        switch (urlType) {
            case TYPE_VIDEOPLAYER: {
                Player player = ((PlayerView) customView).getPlayer();
                if (player != null) {
                    player.stop();
                    player.release();
                }
                break;
            }
        }
    }

    /**
     * Replaces customView with a view suited to the current urlType, so urlType must be assigned
     * before this is called.
     */
    protected void addCustomLayout() {
        if (customView != null) {
            customLayout.mainLayout.removeView(customView);
        }

        // create/update surfaceView/webView
        switch (urlType) {
            case TYPE_VIDEOPLAYER:
                customView = new PlayerView(getContext());
                break;
            case TYPE_VIDEOVIEW:
            case TYPE_MJPGVIEW:
                // custom URL type should be implemented elsewhere
                log.error("addCustomLayout: Invalid URL TYPE:{}", urlType);
                break;
            case TYPE_WEBVIEW:
                customView = new CustomWebView(getContext());
                break;
            default:
                // TYPE_IMAGEVIEW lands here.
                if (displayMode == DisplayMode.MODE_FULLSCREEN) {
                    // use PhotoView in full screen so that user can zoom in if necessary
                    customView = new PhotoView(getContext());
                } else {
                    // Outside fullscreen, an ImageSwitcher with two image views cross-fades from
                    // the old image to the new one.
                    ImageSwitcher imageView = new ImageSwitcher(getContext());
                    imageView.setInAnimation(getContext(), android.R.anim.fade_in);
                    Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                    // need to clear prev image once animation is complete
                    out.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once the fade-out ends, the view that just faded out is the
                            // switcher's next view; clearing it frees its image so the next load
                            // starts blank.
                            ImageView nextImageView = (ImageView) imageView.getNextView();
                            nextImageView.setImageResource(0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    imageView.setOutAnimation(out);
                    imageView.setFactory(() -> {
                        JCropImageView iv = new JCropImageView(getContext());
                        // -1 is MATCH_PARENT in both directions.
                        iv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                        return iv;
                    });

                    customView = imageView;
                }
                break;
        }

        customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customLayout.mainLayout.addView(customView);
        // A new view starts with no failure message or timestamp showing.
        customLayout.failedTextView.setVisibility(GONE);
        customLayout.statusTextView.setVisibility(GONE);
    }

    /**
     * The attribute must exactly match a constant name such as "TYPE_WEBVIEW"; an empty value or
     * an unknown name, which makes valueOf throw, falls back to TYPE_IMAGEVIEW.
     */
    public static UrlType getUrlType(@NonNull HubitatDevice device) {
        String value = device.getAttributeStr("urlType");
        if (TextUtils.notEmpty(value)) {
            try {
                return UrlType.valueOf(value);
            } catch (Exception error) {
                // ignored
            }
        }
        return UrlType.TYPE_IMAGEVIEW;
    }

    @Override
    public void setDevice(HubitatDevice device) {
        super.setDevice(device);
        final boolean isFullscreen = (displayMode == DisplayMode.MODE_FULLSCREEN);
        UrlType newUrlType = getUrlType(device);

        // show device image if we have a custom image, otherwise show custom view (image/video)
        boolean showCustomIcon = !isFullscreen && TextUtils.notEmpty(customImageUrl);
        switch (newUrlType) {
            case TYPE_VIDEOVIEW:
                if (displayMode == DisplayMode.MODE_POPUP_OPTIONS) {
                    // for popup options, show icon instead of the video stream
                    showCustomIcon = true;
                }
                break;
            default:
                break;
        }
        // The device image stays INVISIBLE rather than GONE, while the media layout is removed
        // from layout entirely when the icon is shown.
        layout.deviceImageView.setVisibility(showCustomIcon ? VISIBLE : INVISIBLE);
        customLayout.getRoot().setVisibility(showCustomIcon ? GONE : VISIBLE);


        // This branch returns before urlType is touched, so customView is neither built nor
        // changed while the icon is shown.
        if (showCustomIcon) {
            RequestManager glide = Glide.with(this);
            RequestBuilder<Drawable> builder;
            if (TextUtils.notEmpty(customImageUrl)) {
                builder = glide.load(customImageUrl);
            } else {
                // show build-in image for image device
                builder = glide.load(isDeviceOn ? deviceType.iconOnId : deviceType.iconOffId);
            }
            // An iconColor of 0 leaves the image colours unchanged.
            if (iconColor != 0) {
                // use device icon color
                builder = builder.transform(new ReplaceColorTransformation(-1, iconColor));
            }
            builder.into(layout.deviceImageView);
            return;
        }

        layout.nameTextView.setVisibility(GONE);

        String imageUrl = null;
        // This local takes the type from DashboardConfig and hides the inherited deviceType field
        // for the rest of the method.
        DeviceType deviceType = DashboardConfig.getInstance().getDeviceType(device);

        switch (deviceType) {
            case TYPE_IMAGE_CAPTURE: {
                String image = device.getAttributeStr("image");
                // image attribute may contain an HTML img tag or a plain URL/path
                int startPos = TextUtils.indexOf(image, "http");
                if (startPos < 0) {
                    startPos = TextUtils.indexOf(image, "/");
                }
                if (startPos >= 0) {
                    // start of URL
                    String s = image.substring(startPos);
                    // end of URL
                    int endPos = s.indexOf('\"');
                    // The URL ends at the first double quote (as inside an img tag). If there is
                    // none, it ends at the first space, and failing that at the end of the text.
                    if (endPos < 0) {
                        endPos = s.indexOf(' ');
                        if (endPos < 0) {
                            endPos = s.length();
                        }
                    }
                    // s starts with "http" or "/", so endPos is 0 only if no URL text was found.
                    if (endPos > 0) {
                        imageUrl = s.substring(0, endPos);
                        // A path without a scheme is made absolute against the hub, either through
                        // the cloud API or through the local server URL.
                        if (!TextUtils.startsWith(imageUrl, "http")) {
                            if (HubitatManager.getInstance().isCloudMode()) {
                                // cloud mode - assume local file; need to add prefix: https://cloud.hubitat.com/api/{TOKEN}
                                imageUrl = "https://cloud.hubitat.com/api/" + HubitatManager.getCloudToken() + imageUrl;
                            } else {
                                imageUrl = NetworkUtils.fixUrl(HubitatManager.getServerUrl());
                                // The last character of the normalized server URL is cut before
                                // the path is added, because the path itself begins with "/".
                                imageUrl = imageUrl.substring(0, imageUrl.length() - 1);
                                imageUrl += s.substring(0, endPos);
                            }
                        }
                    }
                }

                if (TextUtils.notEmpty(imageUrl)) {
                    // in fullscreen mode let user decide to play video or not
                    String imageType = device.getAttributeStr(GOOGLE_PHOTOS_MEDIA_TYPE);
                    // Video media becomes TYPE_VIDEOPLAYER only in fullscreen with auto-play on,
                    // which is the default when the attribute is missing; otherwise a still image
                    // is shown.
                    if (TextUtils.equalsIgnoreCase(imageType, "video")) {
                        if (isFullscreen && device.getAttributeBoolean("hd-autoPlayVideo", true)) {
                            // play video
                            newUrlType = UrlType.TYPE_VIDEOPLAYER;
                        } else {
                            // load larger image
                            int pos = imageUrl.indexOf("=dv");
                            if (pos > 0) {
                                imageUrl = imageUrl.substring(0, pos) + "=w2048-h1024";
                            }
                        }
                    }
                }

                break;
            }
            default:
                imageUrl = device.getAttributeStr("url");
                break;
        }

        // On the first call urlType is null, so the view is always built; any player is stopped
        // before its view is replaced.
        if (newUrlType != this.urlType) {
            stopVideoPlayback();
            this.urlType = newUrlType;
            addCustomLayout();
        }

        switch (newUrlType) {
            case TYPE_WEBVIEW:
                setupWebView(imageUrl);
                break;
            case TYPE_VIDEOPLAYER:
                setupVideoView(imageUrl);
                break;
            case TYPE_VIDEOVIEW:
            case TYPE_MJPGVIEW:
                // custom views should be implemented elsewhere
                break;
            default:
                // The default branch goes by the actual view class, because addCustomLayout()
                // builds a PhotoView only in fullscreen.
                if (customView instanceof PhotoView) {
                    setupPhotoView(imageUrl);
                } else {
                    setupImageView(imageUrl);
                }
                break;
        }

    }

    @Override
    public void addDisplayOptions(AlertDialog dialog, ViewGroup dialogLayout, AppDialog.AppDialogListener listener) {
        // The toggle appears only for devices that carry a mediaType attribute; the new value is
        // saved right away and applies on the next setDevice().
        String mediaType = device.getAttributeStr(GOOGLE_PHOTOS_MEDIA_TYPE);
        if (TextUtils.notEmpty(mediaType)) {
            // show additional options for google photos url type
            boolean autoPlayVideo = device.getAttributeBoolean("hd-autoPlayVideo", true);
            // "Auto-play Video" toggle
            new SettingToggleView()
                    .labelId(R.string.auto_play_video)
                    .isEnabled(autoPlayVideo)
                    .iconId(R.drawable.icon_play)
                    .toggleListener(enabled -> {
                        device.setAttribute("hd-autoPlayVideo", enabled);
                        HubitatManager.getInstance().saveDevice(device);
                    })
                    .add(dialogLayout);
        }
    }

    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup dialogLayout, AppDialog.AppDialogListener listener) {
        Context context = getContext();
        // Falls back to the attribute when no view has been built yet, for example while the
        // custom icon is shown.
        final UrlType urlType = (this.urlType != null) ? this.urlType : getUrlType(device);

        // Compares the inherited deviceType field, not the local type computed in setDevice().
        if (deviceType == DeviceType.TYPE_IMAGEVIEW) {
            //-------------------------------------------------------------------------
            // URL Options (Type/URL)
            //-------------------------------------------------------------------------
            new SettingView()
                    .labelId(R.string.url_options)
                    .iconId(R.drawable.icon_info)
                    .listener(() -> {
                        // need to close this dialog first before opening options!
                        dialog.dismiss();

                        // Each sub-dialog posts a reload only when data changed, then reopens the
                        // main edit dialog on close.
                        if (urlType == UrlType.TYPE_WEBVIEW) {
                            // webview: url
                            DialogHelper.showWebviewDialog(context, device, (dataChanged) -> {
                                if (dataChanged) {
                                    // need to reload devices after change
                                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                                }

                                // re-open main edit dialog
                                DialogHelper.showEditDialog(context, device, listener);
                            });
                        } else {
                            // image/mjpeg/video: url
                            DialogHelper.showImageDialog(context, device, (dataChanged) -> {
                                if (dataChanged) {
                                    // need to reload devices after change
                                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                                }

                                // re-open main edit dialog
                                DialogHelper.showEditDialog(context, device, listener);
                            });
                        }
                    })
                    .add(dialogLayout);
        }

        //-------------------------------------------------------------------------
        // Crop Options
        //-------------------------------------------------------------------------
        String cropOrientation = device.getAttributeStr("cropOption");
        // Crop settings are offered only for plain image URLs, and the current option's
        // description is shown as the value.
        switch (urlType) {
            case TYPE_IMAGEVIEW:
                ImageCropOption option = ImageCropOption.fromString(cropOrientation);
                new SettingView()
                        .labelId(R.string.crop_options)
                        .valueResId(option.descId)
                        .iconId(R.drawable.icon_size)
                        .listener(() -> {
                            // need to close this dialog first before opening options!
                            dialog.dismiss();
                            showImageCropOptionsDialog(context, device, (dataChanged) -> {
                                if (dataChanged) {
                                    // need to reload devices after change
                                    EventBusHelper.post(new HubitatEvents.ReloadDevicesEvent(false, false));
                                }

                                // re-open main edit dialog
                                DialogHelper.showEditDialog(context, device, listener);
                            });

                        })
                        .add(dialogLayout);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a fresh player on every call; stopVideoPlayback() first stops and releases any player
     * still on the view.
     */
    private void setupVideoView(String imageUrl) {
        customLayout.statusTextView.setVisibility(View.GONE);

        stopVideoPlayback();
        PlayerView videoView = (PlayerView) customView;
        videoView.setShowNextButton(false);
        videoView.setShowPreviousButton(false);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(getContext()).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                log.error("onPlayerError:", error);
                // disable auto-play after a playback error
                device.setAttribute("hd-autoPlayVideo", false);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                log.trace("onPlaybackStateChanged: {}", playbackState);
            }
        });

        videoView.setPlayer(player);

        log.debug("setupVideoView: loading: {}", imageUrl);
        // The media item must be set and the player prepared before play() starts playback.
        MediaItem item = MediaItem.fromUri(imageUrl);
        player.setMediaItem(item);
        player.prepare();
        player.play();
    }

    private void setupWebView(String imageUrl) {
        log.debug("setupWebView: {}", imageUrl);
        CustomWebView webView = (CustomWebView) customView;
        // it's possible URL is stored as pure HTML! don't treat as URL if we find it's not
        try {
            URI.create(imageUrl);
            webView.loadUrl(imageUrl);
        } catch (Exception error) {
            // try loading as static HTML data
            webView.loadData(Base64.encodeToString(imageUrl.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }
    }

    private void setupPhotoView(String imageUrl) {
        // Returns early when the URL and lastRefresh are unchanged, so the view keeps its image
        // and its tap listener.
        if (isSameUrl(imageUrl)) return;

        PhotoView photoView = (PhotoView) customView;
        // tap on left/right third of the photo sends previous/next command
        photoView.setOnPhotoTapListener((view, x, y) -> {
            // Example: with a width of 900, the zone size is 300. A tap at x=0.1 on a display rect
            // with left 0 and width 900 gives 90, which means "previous". At 0.5 it gives 450,
            // which sends nothing, and at 0.9 it gives 810, which means "next".
            int totalSize = getWidth();
            int threeWayRatio = totalSize / 3;
            // scale width; take into account the current scale level
            RectF photoRect = photoView.getDisplayRect();
            float xOffset = (photoRect.width() * x) + photoRect.left;
            String cmdName = null;
            if (xOffset < threeWayRatio) {
                cmdName = "previous";
            } else if (xOffset > threeWayRatio * 2) {
                cmdName = "next";
            }
            // A command is sent, and its name shown as a toast, only if the device supports it.
            if (cmdName != null && device.hasCommand(cmdName)) {
                HubitatDevice.HubCommand command = new HubitatDevice.HubCommand(cmdName);
                HubitatUtils.sendDeviceCommand(getContext(), device, command, null);
                UiUtils.showToast(getContext(), cmdName);
            }
        });

        // The signature ties the cached image to URL plus lastRefresh, so the same key reuses the
        // disk cache and a new refresh fetches again; failures show the app logo.
        Glide.with(this)
                .load(imageUrl)
                .signature(new ObjectKey(prevSignatureKey))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.logo)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        // Resource retrieval failed
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target,
                                                   @NonNull DataSource dataSource, boolean isFirstResource) {
                        log.trace("setupPhotoView: onResourceReady: {}, {}, {}", dataSource, isFirstResource, imageUrl);
                        // use global layout listener, otherwise images don't get scaled
                        UiUtils.addGlobalLayoutListener(photoView, () -> ImageUtils.scalePhotoView(photoView));
                        return false;
                    }
                })
                .into(photoView);

    }

    private void setupImageView(String imageUrl) {
        // prevUrl must be read before isSameUrl() overwrites it.
        String prev = prevUrl;
        if (isSameUrl(imageUrl)) return;

        ImageSwitcher imageView = ((ImageSwitcher) customView);
        // load image inside ImageView
        JCropImageView iv = (JCropImageView) ((prev == null) ? imageView.getCurrentView() : imageView.getNextView());

        // crop/align image based on the device's crop option
        ImageCropOption cropOption = ImageCropOption.fromString(device.getAttributeStr("cropOption"));
        // The align values here equal each option's scaleOption number, and CENTER_INSIDE switches
        // to the standard scale type instead.
        iv.setCropType(1);
        switch (cropOption) {
            case CROP_TOP:
                iv.setCropAlign(0);
                break;
            case CROP_BOTTOM:
                iv.setCropAlign(1);
                break;
            case CROP_LEFT:
                iv.setCropAlign(3);
                break;
            case CROP_RIGHT:
                iv.setCropAlign(4);
                break;
            case CENTER_INSIDE:
                iv.setCropType(-1);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case CROP_CENTER:
            default:
                iv.setCropAlign(2);
                break;
        }

        if (prev != null) {
            // for transition, keep current image visible until new image is loaded
            iv.setVisibility(View.INVISIBLE);
        }
        Glide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey(prevSignatureKey))
                .error(R.drawable.logo)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        // Resource retrieval failed
                        log.debug("setupImageView: onLoadFailed: {}", prevSignatureKey);
                        customLayout.failedTextView.setVisibility(View.VISIBLE);
                        customLayout.failedTextView.setText(getResources().getString(R.string.image_failed_load, imageUrl));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target,
                                                   @NonNull DataSource dataSource, boolean isFirstResource) {
                        customLayout.failedTextView.setVisibility(View.GONE);
                        // A cache hit keeps the earlier timestamp; a network load, or the very
                        // first load, writes the current time.
                        if (dataSource == DataSource.REMOTE || customLayout.statusTextView.getText().length() == 0) {
                            // only update if the image was loaded from remote or first time
                            customLayout.statusTextView.setVisibility(View.VISIBLE);
                            customLayout.statusTextView.setText(sdf.format(new Date()));
                        }
                        // On the first load the image is already in the current view, so no switch
                        // is needed.
                        if (prev != null) {
                            imageView.showNext();
                        }
                        return false;
                    }
                }).into(iv);
    }

    private boolean isSameUrl(String imageUrl) {
        // see if URL has changed
        long lastUpdated = device.getAttributeLong("lastRefresh", 0L);
        String urlSignature = imageUrl + lastUpdated;
        if (TextUtils.equals(prevSignatureKey, urlSignature)) {
            // same image as before - nothing changed
            log.trace("isSameUrl: same signature: url:{}, lastRefresh:{}", imageUrl, lastUpdated);
            return true;
        }

        prevSignatureKey = urlSignature;
        prevUrl = imageUrl;
        return false;

    }

    /**
     * Outside fullscreen, touches on a web view tile go to this tile instead of the page; all
     * other types pass touches through.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // intercept touch events for webView unless in fullscreen
        return urlType == UrlType.TYPE_WEBVIEW && displayMode != DisplayMode.MODE_FULLSCREEN;
    }

    @Override
    protected boolean fetchData() {
        // Returns true and does no fetching of its own.
        return true;
    }

    /**
     * Constant names are stored as the "urlType" attribute and parsed with valueOf, so renaming
     * one breaks stored devices; text is the display label.
     */
    public enum UrlType {
        TYPE_IMAGEVIEW("Image (jpg/png/bmp)"),
        TYPE_MJPGVIEW("Motion JPG (mjpg)"),
        TYPE_VIDEOVIEW("Video Stream (rtsp)"),
        TYPE_WEBVIEW("Web View (html)"),
        TYPE_VIDEOPLAYER("Video"),;

        public String text;

        UrlType(String text) {
            this.text = text;
        }
    }

    /**
     * Some images we want to scale so the "top", "bottom", "left", "right" of the image is displayed
     */
    public enum ImageCropOption implements EnumUtils.EnumDesc {
        CROP_CENTER(
                R.string.crop_center,
                2
        ),
        CENTER_INSIDE(
                R.string.crop_fit,
                ImageView.ScaleType.CENTER_INSIDE.ordinal()
        ),
        CROP_TOP(
                R.string.crop_top,
                0
        ),
        CROP_BOTTOM(
                R.string.crop_bottom,
                1
        ),
        CROP_LEFT(
                R.string.crop_left,
                3
        ),
        CROP_RIGHT(
                R.string.crop_right,
                4
        ),;

        public int descId;
        public int scaleOption;

        ImageCropOption(int descId, int scaleOption) {
            this.descId = descId;
            this.scaleOption = scaleOption;
        }

        /**
         * Match is exact and case-sensitive; null, empty or unknown values give CROP_CENTER.
         */
        public static ImageCropOption fromString(String value) {
            if (TextUtils.notEmpty(value)) {
                ImageCropOption[] values = ImageCropOption.values();
                for (ImageCropOption option : values) {
                    if (TextUtils.equals(value, option.name())) {
                        return option;
                    }
                }
            }
            return CROP_CENTER;
        }

        @Override
        public String toDesc(Context context) {
            // Supplies the label used when the options are listed in the enum dialog.
            return context.getString(descId);
        }
    }

    public static void showImageCropOptionsDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        // With an invalid context it returns without calling the listener.
        if (!Utils.isContextValid(context)) return;

        ImageCropOption[] items = ImageCropOption.values();
        String scaleOption = device.getAttributeStr("cropOption");
        ImageCropOption curScaleOption = ImageCropOption.fromString(scaleOption);
        EnumUtils.showEnumDialog(context, R.string.crop_options, 0, items, curScaleOption, (option) -> {
            // A null option leaves the attribute unchanged and reports false to the listener; a
            // chosen option is saved and reports true.
            if (option != null) {
                device.setAttribute("cropOption", option.name());
                HubitatManager.getInstance().saveDevice(device);
            }
            if (listener != null) {
                listener.onDialogDismissed(option != null);
            }
        });

    }
}
