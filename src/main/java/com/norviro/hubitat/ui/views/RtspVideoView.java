/*
 * Plays an RTSP video stream on a SurfaceView. A VideoThread opens an SSL socket and runs an
 * RtspClient that calls back into this view. On connect, the view picks a video mime type, puts
 * SPS+PPS at the head of the frame queue, and starts a VideoDecodeThread that renders queued NAL
 * units onto the surface. Playback starts only once both a URL and a ready surface exist, which is
 * why setUrl and surfaceCreated each call startPlayback. Failures set an error status and schedule
 * a reconnect on a private HandlerThread, with delays that grow after each failure; audio is never
 * requested and any samples that arrive are dropped.
 */
package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.alexvas.rtsp.RtspClient;
import com.alexvas.utils.NetUtils;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.video.AudioDecodeThread;
import com.norviro.hubitat.utils.video.FrameQueue;
import com.norviro.hubitat.utils.video.VideoDecodeThread;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtspVideoView extends SurfaceView implements SurfaceHolder.Callback, RtspClient.RtspClientListener {
    private static final Logger log = LoggerFactory.getLogger(RtspVideoView.class);

    private static final int MESSAGE_RECONNECT = 4321;

    private String url;
    private MjpegListener listener;
    private RtspStatus status = RtspStatus.STATUS_DISCONNECTED;
    /**
     * Set by every setStatus call and set back to null by any status other than an error, so it
     * only holds a message right after STATUS_ERROR.
     */
    private String lastError;
    /**
     * Failures since the last URL change; setupReconnect uses it to index the backoff table, and
     * only setUrl resets it to zero.
     */
    private int retryCount;
    /**
     * Bound to handlerThread's looper, so reconnect messages are handled off the UI thread by
     * handleMessage.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    // SURFACE
    private boolean isSurfaceReady;
    private Surface surface = null;
    private VideoThread thread;

    // VIDEO
    private FrameQueue videoFrameQueue = new FrameQueue();
    private VideoDecodeThread videoDecodeThread = null;
    private FrameQueue audioFrameQueue = new FrameQueue();
    private AudioDecodeThread audioDecodeThread = null;
    /**
     * Passed to RtspClient as its stop flag. True means no session should run, and onRtspConnected
     * checks it before creating a decoder, so a connect that arrives after stopPlayback starts
     * nothing.
     */
    private AtomicBoolean rtspStopped = new AtomicBoolean(true);
    /**
     * Used until surfaceChanged reports the real size; each VideoDecodeThread is built with these
     * values.
     */
    private int surfaceWidth = 1920;
    private int surfaceHeight = 1080;
    /**
     * Stays empty until onRtspConnected recognises a codec, and is not cleared between
     * connections.
     */
    private String videoMimeType = "";
    private String audioMimeType = "";
    private int audioSampleRate = 0;
    private int audioChannelCount = 0;

    public void setListener(final MjpegListener listener) {
        this.listener = listener;
    }

    public String getLastError() {
        return lastError;
    }

    public RtspVideoView(Context context) {
        super(context);
        init();
    }

    public RtspVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from setUrl, surfaceCreated and reconnects in any order; the early returns make the
     * calls that come before both conditions hold do nothing.
     */
    public void startPlayback() {
        if (url == null || !isSurfaceReady) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setStatus(RtspStatus.STATUS_ERROR, "RTSP Requires API 21+ (Lollipop)");
            return;
        }

        // Prevents a second connection thread for the same view while one is still flagged
        // running.
        if (thread != null && thread.isRunning()) {
            // already running
            return;
        }
        log.trace("startPlayback: url:{}, instance:{}", safeUrl(url), this);
        thread = new VideoThread(getHolder());
        thread.setRunning(true);
        // Cleared before start so the new client does not read the stop left by the previous
        // session.
        rtspStopped.set(false);
        thread.start();
    }

    /**
     * Locks the same monitor as the decoder start in onRtspConnected, so a decoder cannot be
     * created between clearing it here and setting rtspStopped.
     */
    public synchronized void stopPlayback() {
        if (videoDecodeThread != null) {
            videoDecodeThread.interrupt();
        }
        videoDecodeThread = null;

        if (audioDecodeThread != null) {
            audioDecodeThread.interrupt();
        }
        audioDecodeThread = null;

        if (thread != null) {
            log.trace("stopPlayback: url:{}, instance:{}", safeUrl(url), this);
            thread.setRunning(false);
            // Setting the shared flag is what tells the blocking RtspClient.execute in VideoThread
            // to end.
            rtspStopped.set(true);
            thread.interrupt();
            thread = null;
        }

        // remove any pending messages
        if (handler != null) {
            // Drops any scheduled retry so an explicit stop is not undone by a later reconnect.
            handler.removeMessages(MESSAGE_RECONNECT);
        }
    }

    /**
     * Starts the handler thread before surface callbacks are registered, so a failure reported
     * during the first connect already has a handler to post to.
     */
    private void init() {
        startHandlerThread();

        // register for surface callbacks
        getHolder().addCallback(this);
        // get current surface instance
        surface = getHolder().getSurface();
        setFocusable(true);
    }

    private void startHandlerThread() {
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this::handleMessage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow quits and nulls the thread, so reattaching builds a fresh thread
        // and handler.
        if (handlerThread == null) {
            startHandlerThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Must be set before startPlayback, which returns early while the surface is not ready.
        isSurfaceReady = true;
        startPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // if video decode has already started, update surface
        surface = holder.getSurface();
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // A decoder is tied to the surface and size it was built with, so a running one is
        // replaced rather than updated.
        if (videoDecodeThread != null) {
            videoDecodeThread.interrupt();
            videoDecodeThread = new VideoDecodeThread(surface, videoMimeType, width, height, videoFrameQueue);
            videoDecodeThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
        // stop video decode
        if (videoDecodeThread != null) {
            videoDecodeThread.interrupt();
            videoDecodeThread = null;
        }
        // stopPlayback also nulls the decoder; the block above runs first, while the flag is
        // already false.
        stopPlayback();
    }

    @Override
    public void onRtspConnecting() {
        log.debug("onRtspConnecting: ");
        setStatus(RtspStatus.STATUS_CONNECTING, null);
    }

    @Override
    public void onRtspConnected(RtspClient.SdpInfo sdpInfo) {
        log.debug("onRtspConnected: ");
        setStatus(RtspStatus.STATUS_CONNECTED, null);
        // Runs on the client's thread once the SDP has been parsed; only the video track leads to
        // decoding.
        if (sdpInfo.videoTrack != null) {
            videoFrameQueue.clear();
            switch (sdpInfo.videoTrack.videoCodec) {
                case 0: // H.264
                    videoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
                    break;
                case 1: // H.265
                    videoMimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    break;
            }

            byte[] SPS = sdpInfo.videoTrack.sps;
            byte[] PPS = sdpInfo.videoTrack.pps;
            if (SPS != null && PPS != null) {
                // SPS and PPS are joined into one frame with timestamp 0; for example, a 20-byte
                // SPS and a 4-byte PPS give a 24-byte frame holding the PPS at offset 20.
                byte[] data = new byte[SPS.length + PPS.length];
                System.arraycopy(SPS, 0, data, 0, SPS.length);
                System.arraycopy(PPS, 0, data, SPS.length, PPS.length);
                try {
                    // initialize video decoder with SPS and PPS frames
                    videoFrameQueue.push(new FrameQueue.Frame(data, 0, data.length, 0));
                } catch (InterruptedException e) {
                    log.error("onRtspConnected: {}", e.getMessage());
                }
            } else {
                log.debug("onRtspConnected: RTSP SPS and PPS NAL units missed in SDP");
            }
        }

        if (sdpInfo.audioTrack != null) {
            // Stale samples from an earlier session are dropped even though nothing reads this
            // queue here.
            audioFrameQueue.clear();

            switch (sdpInfo.audioTrack.audioCodec) {
                case 0: // AAC
                    audioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
                    break;
            }

            audioSampleRate = sdpInfo.audioTrack.sampleRateHz;
            audioChannelCount = sdpInfo.audioTrack.channels;
        }

        if (TextUtils.notEmpty(videoMimeType)) {
            // video stream is defined, start decoder thread
            log.debug("onRtspConnected: Starting video decoder with mime type {}", videoMimeType);
            synchronized (RtspVideoView.this) {
                // Skips the decoder if stopPlayback ran while the connection was being set up.
                if (!rtspStopped.get()) {
                    videoDecodeThread = new VideoDecodeThread(surface, videoMimeType, surfaceWidth, surfaceHeight, videoFrameQueue);
                    videoDecodeThread.start();
                }
            }
        }

        if (TextUtils.notEmpty(audioMimeType)) {
            // audio stream is defined, but audio decoding isn't supported
        }
    }

    @Override
    public void onRtspVideoNalUnitReceived(byte[] data, int offset, int length, long timestamp) {
        try {
            // Each NAL unit is queued unchanged for VideoDecodeThread; if the push is interrupted,
            // that unit is logged and lost.
            videoFrameQueue.push(new FrameQueue.Frame(data, offset, length, timestamp));
        } catch (InterruptedException e) {
            log.error("onRtspVideoNalUnitReceived: {}", e.getMessage());
        }

    }

    @Override
    public void onRtspAudioSampleReceived(byte[] data, int offset, int length, long timestamp) {
        log.debug("onRtspAudioSampleReceived: ");
        // don't support audio
    }

    @Override
    public void onRtspDisconnected() {
        // Unlike onRtspFailed, a normal disconnect schedules no reconnect.
        log.debug("onRtspDisconnected: {}", safeUrl(url));
        setStatus(RtspStatus.STATUS_DISCONNECTED, null);
        rtspStopped.set(true);
    }

    @Override
    public void onRtspFailedUnauthorized() {
        log.error("onRtspFailedUnauthorized: ");
        setStatus(RtspStatus.STATUS_ERROR, "Unauthorized (check username/password)");
        rtspStopped.set(true);
    }

    @Override
    public void onRtspFailed(String message) {
        log.error("onRtspFailed: {}, {}", message, safeUrl(url));
        setStatus(RtspStatus.STATUS_ERROR, message);
        rtspStopped.set(true);

        setupReconnect();
    }

    /**
     * Backoff delays in seconds; the last entry repeats for every later failure.
     */
    private final long[] RETRY_SECS_ARR = {5, 10, 20, 30, 60};

    private void setupReconnect() {
        retryCount++;
        // Example: the first failure gives retryCount 1 and a 5 s delay, the third gives 20 s, and
        // the sixth or any later one gives 60 s.
        int index = retryCount - 1;
        // get current backoff
        if (index < 0) index = 0;
        else if (index >= RETRY_SECS_ARR.length) index = RETRY_SECS_ARR.length - 1;
        long retryMs = RETRY_SECS_ARR[index] * 1000L;
        log.debug("setupReconnect: retry:{}, ms:{}", retryCount, retryMs);
        handler.sendEmptyMessageDelayed(MESSAGE_RECONNECT, retryMs);
    }

    /**
     * MESSAGE_RECONNECT is the only message posted, so no type check is made; stopping first
     * clears the old thread so that startPlayback's running check lets a new one start.
     */
    private boolean handleMessage(Message msg) {
        log.debug("handleMessage: RECONNECT attempt:{}", retryCount);
        stopPlayback();
        startPlayback();
        return true;
    }

    @NonNull
    @Override
    public String toString() {
        // Short hex identity used as "instance" in the trace logs to tell views apart.
        return Integer.toHexString(this.hashCode());
    }

    public interface MjpegListener {
        void onStatusChanged(RtspStatus status);
    }

    public enum RtspStatus {
        STATUS_DISCONNECTED,
        STATUS_CONNECTING,
        STATUS_CONNECTED,
        STATUS_ERROR
    }

    public void setUrl(String url) {
        // Passing the same URL again leaves a running stream untouched; a new URL restarts the
        // backoff from its first delay.
        if (TextUtils.equals(this.url, url)) return;
        log.debug("setUrl: {}", safeUrl(url));
        this.url = url;
        retryCount = 0;
        stopPlayback();
        startPlayback();
    }

    private void setStatus(RtspStatus status, String errorMsg) {
        this.status = status;
        lastError = errorMsg;
        if (listener != null) {
            // The listener runs on whichever thread called setStatus, including VideoThread and
            // the client's callbacks, so listener code that touches views has to move the work to
            // the UI thread.
            listener.onStatusChanged(status);
        }
    }

    /**
     * url without user info (credentials), for logging
     */
    private static String safeUrl(String url) {
        if (url == null) return null;
        String userInfo = Uri.parse(url).getEncodedUserInfo();
        if (userInfo == null) return url;
        return url.replace(userInfo + "@", "");
    }

    // CLASSES

    public class VideoThread extends Thread {
        /**
         * Guards isRunning, which is read by startPlayback on one thread and cleared by
         * stopPlayback on another.
         */
        private final Object mRunningLock = new Object();
        private final SurfaceHolder holder;
        private boolean isRunning;

        public VideoThread(SurfaceHolder holder) {
            this.holder = holder;
            setRunning(true);
        }

        public boolean isRunning() {
            synchronized (mRunningLock) {
                return this.isRunning;
            }
        }

        public void setRunning(boolean isRunning) {
            synchronized (mRunningLock) {
                this.isRunning = isRunning;
            }
        }


        @Override
        public void run() {
            // Runs the whole session on this thread: it parses credentials, connects, and blocks
            // in execute until the stop flag or the server ends the session.
            setStatus(RtspStatus.STATUS_CONNECTING, null);
            SSLSocket socket = null;
            try {
                String username = null;
                String password = null;
                Uri uri = Uri.parse(url);
                String rtspUrl;
                String userInfo = uri.getUserInfo();
                if (userInfo != null) {
                    // Credentials are used only when the split gives exactly two parts; a password
                    // containing ':' leaves both username and password null.
                    String[] uis = userInfo.split(":");
                    if (uis.length == 2) {
                        username = uis[0];
                        password = uis[1];
                    }
                    // remove user info from URL
                    rtspUrl = uri.getScheme() + "://" + uri.getHost();
                    String path = uri.getPath();
                    if (TextUtils.notEmpty(path)) {
                        if (!TextUtils.startsWith(path, "/")) {
                            rtspUrl += "/";
                        }
                        rtspUrl += path;
                    }
                } else {
                    rtspUrl = uri.toString();
                }

                int port = uri.getPort();
                // getPort returns -1 when the URL has no port.
                if (port < 0) {
                    // default port
                    port = 554;
                }
                log.debug("setupVideoView: url:{}, port:{}, user:{}, pass:{}", rtspUrl, port, TextUtils.obfuscate(username), TextUtils.obfuscate(password));

                // Open RTSP socket
                socket = NetUtils.createSslSocketAndConnect(uri.getHost(), port, 10_000);

                RtspClient rtspClient = new RtspClient.Builder(socket, rtspUrl, rtspStopped, RtspVideoView.this)
                        .requestVideo(true)
                        .requestAudio(false)
                        .withDebug(false)
                        .withUserAgent("RTSP client")
                        .withCredentials(username, password)
                        .build();
                // Blocks this thread until the session ends. The socket is closed after a
                // normal return or an exception.
                rtspClient.execute();
                log.debug("setupVideoView: DONE: {}", safeUrl(url));
                NetUtils.closeSocket(socket);
            } catch (Exception e) {
                log.error("setupVideoView: Exception: {}", e.getMessage());
                // Failures while connecting or streaming take the same backoff path as
                // onRtspFailed, so both raise retryCount.
                NetUtils.closeSocket(socket);
                setStatus(RtspStatus.STATUS_ERROR, e.getMessage());
                setupReconnect();
            }
        }
    }
}
