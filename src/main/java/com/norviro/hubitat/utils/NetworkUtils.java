/*
 * Builds OkHttp clients and uses them to fetch a URL into a file or a string.
 * createHttpClientBuilder sets fixed timeouts, caps the dispatcher at maxRequests and adds a
 * CustomInterceptor when an ApiType is given; on API 19 or lower it also installs a
 * TLSSocketFactory. Each download builds its own client limited to one request. With no listener,
 * both download helpers run synchronously and return the result; with a listener they enqueue the
 * call and report through it, posting via Utils.runOnMainThread. For file downloads, a network
 * interceptor wraps the body in ProgressResponseBody, so writing the file drives percentage
 * updates.
 */
package com.norviro.hubitat.utils;

import android.os.Build;

import com.norviro.hubitat.api.core.CustomInterceptor;
import com.norviro.hubitat.api.core.CustomInterceptor.ApiType;
import com.norviro.hubitat.api.core.TLSSocketFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtils {
    private static final Logger log = LoggerFactory.getLogger(NetworkUtils.class);

    //
    // HTTP CLIENT
    //

    /**
     * create ok http client
     */
    public static OkHttpClient createHttpClient(ApiType apiType, int maxRequests) {
        return createHttpClientBuilder(apiType, maxRequests).build();
    }

    /**
     * Returns the builder so callers can add interceptors before building; OkHttp's Dispatcher
     * rejects a maxRequests below 1 with IllegalArgumentException.
     */
    public static Builder createHttpClientBuilder(ApiType apiType, int maxRequests) {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(maxRequests);
        Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dispatcher(dispatcher);
        // add our custom interceptor
        if (apiType != null) builder.addInterceptor(new CustomInterceptor(apiType));

        // use custom TLS socket factory on API 19 and below
        if (Build.VERSION.SDK_INT <= 19) {
            // If the factory cannot be created or installed, the error is logged and the builder
            // is returned without it.
            try {
                builder.sslSocketFactory(new TLSSocketFactory());
            } catch (Exception e) {
                log.error("createHttpClient: {}", e.getMessage());
            }
        }

        return builder;
    }

    /**
     * fix url to ADD "http://" if missing, and ensure ends with "/"
     */
    public static String fixUrl(String tmpUrl) {
        // add http if missing
        String newUrl;
        if (!tmpUrl.startsWith("http")) newUrl = "http://" + tmpUrl;
        else newUrl = tmpUrl;
        // ensure ends with slash
        if (!newUrl.endsWith("/")) newUrl = newUrl + "/";
        return newUrl;
    }

    //
    // DOWNLOADS
    //
    public interface DownloadFileListener {
        /**
         * The final call has done true, with bytesDone 1 for success or -1 for failure; earlier
         * calls carry bytes read and body length with done false.
         */
        void onProgress(long bytesDone, long totalBytes, boolean done);
    }

    /**
     * With a listener the request is queued and true only means it was started; without one the
     * download runs on the calling thread and the result tells whether the file was written. An
     * invalid URL returns false and reaches the listener directly on the calling thread instead of
     * via the main thread.
     */
    public static boolean downloadUrlToFile(String url, final File saveFile, final DownloadFileListener listener) {
        log.debug("downloadUrlToFile: {} -> {}", url, saveFile.getAbsolutePath());
        HttpUrl httpUrl;
        try {
            httpUrl = HttpUrl.get(url);
        } catch (Exception ex) {
            log.error("downloadUrlToFile: Exception: invalid url:{}, {}", url, ex.getMessage());
            // signal listener of failure
            if (listener != null) {
                listener.onProgress(-1, 0, true);
            }
            return false;
        }

        Builder httpClientBuilder = createHttpClientBuilder(ApiType.TYPE_DOWNLOAD_FILE, 1);
        if (listener != null) {
            // Single-element array so the lambda can update the last reported percentage.
            final int[] lastProgress = {0};
            // add a network interceptor to report progress while downloading
            httpClientBuilder.addNetworkInterceptor(chain -> {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), (bytesDownloaded, bodyLen, done) -> {
                            // Percentage of the body read, e.g. 2500 of 10000 bytes gives 25; only
                            // changed values are posted. The done flag from the body is dropped
                            // here, and completion is reported by the Callback below.
                            int progress = (int) (((float) bytesDownloaded / (float) bodyLen) * 100);
                            if (lastProgress[0] != progress) {
                                lastProgress[0] = progress;
                                // return progress to listener
                                Utils.runOnMainThread(() -> listener.onProgress(bytesDownloaded, bodyLen, false));
                            }
                        }))
                        .build();
            });
        }

        final Request request = new Request.Builder().url(httpUrl).build();
        final Call call = httpClientBuilder.build().newCall(request);
        if (listener != null) {
            // call async
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    log.error("downloadUrl: onFailure: {}, url:{}", e.getMessage(), url);
                    // signal listener of failure
                    Utils.runOnMainThread(() -> listener.onProgress(-1, 1, true));
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    boolean success = false;
                    try {
                        success = saveResponseToFile(response, saveFile);
                    } catch (Exception ex) {
                        log.error("downloadUrlToFile:onResponse: {}", ex.getMessage());
                    }
                    // signal listener with success/failure
                    int status = success ? 1 : -1;
                    // status reuses the bytesDone slot as the success flag, with totalBytes fixed
                    // at 1.
                    Utils.runOnMainThread(() -> listener.onProgress(status, 1, true));
                }
            });
            return true;
        } else {
            boolean success = false;
            // call synchronously
            try {
                final Response response = call.execute();
                success = saveResponseToFile(response, saveFile);
            } catch (IOException e) {
                log.error("downloadUrl: IOException: {}, {}", url, e.getMessage());
            }
            return success;
        }
    }

    /**
     * Only a 2xx response with a body is written, replacing any existing file content; anything
     * else returns false without touching the file. An IOException while writing propagates to the
     * caller.
     */
    private static boolean saveResponseToFile(Response response, final File saveFile) throws IOException {
        if (response != null && response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                // write body to file
                Sink output = Okio.sink(saveFile);
                BufferedSink buffer = Okio.buffer(output);
                buffer.writeAll(body.source());
                buffer.close();
                return true;
            }
        }
        return false;
    }

    //
    // DOWNLOAD STRING
    //
    public interface DownloadStringListener {
        void onDownloadComplete(String body);
    }

    public static String downloadUrlToString(String url, final DownloadStringListener listener) {
        return downloadUrlToString(url, null, null, listener);
    }

    public static String downloadUrlToString(String url, Map<String, String> headers, RequestBody postData, final DownloadStringListener listener) {
        // The client is created before the URL is checked, using the string API type and a
        // single-request dispatcher.
        OkHttpClient client = createHttpClient(ApiType.TYPE_DOWNLOAD_STRING, 1);
        // parse returns null rather than throwing on a bad URL; the listener then gets null
        // straight away on the calling thread.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            log.error("downloadUrlToString: invalid url:{}", url);
            // signal listener of failure
            if (listener != null) {
                listener.onDownloadComplete(null);
            }
            return null;
        }

        Request.Builder builder = new Request.Builder().url(url);
        // addHeader keeps several values for the same name rather than replacing them.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // A body makes the request a POST; otherwise it stays a GET.
        if (postData != null) {
            builder.post(postData);
        }
        Request request = builder.build();
        Call call = client.newCall(request);
        // With a listener the method always returns null and the text arrives later on the main
        // thread, where null means a failed call, a non-2xx status or no body.
        if (listener != null) {
            // call async
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    log.error("downloadUrlToString: onFailure: {}, url:{}", e.getMessage(), url);
                    // signal listener of failure
                    Utils.runOnMainThread(() -> listener.onDownloadComplete(null));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        String data = responseToString(response);
                        Utils.runOnMainThread(() -> listener.onDownloadComplete(data));
                    } catch (IOException ex) {
                        log.error("downloadUrlToString: IOException: {}, {}", url, ex.getMessage());
                        // signal listener of failure
                        Utils.runOnMainThread(() -> listener.onDownloadComplete(null));
                    }
                }
            });
            return null;
        } else {
            // call synchronously
            String data = null;
            try {
                final Response response = call.execute();
                data = responseToString(response);
            } catch (IOException e) {
                log.error("downloadUrlToString: IOException: {}, {}", url, e.getMessage());
            }
            return data;
        }
    }

    /**
     * Returns null for a non-2xx status or a missing body; string() reads the whole body into
     * memory and closes it.
     */
    private static String responseToString(Response response) throws IOException {
        String body = null;
        if (response != null && response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                body = responseBody.string();
            }
        }

        return body;
    }

    /**
     * Wraps a body so that each read reports the running byte count, the declared length and
     * whether the end was reached; type and length pass through unchanged.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The source is created once and reused, so every caller shares one stream and one
            // running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        /**
         * E.g. reads of 8192, 8192 and 100 bytes followed by end of stream report totals 8192,
         * 16384 and 16484 with done false, then 16484 with done true.
         */
        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Called on whichever thread reads the body.
     */
    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }
}
