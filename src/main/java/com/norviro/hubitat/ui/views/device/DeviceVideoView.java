/*
 * Plays the stream named by the device's "url" attribute inside a dashboard tile, using ExoPlayer,
 * a custom RTSP surface, an MJPEG view or a YouTube player. setDevice either shows a static image
 * or picks a driver with getDriver, rebuilds the child view through addCustomLayout when the
 * driver changes, and calls the matching play method, which routes its player callbacks into
 * setStatus. Status text lives in statusSb and is drawn centered over the video by dispatchDraw.
 * An RTSP disconnect posts MESSAGE_RECONNECT, and handleMessage then clears prevUrl and runs
 * setDevice again; detaching cancels that message and stops playback. The edit options write
 * driver, resize, crop and speed attributes back to the device.
 */
package com.norviro.hubitat.ui.views.device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.alexvas.rtsp.widget.RtspSurfaceView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.norviro.hubitat.R;
import com.norviro.hubitat.api.events.HubitatEvents;
import com.norviro.hubitat.api.models.HubitatDevice;
import com.norviro.hubitat.databinding.LayoutDeviceVideoBinding;
import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.ui.dialogs.AppDialog;
import com.norviro.hubitat.ui.dialogs.InputDialog;
import com.norviro.hubitat.ui.views.MjpegVideoView;
import com.norviro.hubitat.ui.views.settings.SettingView;
import com.norviro.hubitat.utils.DialogHelper;
import com.norviro.hubitat.utils.EnumUtils;
import com.norviro.hubitat.utils.EventBusHelper;
import com.norviro.hubitat.utils.ReplaceColorTransformation;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Utils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceVideoView extends DeviceView {
    private static final Logger log = LoggerFactory.getLogger(DeviceVideoView.class);

    /**
     * Attribute key that holds the resize mode as an AspectRatioFrameLayout int constant, not as
     * the enum name or label.
     */
    private static final String VKEY_RESIZE_MODE = "hd-resizeMode";
    /**
     * Message code posted by the RTSP disconnect callback and consumed in handleMessage; it is
     * removed before each post and on detach, so at most one reconnect is pending.
     */
    private static final int MESSAGE_RECONNECT = 1001;
    /**
     * 5 seconds, which is 5000 ms, between an RTSP disconnect and the reconnect attempt.
     */
    private static final long RECONNECT_DELAY_MS = TimeUnit.SECONDS.toMillis(5);

    /** driver currently in use */
    private VideoDriver driver;

    /** custom layout used to display video */
    private View customView;

    /**
     * Inflated once in init; mainLayout hosts customView, and playImage is the play overlay that
     * only the YouTube thumbnail shows.
     */
    private LayoutDeviceVideoBinding customLayout;

    // track current video URL; used to skip if reconnecting to same URL
    private String prevUrl;

    /**
     * Kept so stopVideo can detach the same listener instance from the YouTubePlayerView.
     */
    private AbstractYouTubePlayerListener youtubeListener;

    /**
     * Formats times as hour without padding, minutes and an AM/PM marker in US locale, e.g. "3:05
     * PM".
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);
    /**
     * Backing text for the status overlay; setStatus clears and refills it in place, so
     * dynamicLayout, which was built over it, reflows without being recreated.
     */
    private SpannableStringBuilder statusSb;
    private TextPaint textPaint;
    /**
     * Created lazily on the first draw that has status text, using that canvas width; it is not
     * rebuilt afterwards.
     */
    private DynamicLayout dynamicLayout;

    @Override
    protected void init() {
        super.init();
        hideIcon = true;

        // inflate custom layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToParent is true, so the inflated layout becomes a child of this view straight
        // away.
        customLayout = LayoutDeviceVideoBinding.inflate(inflater, this, true);

        statusSb = new SpannableStringBuilder();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // 22 dp is converted to pixels so the overlay text scales with screen density.
        textPaint.setTextSize(dpToPx(22));
    }

    public DeviceVideoView(@NonNull Context context) {
        super(context);
    }

    public DeviceVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getOrCreateHandler() can return null here, hence the guard; removing the message keeps a
     * queued reconnect from restarting a stream for a view that is gone, and stopVideo clears
     * prevUrl so the next setDevice starts playback again.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
        // remove any message to reconnect
        Handler handler = getOrCreateHandler();
        if (handler != null) {
            handler.removeMessages(MESSAGE_RECONNECT);
        }
        // disconnect when not being used
        stopVideo();
    }

    /**
     * Returning true for a non-fullscreen YouTube tile routes every touch to this view instead of
     * the thumbnail ImageView; all other drivers, and fullscreen YouTube, let children get the
     * touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // handle clicking on video to go into "fullscreen" mode
        if (driver == VideoDriver.VIDEO_TYPE_YOUTUBE && displayMode != DisplayMode.MODE_FULLSCREEN) {
            // intercept ALL clicks for YouTube so we can control the behavior
            return true;
        }
        return false;
    }

    /**
     * stop current video/RTSP stream if active
     */
    private void stopVideo() {
        // Nothing is playing before addCustomLayout has created a view.
        if (customView == null) return;
        log.debug("stopVideo: {}, {}", driver, prevUrl);
        // Each view type needs its own shutdown: the ExoPlayer is released, MJPEG and RTSP are
        // stopped, and the YouTube listener is detached; a thumbnail ImageView needs nothing.
        if (customView instanceof PlayerView) {
            PlayerView view = (PlayerView) customView;
            Player player = view.getPlayer();
            if (player != null) {
                player.release();
            }
        } else if (customView instanceof MjpegVideoView) {
            MjpegVideoView view = (MjpegVideoView) customView;
            view.stopPlayback();
        } else if (customView instanceof RtspSurfaceView) {
            RtspSurfaceView view = (RtspSurfaceView) customView;
            view.stop();
        } else if (customView instanceof YouTubePlayerView) {
            YouTubePlayerView view = (YouTubePlayerView) customView;
            if (youtubeListener != null) {
                view.removeYouTubePlayerListener(youtubeListener);
                youtubeListener = null;
            }
        }
        // Clearing prevUrl makes the next setDevice call start playback instead of treating the
        // URL as already playing.
        prevUrl = null;
    }

    /**
     * remove (if needed) and re-add custom video view depending on selected driver
     */
    protected void addCustomLayout() {
        // The old view is stopped before removal so its stream does not keep running detached from
        // the tile.
        if (customView != null) {
            stopVideo();
            customLayout.mainLayout.removeView(customView);
        }

        Context context = getContext();
        switch (driver) {
            case VIDEO_TYPE_RTSP:
                // RtspSurfaceView is only created on API 23 and up; below that the case falls
                // through to PlayerView, the same fallback used in getDriver, setDevice and
                // addEditOptions.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    customView = new RtspSurfaceView(context);
                    break;
                } // fall through
            case VIDEO_TYPE_EXOPLAYER:
                customView = new PlayerView(context);
                break;
            case VIDEO_TYPE_MJPEG:
                customView = new MjpegVideoView(context);
                break;
            // The view type is fixed by displayMode at the moment the layout is rebuilt: a plain
            // ImageView outside fullscreen, a real player only in fullscreen.
            case VIDEO_TYPE_YOUTUBE:
                // thumbnail when NOT full screen
                if (displayMode != DisplayMode.MODE_FULLSCREEN) {
                    // load Youtube "thumbnail" using ImageView so we have full control of click event
                    customView = new ImageView(context);
                } else {
                    // load Youtube video using YouTubePlayerView
                    customView = new YouTubePlayerView(context);
                }
                break;
            default:
                break;
        }
        // The video view fills mainLayout in both directions.
        customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customLayout.mainLayout.addView(customView);
        // The play overlay starts hidden for every driver; playVideoYoutube turns it back on for
        // the thumbnail.
        customLayout.playImage.setVisibility(View.GONE);
    }

    /** return video driver based on user preference or dynamically based on value of "url" */
    private VideoDriver getDriver() {
        // A user override is stored as the enum constant name, e.g. "VIDEO_TYPE_MJPEG"; valueOf
        // throws on any other string, which is swallowed so the URL-based detection below takes
        // over.
        String driverStr = device.getAttributeStr("hd-videoDriver");
        if (TextUtils.notEmpty(driverStr)) {
            try {
                // if user specified a driver, follow through on this
                VideoDriver vd = VideoDriver.valueOf(driverStr);
                if (vd == VideoDriver.VIDEO_TYPE_RTSP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // RTSP not supported on this version; just use ExoPlayer instead
                    return VideoDriver.VIDEO_TYPE_EXOPLAYER;
                } else {
                    return vd;
                }
            } catch (Exception ignored) {
            }
        }

        // determine driver based on URL
        String url = device.getAttributeStr("url");
        String youtubeID = getYoutubeID(url);
        if (TextUtils.notEmpty(youtubeID)) {
            return VideoDriver.VIDEO_TYPE_YOUTUBE;
        } else if (TextUtils.startsWithAny(url, true, "http")) {
            return VideoDriver.VIDEO_TYPE_MJPEG;
        } else {
            return VideoDriver.VIDEO_TYPE_EXOPLAYER;
        }
    }

    /**
     * Only the stored attribute changes; the driver field picks up the new value on the next
     * setDevice through getDriver, and non-VideoDriver enums are ignored.
     */
    private void setDriver(Enum dTemp) {
        if (dTemp instanceof VideoDriver) {
            log.debug("setDriver: updating driver:{}, from:{}", dTemp, driver);
            VideoDriver newDriver = (VideoDriver) dTemp;
            device.setAttribute("hd-videoDriver", newDriver.name());
        }
    }

    @Override
    public void setDevice(HubitatDevice d) {
        super.setDevice(d);
        // Static image in edit and popup-options modes, or when a custom image URL is set and the
        // tile is not fullscreen; fullscreen always plays video even with a custom image.
        boolean showAsImage = displayMode == DisplayMode.MODE_EDIT || displayMode == DisplayMode.MODE_POPUP_OPTIONS || (TextUtils.notEmpty(customImageUrl) && displayMode != DisplayMode.MODE_FULLSCREEN);
        // setting image on MainView
        layout.deviceImageView.setVisibility(showAsImage ? VISIBLE : INVISIBLE);
        // to prevent the device name from showing under the image view, set the visibility to GONE.
        layout.nameTextView.setVisibility(showAsImage ? VISIBLE : GONE);
        // setting image on customView
        customLayout.getRoot().setVisibility(showAsImage ? GONE : VISIBLE);

        // show as static image
        if (showAsImage) {
            // Uses the custom image if present, otherwise the device type's on or off icon
            // depending on isDeviceOn.
            RequestManager glideRequest = Glide.with(this);
            RequestBuilder<Drawable> iconRequest = null;
            if (TextUtils.notEmpty(customImageUrl)) {
                iconRequest = glideRequest.load(customImageUrl);
            } else {
                iconRequest = glideRequest.load(isDeviceOn ? deviceType.iconOnId : deviceType.iconOffId);
            }
            // An iconColor of 0 means no tint; any other value replaces white pixels with that
            // color.
            if (iconColor != 0) {
                iconRequest = iconRequest.transform(new ReplaceColorTransformation(Color.WHITE, iconColor));
            }
            iconRequest.into(layout.deviceImageView);
            // Clears the overlay so no stale status text is drawn over the image.
            setStatus(null);
            return;
        }

        VideoDriver mode = getDriver();
        // The child view is rebuilt only when the driver changes; prevUrl is cleared so the same
        // URL still starts on the new view.
        if (driver != mode) {
            driver = mode;
            prevUrl = null;
            addCustomLayout();
        }
        // check if URL changed; if same URL then continue playing
        String url = device.getAttributeStr("url");
        // Repeated setDevice calls with the same URL (compared ignoring case) return here and
        // leave the running stream alone.
        if (TextUtils.equalsIgnoreCase(prevUrl, url)) {
            log.debug("connect: same URL:{}, {}", url, this);
            return;
        } else {
            // Recorded before playback starts, so a failing URL is not retried by later setDevice
            // calls until it changes or prevUrl is cleared by stopVideo or a reconnect.
            prevUrl = url;
        }
        switch (driver) {
            case VIDEO_TYPE_RTSP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    playVideoRtsp(url);
                    break;
                }
                // fall through
            case VIDEO_TYPE_EXOPLAYER:
                playVideoExoPlayer(url);
                break;
            case VIDEO_TYPE_MJPEG:
                playVideoMjpeg(url);
                break;
            case VIDEO_TYPE_YOUTUBE:
                playVideoYoutube(url);
                break;
            default:
                break;
        }
    }

    /**
     * Outside fullscreen only a thumbnail is loaded; in fullscreen the player loads the video once
     * it reports ready.
     */
    private void playVideoYoutube(String url) {
        String id = getYoutubeID(url);
        log.debug("playVideoYoutube: {}, id:{}", url, id);
        if (TextUtils.isEmpty(id)) {
            setStatus("invalid URL (not Youtube) " + url);
            return;
        }
        if (customView instanceof ImageView) {
            ImageView thumbImageView = (ImageView) customView;
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // load Youtube thumbnail
            String thumbUrl = "https://img.youtube.com/vi/" + id + "/0.jpg";
            Glide.with(thumbImageView)
                    .load(thumbUrl)
                    .placeholder(R.drawable.icon_play)
                    .into(thumbImageView);
            customLayout.playImage.setVisibility(VISIBLE);
        } else {
            // The cast relies on addCustomLayout having made a YouTubePlayerView whenever the view
            // is not an ImageView.
            YouTubePlayerView youTubePlayerView = (YouTubePlayerView) customView;
            Context context = getContext();
            // Registering the player as a lifecycle observer is only possible when the context is
            // a ComponentActivity; otherwise the player is not tied to the activity lifecycle.
            if (context instanceof ComponentActivity) {
                Lifecycle lifecycle = ((ComponentActivity) context).getLifecycle();
                lifecycle.addObserver(youTubePlayerView);
            }
            youtubeListener = new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    log.debug("onReady: {}", id);
                    // Starts the video from 0 seconds as soon as the player is ready.
                    youTubePlayer.loadVideo(id, 0);
                }

                @Override
                public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                    log.error("onError: {}", error);
                }
            };
            youTubePlayerView.addYouTubePlayerListener(youtubeListener);
        }
    }

    /** get video ID from YouTube URL */
    private static String getYoutubeID(String url) {
        // A null URL yields null, which getDriver and playVideoYoutube treat as "not YouTube".
        if (url == null) return null;

        String pattern = "(youtu.*be.*)\\/(watch\\?v=|embed\\/|v|shorts|)(.*?((?=[&#?])|$))";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        String id = null;
        // find searches anywhere in the URL; with no match the ID stays null.
        if (matcher.find()) {
            try {
                id = matcher.group(3);
            } catch (Exception e) {
                log.error("getVideoId: Exception: {}, {}", e.getMessage(), url);
            }
        }
        return id;
    }

    private void playVideoRtsp(String url) {
        log.debug("playVideoRtsp: {}", url);
        // Only URLs starting with "rtsp" are played by this driver; others just show an error
        // status.
        if (!TextUtils.startsWithAny(url, true, "rtsp")) {
            setStatus("invalid URL (not RTSP) " + url);
            return;
        }
        RtspSurfaceView rtspSurfaceView = (RtspSurfaceView) customView;
        // Splits credentials out of the URL so they can be passed separately and kept out of the
        // status text.
        LoginInfo loginInfo = parseLoginDetails(url);
        if (loginInfo == null) {
            setStatus("invalid URL: " + url);
            return;
        }
        // Maps every RTSP state to overlay text; connected and first-frame clear it.
        RtspSurfaceView.RtspStatusListener statusListener = new RtspSurfaceView.RtspStatusListener() {
            @Override
            public void onRtspStatusConnecting() {
                setStatus("Connecting...");
            }

            @Override
            public void onRtspStatusConnected() {
                setStatus(null);
            }

            @Override
            public void onRtspStatusDisconnected() {
                setStatus("Disconnected");
                // try to reconnect
                Handler handler = getOrCreateHandler(true);
                handler.removeMessages(MESSAGE_RECONNECT);
                if (prevUrl != null) {
                    handler.sendEmptyMessageDelayed(MESSAGE_RECONNECT, RECONNECT_DELAY_MS);
                }
            }

            @Override
            public void onRtspStatusFailedUnauthorized() {
                setStatus("Unauthorized Login");
            }

            @Override
            public void onRtspStatusFailed(String message) {
                setStatus("Failed: " + message);
            }

            @Override
            public void onRtspFirstFrameRendered() {
                setStatus(null);
            }
        };
        rtspSurfaceView.setStatusListener(statusListener);
        rtspSurfaceView.init(loginInfo.uri, loginInfo.username, loginInfo.password, "Hubitat Dashboard");
        rtspSurfaceView.setDebug(false);
        boolean isFullScreen = displayMode == DisplayMode.MODE_FULLSCREEN;
        // loginInfo.uri carries no user info when the URL had credentials, so the shown address
        // has no password.
        setStatus("Connecting to " + loginInfo.uri);
        rtspSurfaceView.start(true, isFullScreen);
    }

    private void playVideoMjpeg(String url) {
        log.debug("playVideoMjpeg: {}", url);
        MjpegVideoView mjpegVideoView = (MjpegVideoView) customView;
        // The stored crop option is translated into MjpegVideoView's own integer modes; a missing
        // or unknown value falls back to CROP_FIT.
        MjpegCropOption cropOption = MjpegCropOption.fromString(device.getAttributeStr("cropOption"));
        switch (cropOption) {
            case CROP_FIT:
                mjpegVideoView.setMode(3);
                break;
            case CROP_STRETCH:
                mjpegVideoView.setMode(4);
                break;
            case CROP_FIT_WIDTH:
                mjpegVideoView.setMode(1);
                break;
            case CROP_FIT_HEIGHT:
                mjpegVideoView.setMode(2);
                break;
        }
        // Refresh rate comes from "displaySpeed", defaulting to 1 when unset.
        mjpegVideoView.setRefreshRate(device.getAttributeInt("displaySpeed", 1));
        mjpegVideoView.setListener(status -> {
            // Any status other than connecting, error or disconnected leaves this null, which
            // clears the overlay.
            String statusErr = null;
            switch (status) {
                case STATUS_CONNECTING:
                    statusErr = getString(R.string.connecting);
                    break;
                case STATUS_ERROR:
                    statusErr = mjpegVideoView.getLastError();
                    break;
                case STATUS_DISCONNECTED:
                    statusErr = getString(R.string.disconnected);
                    break;
            }
            setStatus(statusErr);
        });
        setStatus("Connecting to " + url);
        mjpegVideoView.setUrl(url);
    }

    private void playVideoExoPlayer(String url) {
        log.debug("playVideoExoPlayer: {}", url);
        PlayerView playerView = (PlayerView) customView;
        // Any player already attached to this view is released before a new one replaces it.
        Player oldPlayer = playerView.getPlayer();
        if (oldPlayer != null) {
            oldPlayer.release();
        }
        Context context = getContext();
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        // No playback controls; the buffering spinner shows only while playback is wanted.
        playerView.setUseController(false);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);

        boolean isFullScreen = displayMode == DisplayMode.MODE_FULLSCREEN;
        // Fullscreen always fits the whole frame; tiles use the device's saved resize mode,
        // MODE_ZOOM by default.
        if (isFullScreen) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } else {
            ResizeMode resizeMode = getResizeMode(device);
            playerView.setResizeMode(resizeMode.mode);
        }

        // set the MediaItem
        if (TextUtils.startsWithAny(url, true, "rtsp")) {
            player.setMediaSource(new RtspMediaSource.Factory()
                    .setForceUseRtpTcp(true)  // force RTP over TCP
                    .createMediaSource(MediaItem.fromUri(url)));
        } else {
            player.setMediaItem(MediaItem.fromUri(url));
        }
        // Full volume only in fullscreen; tiles stay muted.
        player.setVolume(isFullScreen ? 1f : 0f);

        player.setPlayWhenReady(true);
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
                log.debug("onRenderedFirstFrame: {}", DeviceVideoView.this);
                // The first rendered frame and the READY state both clear the connecting text.
                setStatus(null);
            }

            @Override
            public void onPlayerError(EventTime eventTime, @NonNull PlaybackException error) {
                String errorStr = error.getErrorCodeName();
                log.error("onPlayerError: error: {}, {}", errorStr, DeviceVideoView.this);
                setStatus("Error playing " + url + " (" + errorStr + ")");
            }

            @Override
            public void onPlaybackStateChanged(EventTime eventTime, int state) {
                log.debug("onPlaybackStateChanged: state:{}, {}", state, DeviceVideoView.this);
                if (state == Player.STATE_READY) {
                    setStatus(null);
                }
            }

            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
                log.debug("{}: onDroppedVideoFrames: {}", DeviceVideoView.this, droppedFrames);
            }
        });
        setStatus("Connecting to " + url);
        // prepare comes last so the analytics listener and media source are in place before any
        // event fires.
        player.prepare();
    }

    @Override
    public String toString() {
        // Driver toString is its description, plus the hash code to tell instances apart in logs,
        // e.g. "MJPEG (1234567)".
        return String.format("%s (%d)", driver, hashCode());
    }

    /**
     * Result of parseLoginDetails: a URI without user info, plus username and password, which are
     * null when the URL has none.
     */
    public static class LoginInfo {
        public Uri uri;
        public String username;
        public String password;
    }

    public static LoginInfo parseLoginDetails(String url) {
        String scheme = null;
        String realUrl = null;
        String userName = null;
        String password = null;
        try {
            Uri uri = Uri.parse(url);

            String userInfo = uri.getUserInfo();
            if (userInfo == null) {
                userName = null;
                password = null;
                realUrl = uri.toString();
            } else {
                // Only "user:password" fills both fields; "user", "user:" or more than one colon
                // leave them null, yet the URL is still rebuilt without the user info.
                String[] parts = userInfo.split(":");
                if (parts.length == 2) {
                    userName = parts[0];
                    password = parts[1];
                }

                scheme = uri.getScheme();

                realUrl = scheme + "://" + uri.getHost();
                // getPort is -1 when no port is given, and then no port is appended.
                if (uri.getPort() >= 0) {
                    realUrl += ":" + uri.getPort();
                }
                String path = uri.getPath();
                if (TextUtils.notEmpty(path)) {
                    // Inserts a slash if the path does not start with one.
                    if (!TextUtils.startsWith(path, "/")) {
                        realUrl += "/";
                    }
                    realUrl += path;
                }
                // The encoded query keeps its escapes; any fragment is not carried into the
                // rebuilt URL.
                String query = uri.getEncodedQuery();
                if (TextUtils.notEmpty(query)) {
                    realUrl += "?" + query;
                }
            }

            // The 554 default is only used in the log line below; the rebuilt URI keeps no port
            // when none was given.
            int port = uri.getPort();
            if (port < 0) {
                port = 554;
            }

            log.debug("parseLoginDetails: url:{}, port:{}, user:{}, pass:{}"
                    , realUrl, port, TextUtils.obfuscate(userName), TextUtils.obfuscate(password));

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.uri = Uri.parse(realUrl);
            loginInfo.username = userName;
            loginInfo.password = password;
            return loginInfo;
        } catch (Exception ex) {
            log.error("parseLoginDetails: Exception: url:{}, {}", url, ex.getMessage());
        }
        return null;
    }

    /**
     * The parent sees every message first; reconnects are ignored once the view is no longer
     * attached.
     */
    @Override
    protected boolean handleMessage(@NonNull Message msg) {
        // let parent handle the message as well
        super.handleMessage(msg);

        if (!ViewCompat.isAttachedToWindow(this)) {
            log.debug("handleMessage: not attached");
            return false;
        }

        switch (msg.what) {
            case MESSAGE_RECONNECT: {
                // reconnect using same URL
                log.debug("handleMessage: reconnecting: {}", this);
                // Clearing prevUrl stops setDevice from skipping the unchanged URL, and the call
                // is posted to the main thread because it rebuilds and restarts views.
                prevUrl = null;
                Utils.runOnMainThread(() -> setDevice(device));
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the URL and driver rows, then rows that depend on the driver; each row closes the edit
     * dialog and reopens it once its own dialog finishes.
     */
    @Override
    public void addEditOptions(AlertDialog dialog, ViewGroup layoutHolder, AppDialog.AppDialogListener dialogListener) {
        Context context = getContext();
        String url = device.getAttributeStr("url");
        // add edit option for URL
        new SettingView().labelId(R.string.url).value(url)
                .iconId(R.drawable.icon_info)
                .listener(() -> {
                    dialog.dismiss();
                    DialogHelper.showVideoDialog(context, device, saved -> DialogHelper.showEditDialog(context, device, dialogListener));
                })
                .add(layoutHolder);

        // Uses the effective driver, so RTSP below API 23 shows as ExoPlayer, and a URL-detected
        // driver is preselected when none is stored.
        VideoDriver currentDriver = getDriver();
        new SettingView().labelId(R.string.video_driver).value(currentDriver.desc)
                .iconId(R.drawable.icon_play)
                .listener(() -> {
                    dialog.dismiss();
                    EnumUtils.showEnumDialog(context, R.string.video_driver, 0, VideoDriver.values(), currentDriver, (Enum selectedDriver) -> {
                        if (selectedDriver != null) {
                            // The selection is stored and a DeviceUpdatedEvent is posted before
                            // the edit dialog reopens.
                            setDriver(selectedDriver);
                            EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                            DialogHelper.showEditDialog(context, device, dialogListener);
                        }
                    });
                })
                .add(layoutHolder);

        // add driver specific settings
        switch (currentDriver) {
            // RTSP on API 23 and up has no extra settings; below that it falls through to the
            // ExoPlayer resize option because it plays with ExoPlayer.
            case VIDEO_TYPE_RTSP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    break;
                }
                // fall through
            case VIDEO_TYPE_EXOPLAYER:
                ResizeMode resizeMode = getResizeMode(device);
                new SettingView().labelId(R.string.crop_options).value(resizeMode.desc)
                        .iconId(R.drawable.icon_size)
                        .listener(() -> EnumUtils.showEnumDialog(context, R.string.crop_options, 0, ResizeMode.values(), resizeMode, (Enum selectedEnum) -> {
                            if (selectedEnum != null) {
                                setResizeMode(device, selectedEnum.toString());
                            }
                        }))
                        .add(layoutHolder);
                break;

            case VIDEO_TYPE_MJPEG:
                // video crop options depending on driver
                MjpegCropOption cropOption = MjpegCropOption.fromString(device.getAttributeStr("cropOption"));
                new SettingView().labelId(R.string.crop_options).valueResId(cropOption.descId)
                        .iconId(R.drawable.icon_size)
                        .listener(() -> {
                            dialog.dismiss();
                            // A DeviceUpdatedEvent is posted only when a crop option was saved;
                            // the edit dialog reopens either way.
                            showMjpegCropOptionsDialog(context, device, saved -> {
                                if (saved) {
                                    EventBusHelper.post(new HubitatEvents.DeviceUpdatedEvent(device));
                                }
                                DialogHelper.showEditDialog(context, device, dialogListener);
                            });
                        })
                        .add(layoutHolder);

                // Defaults to 1 like playVideoMjpeg; the input dialog is given the bounds 0 and
                // 100.
                int refreshRate = device.getAttributeInt("displaySpeed", 1);
                new SettingView().labelId(R.string.display_speed).value(refreshRate)
                        .iconId(R.drawable.icon_speed)
                        .listener(() -> {
                            dialog.dismiss();
                            new InputDialog(context).titleId(R.string.refresh_rate).messageId(R.string.refresh_rate_mjpeg)
                                    .defaultValue(refreshRate)
                                    .inputListener(new InputDialog.NumberInputListener(0, 100) {
                                        @Override
                                        public void onSubmit(String value) {
                                            if (value != null) {
                                                // Stored as the entered text; it is read back with
                                                // getAttributeInt.
                                                device.setAttribute("displaySpeed", value);
                                            }
                                            DialogHelper.showEditDialog(context, device, dialogListener);
                                        }
                                    });
                        })
                        .add(layoutHolder);
                break;
        }
    }

    /**
     * Pairs each AspectRatioFrameLayout resize constant with a label; toString returns the label,
     * and fromString matches on that label.
     */
    public enum ResizeMode {
        MODE_FIT(AspectRatioFrameLayout.RESIZE_MODE_FIT, "Fit"),
        MODE_FILL(AspectRatioFrameLayout.RESIZE_MODE_FILL, "Fill window"),
        MODE_ZOOM(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "Zoom");
        public final int mode;
        public final String desc;

        ResizeMode(int mode, String desc) {
            this.mode = mode;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }

        /**
         * Case-insensitive match on the label, not the constant name: "zoom" gives MODE_ZOOM,
         * while "MODE_FIT" matches nothing and also falls back to MODE_ZOOM.
         */
        public static ResizeMode fromString(String str) {
            for (int i = 0; i < ResizeMode.values().length; i++) {
                ResizeMode mode = ResizeMode.values()[i];
                if (TextUtils.equalsIgnoreCase(mode.toString(), str)) {
                    return mode;
                }
            }
            return MODE_ZOOM;
        }
    }

    /**
     * Reads the saved int; a missing attribute or an int no mode uses both give MODE_ZOOM.
     */
    public static ResizeMode getResizeMode(HubitatDevice d) {
        int defaultVal = ResizeMode.MODE_ZOOM.mode;
        int resizeMode = d.getAttributeInt(VKEY_RESIZE_MODE, defaultVal);

        ResizeMode[] modes = ResizeMode.values();
        for (int i = 0; i < modes.length; i++) {
            if (resizeMode == modes[i].mode) {
                return modes[i];
            }
        }
        return ResizeMode.MODE_ZOOM;
    }

    /**
     * Label text is turned into a mode and stored as its int constant, the form getResizeMode
     * reads.
     */
    public static void setResizeMode(HubitatDevice d, String value) {
        ResizeMode mode = ResizeMode.fromString(value);
        d.setAttribute(VKEY_RESIZE_MODE, mode.mode);
    }

    /**
     * Stored by enum name under "cropOption"; descId is the string resource shown in the settings
     * row.
     */
    public enum MjpegCropOption {
        CROP_FIT(R.string.crop_fit),
        CROP_STRETCH(R.string.crop_stretch),
        CROP_FIT_WIDTH(R.string.fit_width),
        CROP_FIT_HEIGHT(R.string.fit_height);

        public int descId;

        MjpegCropOption(int descId) {
            this.descId = descId;
        }

        /**
         * Case-sensitive match on the constant name; null, empty or unknown text gives CROP_FIT.
         */
        public static MjpegCropOption fromString(String str) {
            if (TextUtils.notEmpty(str)) {
                MjpegCropOption[] cropOptions = MjpegCropOption.values();
                for (int i = 0; i < cropOptions.length; i++) {
                    if (TextUtils.equals(str, cropOptions[i].name())) {
                        return cropOptions[i];
                    }
                }
            }
            return CROP_FIT;
        }
    }

    /**
     * Returns without calling the listener when the context is not valid.
     */
    public static void showMjpegCropOptionsDialog(Context context, HubitatDevice device, AppDialog.AppDialogListener listener) {
        if (!Utils.isContextValid(context)) return;

        EnumUtils.showEnumDialog(context, R.string.crop_options, 0, MjpegCropOption.values(), MjpegCropOption.fromString(device.getAttributeStr("cropOption")), (Enum selectedEnum) -> {
            if (selectedEnum != null) {
                device.setAttribute("cropOption", selectedEnum.name());

                // make sure data is saved BEFORE we broadcast the update
                HubitatManager.getInstance().saveDevice(device);
            }
            // notify dialog listener
            if (listener != null) {
                // The listener receives true only when an option was picked and saved, false when
                // the dialog was cancelled.
                listener.onDialogDismissed(selectedEnum != null);
            }
        });
    }

    /** supported video drivers */
    public enum VideoDriver {
        /**
         * These constant names are what getDriver and setDriver store; desc is the label shown in
         * the settings row and returned by toString.
         */
        VIDEO_TYPE_EXOPLAYER("ExoPlayer (default)"),
        VIDEO_TYPE_MJPEG("MJPEG"),
        VIDEO_TYPE_RTSP("RTSP (custom)"),
        VIDEO_TYPE_YOUTUBE("Youtube");

        String desc;

        VideoDriver(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the status text sits on top of the video.
        super.dispatchDraw(canvas);
        if (statusSb != null && statusSb.length() != 0) {
            if (dynamicLayout == null) {
                dynamicLayout = new DynamicLayout(statusSb, textPaint, canvas.getWidth(),
                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
            }
            canvas.save();
            // Vertically centers the text block, e.g. a 400 px canvas with 60 px of text gives an
            // offset of 200 - 30 = 170; horizontal centering comes from ALIGN_CENTER.
            canvas.translate(0, canvas.getHeight() / 2 - dynamicLayout.getHeight() / 2);
            dynamicLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setStatus(String status) {
        if (log.isTraceEnabled() && status != null) {
            log.trace("setStatus: {}, {}", status, this);
        }
        // Player and stream callbacks can arrive off the main thread, so the text change and
        // invalidate are posted there; null simply clears the overlay.
        Utils.runOnMainThread(() -> {
            statusSb.clear();
            if (status != null) {
                statusSb.append(status);
            }
            invalidate();
        });
    }

}
