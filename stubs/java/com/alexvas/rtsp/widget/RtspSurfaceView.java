package com.alexvas.rtsp.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the unserved library rtsp-client-android (com.alexvas): a surface that plays an
 * RTSP stream, with only the members this app calls. This build has no RTSP protocol: start()
 * reports connecting, tries a plain TCP connection to the URL's host and port (554 by default),
 * and then reports failure on the main thread: the connection error, or that RTSP is not
 * supported. Nothing is ever drawn.
 */
public class RtspSurfaceView extends SurfaceView {
    private static final Logger log = LoggerFactory.getLogger(RtspSurfaceView.class);

    private static final int CONNECT_TIMEOUT_MS = 10_000;

    public interface RtspStatusListener {
        void onRtspStatusConnecting();

        void onRtspStatusConnected();

        void onRtspStatusDisconnected();

        void onRtspStatusFailedUnauthorized();

        void onRtspStatusFailed(String message);

        void onRtspFirstFrameRendered();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RtspStatusListener statusListener;
    private Uri uri;
    private Thread thread;

    public RtspSurfaceView(Context context) {
        super(context);
    }

    public RtspSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusListener(RtspStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void init(Uri uri, String username, String password, String userAgent) {
        this.uri = uri;
    }

    public void setDebug(boolean debug) {
    }

    public void start(boolean requestVideo, boolean requestAudio) {
        stop();
        final Uri target = uri;
        thread = new Thread(() -> {
            report(() -> statusListener.onRtspStatusConnecting());
            String message = "RTSP is not supported in this build";
            int port = target.getPort() < 0 ? 554 : target.getPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(target.getHost(), port), CONNECT_TIMEOUT_MS);
            } catch (IOException | IllegalArgumentException e) {
                message = e.getMessage();
            }
            log.debug("start: {}:{}: {}", target.getHost(), port, message);
            final String failure = message;
            report(() -> statusListener.onRtspStatusFailed(failure));
        }, "RtspSurfaceView");
        thread.start();
    }

    /**
     * Stops reporting to the listener.
     */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Runs the callback on the main thread unless the view was stopped or restarted since.
     */
    private void report(Runnable callback) {
        final Thread caller = Thread.currentThread();
        mainHandler.post(() -> {
            if (caller == thread && statusListener != null) callback.run();
        });
    }
}
