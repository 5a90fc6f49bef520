/*
 * Rewrites each outgoing OkHttp request according to the ApiType given at construction, and logs
 * the exchange through SLF4J. intercept numbers the request from a counter shared by all
 * instances. It then adds the access token, the Client-ID header or the stored cookie as the type
 * requires, logs the method, URL, headers and body at trace or debug level, and proceeds down the
 * chain. For every type except file downloads, a failing response has its body read into a string
 * for the error log and is rebuilt with that string as its new body. A successful
 * TYPE_DOWNLOAD_STRING response stores its set-cookie header in HubitatManager, and the next
 * request of that type sends it back.
 */
package com.norviro.hubitat.api.core;

import android.util.Log;

import com.norviro.hubitat.manager.HubitatManager;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.Timer;
import com.norviro.hubitat.utils.UiUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * adds auth details depending on the API type and logs requests / responses
 */
public class CustomInterceptor implements Interceptor {
    private static final String TAG = "HD_CustomInterceptor";
    private static final Logger log = LoggerFactory.getLogger(CustomInterceptor.class);

    private static final String UNSPLASH_CLIENT_KEY = "YOUR_UNSPLASH_CLIENT_KEY";

    // accessToken can change, make sure it's get synced between threads
    private volatile String accessToken;
    // what kind of API request is this?
    private final ApiType apiType;

    /**
     * Chooses the branch intercept takes: which credential or header is added, whether lines are
     * logged at trace or debug level, and whether headers are logged.
     */
    public enum ApiType {
        TYPE_APP,
        TYPE_DOWNLOAD_FILE,
        TYPE_DOWNLOAD_STRING,
        TYPE_UNSPLASH,
        TYPE_LOG_UPLOAD,
    }

    /**
     * Only TYPE_APP reads the access token, once, here; for every other type accessToken stays
     * null, and only the TYPE_APP branch ever reads it.
     */
    public CustomInterceptor(ApiType apiType) {
        this.apiType = apiType;
        if (apiType == ApiType.TYPE_APP) {
            this.accessToken = HubitatManager.getAccessToken();
        }
    }

    /**
     * Builds a modified copy of the request, logs it and proceeds. It returns the original
     * response, or a rebuilt one when an error body was read; an IOException from the network is
     * logged and rethrown unchanged.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequest = request.newBuilder();
        // Numbers start at 1 and are shared by all interceptors, so one number ties a request's
        // log lines to its DONE or HTTP_ERROR line.
        int requestNumber = getNextRequestNumber();
        HttpUrl url = request.url();
        // Taken from the URL before the access token is appended, so every log line in this method
        // shows the URL without the access_token parameter.
        String urlStr = url.toString();
        String method = request.method();
        // checked against the original http method (before it's changed below)
        boolean logBody = !TextUtils.equalsIgnoreCase(method, "POST");

        // log details about what we are sending (trace level when set, otherwise debug level)
        boolean logData = false;
        boolean logHeaders = false;
        switch (apiType) {
            case TYPE_APP: {
                // Add Access Token if required
                if (TextUtils.notEmpty(accessToken)) {
                    // addQueryParameter appends even when a query already exists, so ?a=1 becomes
                    // ?a=1&access_token=<token>, with the token URL-encoded.
                    newRequest.url(url.newBuilder().addQueryParameter("access_token", accessToken).build());
                }

                // 'PUT' requests are sent as 'GET'
                if (TextUtils.equalsIgnoreCase(method, "PUT")) {
                    // get() turns the builder into a GET and drops any body, so the body check
                    // before the data log finds none. method is updated so the logs show GET, and
                    // logData false moves these requests' lines to debug level.
                    newRequest.get();
                    method = "GET";
                    logData = false;
                } else {
                    logData = true;
                }
                break;
            }

            case TYPE_UNSPLASH: {
                newRequest.addHeader("Authorization", "Client-ID " + UNSPLASH_CLIENT_KEY);
                logData = true;
                break;
            }

            case TYPE_DOWNLOAD_STRING: {
                // add cookie (for file downloads)
                final String cookie = HubitatManager.getCookie();
                if (TextUtils.notEmpty(cookie)) {
                    newRequest.addHeader("Cookie", cookie);
                }
                logData = true;
                break;
            }

            case TYPE_DOWNLOAD_FILE: {
                // using a fake method 'DOWNLOAD' to make more recognizable in logs
                method = "DOWNLOAD";
                logData = true;
                break;
            }

            case TYPE_LOG_UPLOAD: {
                // Only log uploads set logHeaders, so only they have their request and response
                // headers written to the trace log.
                logHeaders = true;
                logData = true;
                break;
            }

            default: {
                // Plain substring match anywhere in the URL string, query included.
                if (TextUtils.contains(urlStr, "forecast7.com")) {
                    newRequest.addHeader("Origin", "https://weatherwidget.io");
                }
                logData = true;
                break;
            }
        }

        // From here on request is the modified one, so header logging, body logging and
        // chain.proceed all see the added token, header or cookie.
        request = newRequest.build();

        final Timer timer = new Timer();

        // Example: a TYPE_APP PUT has logData false and is logged as "n) GET url" at debug level;
        // every other case has logData true and appears only when trace is enabled.
        if (logData && log.isTraceEnabled()) {
            log.trace("{}) {} {}", requestNumber, method, urlStr);
        } else if (!logData && log.isDebugEnabled()) {
            log.debug("{}) {} {}", requestNumber, method, urlStr);
        }

        // log headers
        if (logHeaders && log.isTraceEnabled()) {
            // An empty header set yields an empty string, which suppresses the line.
            String headerStr = headersToString(request.headers());
            if (TextUtils.notEmpty(headerStr)) {
                log.trace(">> HEADERS: {}", headerStr);
            }
        }

        // log 'data' on the request...
        if (log.isTraceEnabled()
                && logBody && (request.body() != null)) {
            // bodyToString needs a non-null body, which the condition above guarantees; POST
            // bodies are excluded through logBody.
            String reqString = bodyToString(request);
            if (TextUtils.notEmpty(reqString)) {
                log.trace(">> {}) DATA: {}", requestNumber, reqString);
            }
        }

        Response response; // original response
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Android Log writes this error regardless of the SLF4J level; the exception then
            // propagates to the caller.
            Log.e(TAG, "HTTP_ERROR: IOException: " + requestNumber + ") " + timer + ", " + urlStr + ", " + e.getMessage());
            throw e;
        }

        String respString;
        MediaType mediaType;
        // isSuccessful covers codes 200 to 299. Error bodies of file downloads stay unread, so the
        // caller gets the original streaming body; for other types a failing response, e.g. a 401,
        // has its whole body read.
        if (!response.isSuccessful() && apiType != ApiType.TYPE_DOWNLOAD_FILE) {
            // read the error body
            ResponseBody body = response.body();
            mediaType = body.contentType();
            try {
                // string() reads the entire body and closes it, which is why the response is
                // rebuilt below; if reading fails, respString is null and the original response is
                // returned.
                respString = body.string();
            } catch (Exception e) {
                log.error("Error parsing body: " + requestNumber + ") " + e.getLocalizedMessage());
                respString = null;
            }
        } else {
            respString = null;
            mediaType = null;
        }

        if (response.isSuccessful()) {
            // examine response
            if (logData && log.isTraceEnabled()) {
                log.trace("DONE: {}) {} {}", requestNumber, timer, urlStr);
            } else if (!logData && log.isDebugEnabled()) {
                log.debug("DONE: {}) {} {}", requestNumber, timer, urlStr);
            }
            if (logHeaders && log.isTraceEnabled()) {
                log.trace("<< HEADERS: {}", headersToString(response.headers()));
            }

            // save cookie (Hubitat) on success!
            if (apiType == ApiType.TYPE_DOWNLOAD_STRING) {
                // Header names match case-insensitively, so Set-Cookie is found; the exact header
                // text is stored and sent as Cookie by later TYPE_DOWNLOAD_STRING requests.
                String cookieStr = response.header("set-cookie");
                if (TextUtils.notEmpty(cookieStr)) {
                    HubitatManager.setCookie(cookieStr);
                }
            }

            if (log.isDebugEnabled() && TextUtils.notEmpty(respString)) {
                if (logData && log.isTraceEnabled()) {
                    log.trace("<< {}) {}, DATA:{}", requestNumber, UiUtils.bytesToDisplayString(respString.length()), respString.replaceAll("\n", "~"));
                } else if (!logData && log.isDebugEnabled()) {
                    log.debug("<< {}) {}, DATA:{}", requestNumber, UiUtils.bytesToDisplayString(respString.length()), respString.replaceAll("\n", "~"));
                }
            }

        } else {
            // Reached for any code outside 200 to 299; for TYPE_DOWNLOAD_FILE, RESP shows null
            // because that body was never read.
            log.error("HTTP_ERROR: {}) http:{} {} {}, RESP:{}", requestNumber, response.code(), timer, urlStr, respString);
        }

        if (respString != null) {
            // we already read all the data, so re-create response / responseBody (for API to process)
            final ResponseBody body = ResponseBody.create(mediaType, respString);
            return response.newBuilder().body(body).build();
        }

        return response;
    }

    /**
     * newBuilder().build() keeps the same body object. Writing it into an okio Buffer and reading
     * UTF-8 gives its text, and an IOException yields an empty string, which the caller does not
     * log.
     */
    private String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            log.error("bodyToString: IOException: {}", e.getMessage());
            return "";
        }
    }

    // keep track of request number so that it's easier to correlate log entries
    private final static Object requestNumberLock = new Object();
    /**
     * Static, so all interceptors share it, and guarded by requestNumberLock because requests on
     * different threads increment it. After Integer.MAX_VALUE requests, the increment wraps to a
     * negative number.
     */
    private static int requestNumber = 0;

    private int getNextRequestNumber() {
        synchronized (requestNumberLock) {
            return ++requestNumber;
        }
    }

    /**
     * toMultimap lowercases names and groups repeated ones, so two Accept headers give "[accept:
     * [a, b]] ". Every entry ends with a space, and an empty set gives an empty string.
     */
    private String headersToString(Headers headers) {
        StringBuffer val = new StringBuffer();
        Map<String, List<String>> headerMap = headers.toMultimap();
        for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
            val.append("[" + entry.getKey() + ": " + entry.getValue() + "] ");
        }
        return val.toString();
    }

}
