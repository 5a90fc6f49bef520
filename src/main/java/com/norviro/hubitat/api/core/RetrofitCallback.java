/*
 * Adapts Retrofit's Callback to the app's RetrofitResponse, turning each outcome into either
 * onSuccess with the decoded body or onFailure with a RetrofitErrorEvent that holds a status code
 * and a message.
 */
package com.norviro.hubitat.api.core;

import com.norviro.hubitat.api.events.RetrofitErrorEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback<T> implements Callback<T> {
    private static final Logger log = LoggerFactory.getLogger(RetrofitCallback.class);

    private RetrofitResponse<T> retrofitResponse;

    public RetrofitCallback(RetrofitResponse<T> retrofitResponse) {
        this.retrofitResponse = retrofitResponse;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Retrofit counts 2xx codes as successful; the body can still be null, for example on a
        // 204, and is passed on as is.
        if (response.isSuccessful()) {
            T data = response.body();
            retrofitResponse.onSuccess(data);
        } else {
            String errorBody = "";
            if (response.errorBody() != null) {
                try {
                    // If reading the error body throws, the failure is still reported with the
                    // HTTP code and an empty message.
                    errorBody = response.errorBody().string();
                } catch (Exception e) {
                    log.error("onResponse: Exception", e);
                }
            }
            int statusCode = response.code();
            retrofitResponse.onFailure(new RetrofitErrorEvent(statusCode, errorBody));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        String errorMessage = null;
        // getMessage is tested but the localized message is what gets sent; when there is no
        // message the event carries null.
        if (error != null && error.getMessage() != null) {
            errorMessage = error.getLocalizedMessage();
        }
        // 1: request failed without an HTTP response
        retrofitResponse.onFailure(new RetrofitErrorEvent(1, errorMessage));
    }

}
