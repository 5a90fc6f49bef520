/*
 * Shows an animated radar tile. fetchData downloads a weather page for the stored latitude and
 * longitude, pulls out the image URLs that mention radar, and stores them with the frame index
 * reset to 0. setDevice shows the URL at the stored index through an ImageSwitcher that fades
 * between Glide-loaded frames, then schedules MESSAGE_SHOW_NEXT. handleMessage advances the stored
 * index and posts a DeviceUpdatedEvent. Zooming or dragging a frame pauses this cycle, and a
 * delayed MESSAGE_RESUME_ANIMATION starts it again.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceRadarBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.NetworkUtils;
import com.norviro.hubitat.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRadarView extends DeviceView {
	// how fast to show animation
	private final static int NEXT_IMAGE_MS = 1000;
	/**
	 * Delay after the last frame; it is longer than NEXT_IMAGE_MS, so the loop holds before
	 * wrapping to frame 0.
	 */
	private final static int LAST_IMAGE_MS = 3000;
	//
	public final static String KEY_URL_LIST = "hd-urlList";
	/**
	 * Device attribute holding the index of the frame to show; setDevice wraps it to 0 once it
	 * reaches the list size.
	 */
	public final static String KEY_URL_INDEX = "hd-urlIndex";
	//
	public final static String KEY_LAT = "hd-lat";
	public final static String KEY_LNG = "hd-lng";

	//region UI overrides

	public DeviceRadarView(Context context) {
		super(context);
	}

	public DeviceRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init() {
		// Incoming frames fade in and outgoing frames fade out, and the factory builds the
		// zoomable views the switcher alternates between.
		super.init();

		hideIcon = true;
		customLayout = LayoutDeviceRadarBinding.inflate(LayoutInflater.from(getContext()), this, true);
		ImageSwitcher imageSwitcher = customLayout.imageSwitcher;
		imageSwitcher.setInAnimation(getContext(), android.R.anim.fade_in);
		Animation animationOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		// clear the outgoing image once it has faded out
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After showNext the faded-out view becomes the next view, so this empties it
				// before setupImageView loads the following frame into it.
				ImageView nextView = (ImageView) customLayout.imageSwitcher.getNextView();
				nextView.setImageResource(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		imageSwitcher.setOutAnimation(animationOut);
		imageSwitcher.setFactory(() -> {
			// Any zoom or drag on a frame pauses the cycle through pauseAnimation.
			PhotoView checkerView = new PhotoView(getContext());
			checkerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			checkerView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
				// pause animation if user starts to zoom in
				pauseAnimation();
			});
			checkerView.setOnViewDragListener((dx, dy) -> {
				// pause animation if user starts dragged
				pauseAnimation();
			});
			checkerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return checkerView;
		});
	}

	//endregion


	//region Utils

	public SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);

	// keep track if user starts to navigate the image
	private boolean isPaused;
	private LayoutDeviceRadarBinding customLayout;

	//endregion

	//region UI events

	@Override
	public void addEditOptions(AlertDialog alertDialog, ViewGroup parent, AppDialog.AppDialogListener listener) {
		final Context context = getContext();
		// Adds one settings row that dismisses the edit dialog and opens the radar dialog; when
		// that dialog reports back, the edit dialog reopens with the original listener.
		new SettingView() //
				.labelId(R.string.radar_options) //
				.iconId(R.drawable.device_radar) //
				.listener(() -> {
					// close current dialog
					alertDialog.dismiss();
					// open up radar options
					DialogHelper.showRadarDialog(context, device, false, newDevice -> {
						// open up original device info
						DialogHelper.showEditDialog(context, device, listener);
					});
				})
				.add(parent);

	}

	/**
	 * Acts once per pause: later zoom or drag events return early until handleMessage or detaching
	 * clears isPaused.
	 */
	private void pauseAnimation() {
		if (isPaused) return;
		log.trace("pauseAnimation: ");
		isPaused = true;
		Handler handler = getOrCreateHandler(true);
		//
		if (handler != null) {
			// Cancels the pending frame step so the image stays put; with a single frame no resume
			// is scheduled, so the view stays paused until it is detached.
			handler.removeMessages(MESSAGE_SHOW_NEXT);
			handler.removeMessages(MESSAGE_RESUME_ANIMATION);
			//
			if (numFrames > 1) {
				// resume after 5 seconds
				handler.sendEmptyMessageDelayed(MESSAGE_RESUME_ANIMATION, 5000);
			}
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		super.onViewDetachedFromWindow(v);
		// reset 'isPaused' if we navigate out of this view - won't reset on its own
		isPaused = false;
	}


	//endregion

	//region Data

	@Override
	protected boolean handleMessage(Message msg) {
		// Only the two radar messages are handled here; anything else returns false after the
		// inherited handling.
		super.handleMessage(msg);

		switch (msg.what) {
			case MESSAGE_RESUME_ANIMATION: {
				// resuming animation
				isPaused = false;
				log.trace("handleMessage: RESUME:{}", displayMode);
				break;
			}
			case MESSAGE_SHOW_NEXT: {
				// timer to move to next image in list
				break;
			}
			default:
				return false;
		}
		// A frame step that arrives while paused does nothing; the resume message clears isPaused
		// first, so it advances one frame straight away.
		if (isPaused) return false;

		//
		int urlIndex = device.getAttributeInt(KEY_URL_INDEX);
		urlIndex += 1;
		// update index in local data
		device.setAttribute(KEY_URL_INDEX, urlIndex);
		EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));

		return true;
	}

	private void setupImageView(String nextUrl) {
		// The same URL, ignoring case, keeps the current image and only refreshes the time label,
		// so there is no reload and no fade.
		if (TextUtils.equalsIgnoreCase(currentUrl, nextUrl)) {
			// don't update image
			log.trace("setupImageView: no change: {}, {}", nextUrl, displayMode);
			updateTimestamp(nextUrl);
			return;
		}
		this.currentUrl = nextUrl;
		ImageSwitcher imageSwitcher = customLayout.imageSwitcher;
		// Loads into the switcher's hidden view, which stays invisible until the resource is ready
		// and showNext brings it in.
		PhotoView nextView = (PhotoView) imageSwitcher.getNextView();
		// hide until the image has loaded and is shown
		nextView.setVisibility(INVISIBLE);
		//
		final String url = nextUrl;
		// Caches all variants on disk and caps the decoded size at 1000 by 1000.
		RequestBuilder<Drawable> reqBuilder = Glide //
				.with(this) //
				.load(url) //
				.diskCacheStrategy(DiskCacheStrategy.ALL);
		//
		reqBuilder = reqBuilder.override(1000, 1000);
		//
		reqBuilder.error(R.drawable.logo) //
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						log.debug("setupImage: onLoadFailed: {}", url);
						customLayout.failedTextView.setVisibility(View.VISIBLE);
						customLayout.failedTextView.setText(getResources().getString(R.string.image_failed_load, url));
						// Returning false lets Glide still place the error logo into nextView.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// hide failure text
						customLayout.failedTextView.setVisibility(View.GONE);
						// if we're loading from remote, show time
						if (dataSource == DataSource.REMOTE || customLayout.statusTextView.getText().length() == 0) {
							// The load time is set when the image came from the network, or when
							// the label is still empty, so a cached first frame also gets a time.
							customLayout.statusTextView.setVisibility(View.VISIBLE);
							String timeStr = sdf.format(new Date());
							customLayout.statusTextView.setText(timeStr);
						}
						updateTimestamp(url);
						// show next image
						imageSwitcher.showNext();
						// Returning false lets Glide place the drawable into nextView as usual.
						return false;
					}
				}).into(nextView);
	}

	private void updateTimestamp(String url) {
		// A null date hides the label.
		String date = getFutureTimeFromUrl(url);
		customLayout.futureTextView.setVisibility(date != null ? VISIBLE : GONE);
		customLayout.futureTextView.setText(date);
	}

	private String getFutureTimeFromUrl(String url) {
		// if there is a timestamp (in seconds) in our URL, display time
		// examples:
		// &fts=1658616900
		// &ts=1658378400
		String tsStr = null;
		// "&fts=" is preferred over "&ts=", and a match at position 0 is not counted. The number
		// runs to the end of the URL, so any parameter after it makes parsing fail, which is
		// logged and falls through to lastRefresh.
		int pos = url.indexOf("&fts=");
		if (pos > 0) {
			tsStr = url.substring(pos + 5);
		} else {
			pos = url.indexOf("&ts=");
			if (pos > 0) {
				tsStr = url.substring(pos + 4);
			}
		}
		if (tsStr != null) {
			try {
				long dateVal = Long.parseLong(tsStr);
				// Seconds are multiplied by 1000 because Date takes milliseconds.
				Date fillDate = new Date(dateVal * 1000);
				return sdf.format(fillDate);
			} catch (Exception e) {
				log.error("getFutureTimeFromUrl: Exception:{}, {}", tsStr, e.getMessage());
			}
		}
		// Fallback: the lastRefresh attribute is read as milliseconds, and 0 or missing gives
		// null.
		long lastRefresh = device.getAttributeLong("lastRefresh", 0);
		if (lastRefresh > 0) {
			try {
				Date fillDate = new Date(lastRefresh);
				return sdf.format(fillDate);
			} catch (Exception e) {
				log.error("getFutureTimeFromUrl: Exception:{}, {}", lastRefresh, e.getMessage());
			}
		}

		return null;
	}

	/**
	 * The URL last handed to Glide; setupImageView compares against it to skip reloading.
	 */
	private String currentUrl;
	/**
	 * Frame count from the last setDevice run; pauseAnimation schedules a resume only when it is
	 * above 1.
	 */
	private int numFrames;

	@Override
	public void setDevice(HubitatDevice device) {
		super.setDevice(device);

		// if we are waiting to resume animation; ignore updates
		if (isPaused) return;

		// Runs only while not paused, so a zoomed or dragged frame is not replaced.
		String urlListJson = device.getAttributeStr(KEY_URL_LIST);
		List<String> urlList = GsonHelper.stringToList(urlListJson, String.class);

		// nothing to show if we don't have any URLs
		numFrames = urlList.size();
		if (numFrames <= 0) return;

		int nextUrlIndex = 0;
		// A single frame always uses index 0 and never schedules a step.
		if (numFrames > 1) {
			nextUrlIndex = device.getAttributeInt(KEY_URL_INDEX, 0);
			if (nextUrlIndex >= urlList.size()) {
				// reset back to beginning
				nextUrlIndex = 0;
				device.setAttribute(KEY_URL_INDEX, nextUrlIndex);
			}
		}
		String nextUrl = urlList.get(nextUrlIndex);
		setupImageView(nextUrl);

		if (numFrames > 1) {
			// if we're at the last image, wait a little longer for next message
			long delayMs = (nextUrlIndex == urlList.size() - 1) ? LAST_IMAGE_MS : NEXT_IMAGE_MS;
			// For example, with 5 URLs index 4 waits 3000 ms and indices 0 to 3 wait 1000 ms.
			this.sendEmptyMessageDelayed(MESSAGE_SHOW_NEXT, delayMs);
		}
	}

	@Override
	protected boolean fetchData() {
		// Returns false with no latitude or an empty page. Otherwise it returns true, even when no
		// radar URL was found, and in that case the stored list is left as it was.
		String lat = device.getAttributeStr(KEY_LAT);
		String lng = device.getAttributeStr(KEY_LNG);
		if (TextUtils.isEmpty(lat)) {
			log.debug("fetchData: no lat/long!");
			return false;
		}

		String url = "https://weather.com/weather/today/l/" + lat + "," + lng + "?par=apple_widget&units=e";
		log.debug("fetchData: FETCH RADAR: {}", url);
		String urlResult = NetworkUtils.downloadUrlToString(url, null);
		if (TextUtils.isEmpty(urlResult)) return false;

		List<String> possibleUrls = new ArrayList<>();
		String nextString = "//api.weather.com";
		String startString = "https:";
		int pos = 0;
		// Each match runs from the marker up to the next ')', and the scan restarts after that
		// ')'; a marker with no closing ')' ends the scan.
		while (pos < urlResult.length()) {
			int startPos = urlResult.indexOf(nextString, pos);
			if (startPos < 0) break;
			// search for ")"
			int endPos = urlResult.indexOf(')', startPos);
			if (endPos < 0) break;
			// The page gives protocol-relative addresses, so "https:" is put in front.
			String fullUrl = startString + urlResult.substring(startPos, endPos);
			// set position to next search location
			pos = endPos + 1;
			// url contains encoded ampersands; need to decode
			fullUrl = fullUrl.replaceAll("&amp;", "&");
			if (!TextUtils.containsIgnoreCase(fullUrl, "radar")) {
				log.debug("fetchData: IGNORE URL:{}", fullUrl);
				continue;
			}
			possibleUrls.add(fullUrl);
			if (log.isTraceEnabled()) log.trace("fetchData: GOT URL:{}", fullUrl);
		}
		log.debug("fetchData: GOT {} images", possibleUrls.size());

		// update local device
		if (possibleUrls.size() > 0) {
			device.setAttribute(KEY_URL_LIST, GsonHelper.toJson(possibleUrls));
			// A new list restarts the animation at frame 0.
			device.setAttribute(KEY_URL_INDEX, 0);
			//
			HubitatManager.getInstance().saveDevice(device);
		}

		return true;
	}

	/**
	 * Message codes for the inherited handler: one for a frame step and one for the end of a
	 * pause.
	 */
	private static final int MESSAGE_SHOW_NEXT = 1032;
	private static final int MESSAGE_RESUME_ANIMATION = 1033;

	//endregion

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// if we are in full-screen mode, allow images to be dragged
		// otherwise, pass to parent to allow reordering devices
		return displayMode != DisplayMode.MODE_FULLSCREEN;
	}


	private static final Logger log = LoggerFactory.getLogger(DeviceRadarView.class);
}
