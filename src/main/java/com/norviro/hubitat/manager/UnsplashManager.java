/*
 * Lazily builds one shared Unsplash API client and exposes blocking calls to list and search
 * photos through it. getInstance creates the single instance under a class lock. Its constructor
 * wires an OkHttp client, a Gson converter and the Retrofit base URL into the UnsplashEndpoints
 * proxy. Both network methods run the request synchronously on the caller's thread and turn any
 * failure into a logged error and a null result.
 */
package com.norviro.hubitat.manager;

import com.google.gson.Gson;
import com.norviro.hubitat.api.core.CustomInterceptor;
import com.norviro.hubitat.api.endpoints.UnsplashEndpoints;
import com.norviro.hubitat.api.models.UnsplashPhoto;
import com.norviro.hubitat.api.models.UnsplashSearchResults;
import com.norviro.hubitat.utils.GsonHelper;
import com.norviro.hubitat.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("WeakerAccess")
public class UnsplashManager {
    private static final Logger log = LoggerFactory.getLogger(UnsplashManager.class);

    /***********************************************************************************************
     * public methods
     **********************************************************************************************/

    public static UnsplashManager getInstance() {
        // Double-checked locking: the unlocked check keeps later calls lock-free. The second check
        // inside the lock stops two racing threads from each building an instance. The volatile
        // field makes the fully constructed object visible to other threads.
        if (instance == null) {
            synchronized (UnsplashManager.class) {
                if (instance == null) {
                    instance = new UnsplashManager();
                }
            }
        }
        return instance;
    }

    /***********************************************************************************************
     * internal methods
     **********************************************************************************************/
    private static volatile UnsplashManager instance = null;
    private UnsplashEndpoints unsplashEndpoints;
    private OkHttpClient okHttpClient;

    private UnsplashManager() {
        createNetworkEndpoints();
    }

    private boolean createNetworkEndpoints() {
        // Cancels any calls still pending on a previous client and clears the endpoints before
        // they are replaced, so a rebuild never leaves two live clients. On first construction
        // both fields are null and this does nothing.
        closeConnection();

        okHttpClient = NetworkUtils.createHttpClient(CustomInterceptor.ApiType.TYPE_UNSPLASH, 10);
        Gson gson = GsonHelper.newInstance();

        // The single-thread callback executor only serves asynchronous Retrofit callbacks; the
        // execute calls below return on the calling thread.
        Retrofit.Builder builder =
                new Retrofit.Builder().callbackExecutor(Executors.newSingleThreadExecutor())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(okHttpClient);

        try {
            String baseUrl = "https://api.unsplash.com/";
            Retrofit retrofit = builder.baseUrl(baseUrl).build();
            unsplashEndpoints = retrofit.create(UnsplashEndpoints.class);
        } catch (Exception e) {
            log.error("createNetworkEndpoints: {}", e.getMessage());
        }

        return true;
    }

    private void closeConnection() {
        if (okHttpClient != null) {
            // The queued count is read before cancelAll and is used only for the debug log.
            int size = okHttpClient.dispatcher().queuedCallsCount();
            okHttpClient.dispatcher().cancelAll();
            if (size > 0) {
                log.debug("closeConnection: canceling {} requests", size);
            }
        }
        unsplashEndpoints = null;
    }

    /***********************************************************************************************
     * network calls
     **********************************************************************************************/
    public List<UnsplashPhoto> getImages(int page, int perPage) {
        // Blocks until the response arrives, so callers must be off the main thread. A non-2xx
        // response gives a null body, which is returned as null, the same as a thrown exception.
        Call<List<UnsplashPhoto>> call = unsplashEndpoints.getPhotos(page, perPage);
        try {
            Response<List<UnsplashPhoto>> response = call.execute();
            return response.body();
        } catch (Exception e) {
            log.error("getImages: Exception: {}", e.getMessage());
        }
        return null;
    }

    public UnsplashSearchResults searchImages(String keywords, int page) {
        UnsplashSearchResults results;
        // The page size is fixed at 20 results per search page.
        Call<UnsplashSearchResults> call = unsplashEndpoints.searchPhotos(keywords, page, 20);
        try {
            Response<UnsplashSearchResults> response = call.execute();
            results = response.body();
            // A null body makes this line throw, so that case also ends in the catch block and
            // returns null.
            log.debug("searchImages: GOT:{}", results.results.size());
            return results;
        } catch (Exception e) {
            log.error("searchImages: Exception: {}", e.getMessage());
        }
        return null;
    }

}
