/*
 * Receives the outcome of a call from RetrofitCallback: either the decoded body or an error event.
 */
package com.norviro.hubitat.api.core;

import com.norviro.hubitat.api.events.RetrofitErrorEvent;

public interface RetrofitResponse<T> {
    void onSuccess(T response);

    void onFailure(RetrofitErrorEvent error);
}
