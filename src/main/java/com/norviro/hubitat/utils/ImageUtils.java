/*
 * Image helpers with no shared state. They check file names by extension and swap one opaque
 * colour in a bitmap. They load a URL in the background into an ImageView, and zoom a PhotoView so
 * the image fills the view. They also render HTML in an offscreen WebView and pass the result to
 * an ImageListener after a fixed delay. The AsyncTask and WebView calls must start on the main
 * thread.
 */
package com.norviro.hubitat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {
    private static final Logger log = LoggerFactory.getLogger(ImageUtils.class);

    /**
     * Determine if an image filename is an image
     *
     * @param filename filename
     * @return true if filename is an image
     */
    public static boolean isImage(String filename) {
        // Matches by suffix through TextUtils.endsWith against jpg, bmp and png.
        return TextUtils.endsWith(filename, "jpg", "bmp", "png");
    }

    /**
     * Determine if an image is a non-transparent image
     *
     * @param filename filename
     * @return true if filename is a non-transparent image
     */
    public static boolean isNonTransparentImage(String filename) {
        // Same check without png, leaving only formats that carry no alpha channel.
        return TextUtils.endsWith(filename, "jpg", "bmp");
    }

    /**
     * Copies every pixel into an array, rewrites the ones whose RGB equals currentColor, and
     * writes the array into a new bitmap of the same size and config; the source bitmap is only
     * read.
     */
    public static Bitmap replaceColor(Bitmap sourceImage, int currentColor, int newColor) {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();

        // One int per pixel, so a 1000x1000 image needs a 4 MB array on top of both bitmaps.
        int[] pixels = new int[width * height];
        sourceImage.getPixels(pixels, 0, width, 0, 0, width, height);

        // do the actual color replacement
        Bitmap bitmap = Bitmap.createBitmap(width, height, sourceImage.getConfig());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int alpha = Color.alpha(pixel);
                // Setting the alpha byte to 0xff makes the match ignore transparency, so
                // currentColor must be given fully opaque. Example: 0x80FF0000 becomes 0xFFFF0000
                // and matches opaque red.
                int rgb = pixel | 0xff000000;
                if (rgb == currentColor) {
                    // Only newColor's RGB is used and the pixel's own alpha is kept, so the 0x80
                    // pixel above keeps half transparency in its new colour.
                    rgb = Color.argb(alpha, (int) Color.red(newColor), (int) Color.green(newColor), (int) Color.blue(newColor));
                    pixels[y * width + x] = rgb;
                }
            }
        }
        // Pixels that did not match are copied unchanged.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static void loadImage(ImageView imageView, final String imageUrl) {
        // The weak reference lets the view be collected if its screen goes away during the
        // download; onPostExecute then finds null and skips it.
        final WeakReference<ImageView> imageReference = new WeakReference<>(imageView);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                log.debug("doInBackground: loading: {}", imageUrl);
                try {
                    URLConnection connection = new URL(imageUrl).openConnection();
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream inputStream = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a network error, is logged and yields
                    // null. onPostExecute still passes that null to setImageBitmap, which clears
                    // the view.
                    log.error("loadImage: Exception: {}, {}", imageUrl, e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                ImageView imageView = imageReference.get();
                log.debug("loadImage:onPostExecute: loaded image: {}, {}", imageUrl, result);
                if (imageView != null) imageView.setImageBitmap(result);
            }
        }.execute();

    }

    /**
     * Zooms so the shown image fills the view on its short side, then clamps the zoom to the
     * PhotoView's own limits.
     */
    public static void scalePhotoView(PhotoView imageView) {
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        RectF rect = imageView.getDisplayRect();
        // A null display rect means there is nothing to measure, so the zoom is left alone.
        if (rect == null) return;

        float imageWidth = rect.width();
        float imageHeight = rect.height();

        // set min scale based on size
        float scale = 1;
        //If view is taller than image
        if (viewHeight > imageHeight) {
            //Set height scale to fit exact height
            scale = viewHeight / imageHeight;
        } else if (viewWidth > imageWidth) {
            //Set width scale to fit exact width
            scale = viewWidth / imageWidth;
        }

        // Example: view 1000x2000 and image shown at 1000x500 give height scale 4. With a maximum
        // scale of 3, the clamp lowers it to 3.
        float prevScale = imageView.getScale();
        // clamp scale between min-max
        scale = Math.min(Math.max(scale, imageView.getMinimumScale()), imageView.getMaximumScale());
        // setScale is called only when the value changes, so repeated calls with the same sizes
        // leave the current zoom alone.
        if (scale != prevScale) {
            log.trace("scalePhotoView: image:{}/{}, display:{}/{}, scale:{}/{}",
                    imageWidth, imageHeight, viewWidth, viewHeight, scale, prevScale);
            imageView.setScale(scale);
        }
    }

    public interface ImageListener {
        void onComplete(Bitmap imageBitmap);
    }

    /**
     * Renders HTML into a square bitmap of 600 dp. The WebView is never attached to a window, so
     * it is measured, laid out and drawn by hand once the page has loaded.
     */
    public static void htmlToBitmap(Context context, String html, ImageListener listener) {
        WebView webview = new WebView(context);
        webview.setVerticalScrollBarEnabled(false);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // A fixed page is loaded first as base64 data; the load at the end replaces it with the
        // caller's html.
        String summary = "<!DOCTYPE html><html><body>Hello World in HTML!</body></html>";
        webview.loadData(Base64.encodeToString(summary.getBytes(), Base64.DEFAULT), "text/html", "base64");
        webview.setDrawingCacheEnabled(true);
        webview.buildDrawingCache();
        webview.getSettings().setJavaScriptEnabled(true);

        // image size in pixels
        final int imageSize = (int) UiUtils.dpToPx(context, 600);
        webview.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                log.debug("htmlToBitmap: READY: {}", html);
                // onPageFinished can fire before the content is laid out, so drawing waits 1000
                // ms.
                webview.postDelayed(() -> {
                    // NOTE: wait a second to let the web page finish its layout
                    webview.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
                    // The layout is fixed to the square, so content beyond imageSize on either
                    // axis is cut off.
                    webview.layout(0, 0, imageSize, imageSize);
                    webview.setDrawingCacheEnabled(true);
                    webview.buildDrawingCache();
                    Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    int iHeight = bitmap.getHeight();
                    canvas.drawBitmap(bitmap, 0, iHeight, paint);
                    webview.draw(canvas);
                    log.debug("htmlToBitmap: IMAGE: {}", bitmap);
                    // postDelayed runs on the main thread, so the listener is called there. The
                    // WebView is destroyed right after and is not used again.
                    listener.onComplete(bitmap);
                    webview.destroy();
                }, 1000);
            }

        });

        log.debug("htmlToBitmap: START: {}", html);
        // A null base URL means the page has no origin to resolve relative links against.
        webview.loadDataWithBaseURL(null, html, "text/html", "base64", null);
    }

}
