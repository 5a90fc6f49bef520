package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norviro.hubitat.utils.DashboardConfig;
import com.norviro.hubitat.utils.MjpegInputStream;
import com.norviro.hubitat.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MjpegVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final Logger log = LoggerFactory.getLogger(MjpegVideoView.class);

    /**
     * Display the image at its native resolution
     */
    public static final int MODE_ORIGINAL = 0;
    /**
     * Fit the image to the width of the display area (scale height by same amount)
     */
    public static final int MODE_FIT_WIDTH = 1;
    /**
     * Fit the image to the height of the display area (scale width by same amount)
     */
    public static final int MODE_FIT_HEIGHT = 2;
    /**
     * Fit the image to the BEST_FIT of the display area (scale width and height by same amount)
     */
    public static final int MODE_BEST_FIT = 3;
    /**
     * Stretch the image to fill the dimensions of the display area
     */
    public static final int MODE_STRETCH = 4;

    /**
     * milliseconds to delay between re-connecting to server
     */
    public static final int RECONNECT_DELAY_MS = 5 * 1000;

    private MjpegViewThread thread;
    private String url;
    private boolean isSurfaceReady;
    private int dispWidth;
    private int dispHeight;
    private int displayMode = MODE_FIT_WIDTH;
    private MjpegStatus status = MjpegStatus.STATUS_DISCONNECTED;
    private DashboardConfig config;
    /**
     * should only display 1 frame every X frames sent by camera
     */
    private int refreshRate;
    private MjpegListener listener;
    private String lastError;

    public interface MjpegListener {
        void onStatusChanged(MjpegStatus status);
    }

    public enum MjpegStatus {
        STATUS_DISCONNECTED,
        STATUS_CONNECTING,
        STATUS_CONNECTED,
        STATUS_ERROR,
    }

    public class MjpegViewThread extends Thread {
        private final SurfaceHolder holder;
        // thread can be paused and un-paused
        private boolean isRunning;
        // guards access to isRunning
        private final Object lock = new Object();

        // for drawing image
        private final Path path = new Path();
        private final RectF rectF = new RectF();
        private final Paint paint = new Paint();
        private final Rect dstRect = new Rect();
        private int drawX;
        private int drawY;

        public MjpegViewThread(SurfaceHolder surfaceHolder) {
            holder = surfaceHolder;
            setRunning(true);
        }

        public boolean isRunning() {
            synchronized (lock) {
                return isRunning;
            }
        }

        /**
         * Called from the UI thread and read by the playback thread, hence the lock.
         */
        public void setRunning(boolean isRunning) {
            // allow thread to be paused by setting "isRunning=false"
            synchronized (lock) {
                this.isRunning = isRunning;
            }
        }

        public void setSurfaceSize(int w, int h) {
            dispWidth = w;
            dispHeight = h;
        }

        @Override
        public void run() {
            // media output stream. null == not connected
            MjpegInputStream mis = null;

            // number of frames to skip between refresh
            int frameCount = 0;
            // set to true after an image was successfully rendered
            boolean hasImage = false;

            // run as long as thread is running
            while (isRunning()) {
                if (status == MjpegStatus.STATUS_DISCONNECTED || status == MjpegStatus.STATUS_ERROR) {
                    // attempt to connect to camera
                    setStatus(MjpegStatus.STATUS_CONNECTING, null);
                }

                // The url field is read again on each connect attempt. A new URL from setUrl
                // stops this thread and starts another, which connects to it.
                if (mis != null) {
                    try {
                        mis.close();
                    } catch (Exception ignored) {
                    }
                }
                mis = MjpegInputStream.create(url);
                if (mis != null) {
                    int errorCount = 0;
                    // connected:
                    setStatus(MjpegStatus.STATUS_CONNECTED, null);
                    // main read loop:
                    while (isRunning()) {
                        try {
                            // A frame is drawn only on the first read or when frameCount has
                            // reached refreshRate. With refreshRate 3, frameCount runs 0,1,2,3:
                            // the read at 3 draws and the next three skip, so one frame in every
                            // four is shown. With refreshRate 0, every frame is drawn.
                            boolean skipFirst = hasImage && refreshRate > 0 && frameCount != refreshRate;
                            Bitmap bm = mis.readImage(skipFirst);
                            if (isRunning()) {
                                if (bm != null) {
                                    // image received: draw/update image
                                    drawImage(bm);
                                    hasImage = true;
                                    errorCount = 0;
                                } else {
                                    // no image: either we're skipping or we had an error
                                    if (!skipFirst) {
                                        // only stop on error if we're not skipping
                                        errorCount++;
                                        // Five reads in a row without an image, not counting
                                        // skipped reads, end this connection. Any drawn frame
                                        // resets the count.
                                        if (errorCount >= 5) {
                                            // too many errors: try re-connecting
                                            setStatus(MjpegStatus.STATUS_DISCONNECTED, "error reading image");
                                            break;
                                        }
                                    }
                                }
                            }

                            if (refreshRate > 0) {
                                if (frameCount >= refreshRate) {
                                    frameCount = 0;
                                } else {
                                    frameCount++;
                                }
                            }
                        } catch (final Exception e) {
                            // ignore most errors (for now)
                            log.error("MjpegDownloader: Exception:", e);
                            // disconnect and re-connect
                            break;
                        } catch (final OutOfMemoryError e) {
                            log.error("MjpegDownloader: OutOfMemoryError:", e);
                            setStatus(MjpegStatus.STATUS_ERROR, "OutOfMemoryError");
                            break;
                        }
                    }
                } else {
                    // media stream is not available
                    setStatus(MjpegStatus.STATUS_ERROR, "Error opening " + url);
                }

                // Only STATUS_ERROR waits RECONNECT_DELAY_MS before the next attempt. A break
                // after five failed reads (STATUS_DISCONNECTED) or after an exception reconnects
                // at once.
                if (status == MjpegStatus.STATUS_ERROR) {
                    // stream is in error: wait X seconds before trying again (allow params to change)
                    try {
                        if (mis != null) {
                            mis.close();
                        }
                        Thread.sleep(RECONNECT_DELAY_MS);
                    } catch (Exception ignored) {
                    }
                }

            }
            if (mis != null) {
                try {
                    mis.close();
                } catch (Exception ignored) {
                }
            }
        }

        private void drawImage(Bitmap bm) {
            // Returns null when the surface is not available; the frame is then dropped.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) return;

            // paint background color
            if (config != null) {
                // Clears the previous frame so letterbox areas show no stale pixels. Without a
                // config, old pixels remain outside the bitmap.
                canvas.drawColor(config.getGridColor());
            }

            destRect(bm.getWidth(), bm.getHeight());
            if (displayMode == MODE_ORIGINAL) {
                canvas.drawBitmap(bm, drawX, drawY, paint);
            } else {
                canvas.drawBitmap(bm, null, dstRect, paint);
            }
            holder.unlockCanvasAndPost(canvas);
        }

        private void destRect(int bmw, int bmh) {
            switch (displayMode) {
                case MODE_ORIGINAL:
                    // The offset goes negative when the bitmap is larger than the surface, so it
                    // is cropped equally on both sides.
                    drawX = (dispWidth - bmw) / 2;
                    drawY = (dispHeight - bmh) / 2;
                    // Returns early: this mode draws at drawX/drawY and leaves dstRect untouched.
                    // An unknown mode keeps whatever dstRect last held.
                    return;
                case MODE_STRETCH:
                    dstRect.set(0, 0, dispWidth, dispHeight);
                    break;
                case MODE_FIT_HEIGHT:
                    int scaledBmWidth = (int) (((float) bmw / (float) bmh) * dispHeight);
                    drawY = 0;
                    drawX = (dispWidth - scaledBmWidth) / 2;
                    dstRect.set(drawX, drawY, drawX + scaledBmWidth, drawY + dispHeight);
                    break;
                case MODE_FIT_WIDTH:
                    // Example: a 640x480 bitmap on a 1080x1920 surface gives a height of 810 and
                    // drawY (1920-810)/2 = 555.
                    int scaledBmHeight = (int) (((float) bmh / (float) bmw) * dispWidth);
                    drawX = 0;
                    drawY = (dispHeight - scaledBmHeight) / 2;
                    dstRect.set(drawX, drawY, drawX + dispWidth, drawY + scaledBmHeight);
                    break;
                case MODE_BEST_FIT:
                    // calc real aspect ratio of bitmap
                    float bmAspectRatio = (float) bmw / bmh;
                    // assume width fits everything: calc height we should see
                    int calcWidth = dispWidth;
                    // Example: a 640x480 bitmap (ratio 1.33) on a 1000x600 surface gives height
                    // 750. That does not fit, so the size becomes 800x600, placed at left 100, top
                    // 0.
                    int calcHeight = (int) (dispWidth / bmAspectRatio);
                    // now re-calc assuming height fits everything: calc width we should see
                    if (calcHeight > dispHeight) {
                        calcHeight = dispHeight;
                        calcWidth = (int) (dispHeight * bmAspectRatio);
                    }
                    // now center
                    int left = (dispWidth / 2) - (calcWidth / 2);
                    int top = (dispHeight / 2) - (calcHeight / 2);
                    dstRect.set(left, top, left + calcWidth, top + calcHeight);
                    break;
                default:
                    break;
            }
        }

    }

    public MjpegVideoView(Context context) {
        super(context);
        init();
    }


    public MjpegVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        setFocusable(true);
        // These are normally 0 at construction. The real size arrives through surfaceChanged.
        dispWidth = getWidth();
        dispHeight = getHeight();
    }

    /**
     * surface has been created and is ready: start displaying
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        startPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
        dispWidth = w;
        dispHeight = h;
        MjpegViewThread currentThread = thread;
        if (currentThread != null) {
            currentThread.setSurfaceSize(w, h);
        }
    }

    /**
     * surface has been destroyed: stop displaying
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
        stopPlayback();
    }

    /**
     * Surface is created and URL is set; start playback
     */
    public void startPlayback() {
        // Needs both a URL and a ready surface. The thread == null check keeps a second playback
        // thread from starting.
        if (url != null && isSurfaceReady && thread == null) {
            log.trace("startPlayback: url:{}, instance:{}", url, this);
            thread = new MjpegViewThread(getHolder());
            thread.setRunning(true);
            thread.start();
        }
    }

    public void stopPlayback() {
        if (thread != null) {
            log.trace("stopPlayback: url:{}, instance:{}", url, this);
            // This only signals the thread. It exits after its current read returns and then
            // closes the stream.
            thread.setRunning(false);
            thread = null;
        }
    }

    @Override
    public String toString() {
        return Integer.toHexString(hashCode());
    }

    public void setUrl(String newStreamUrl) {
        // ignore if no change in url
        if (TextUtils.equals(this.url, newStreamUrl)) return;
        this.url = newStreamUrl;
        // a stream that is playing is stopped, so that the new URL plays in its place
        stopPlayback();
        startPlayback();
    }

    public void setMode(int mode) {
        displayMode = mode;
    }

    /**
     * save status: callback when status changed
     */
    private void setStatus(MjpegStatus newStatus, String errorMessage) {
        status = newStatus;
        lastError = errorMessage;
        MjpegListener currentListener = listener;
        if (currentListener != null) currentListener.onStatusChanged(newStatus);
    }

    public void setConfig(DashboardConfig config) {
        this.config = config;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public void setListener(MjpegListener listener) {
        this.listener = listener;
    }

    public String getLastError() {
        return lastError;
    }
}
