/*
 * Holds an error code and message that any event subclass can carry, filled in from a
 * RetrofitErrorEvent, a plain string or a string resource. Each addError overload returns the same
 * instance, so it can be chained after construction, and isError reports whether either field has
 * been set.
 */
package com.norviro.hubitat.api.events;

import com.norviro.hubitat.MainApplication;
import com.norviro.hubitat.utils.TextUtils;

public abstract class BaseEvent {
    //-------------------------------------------------------------------------------------------
    // Error support methods
    //-------------------------------------------------------------------------------------------

    @SuppressWarnings("WeakerAccess")
    public int errorCode;
    @SuppressWarnings("WeakerAccess")
    public String errorMessage;

    /**
     * Copies both fields, then fills in text only when TextUtils.isEmpty reports the message
     * empty: code ERR_NETWORK (1) gives "Network error!", and any other code, such as 404, gives
     * "HTTP 404".
     */
    public BaseEvent addError(RetrofitErrorEvent errorEvent) {
        errorCode = errorEvent.errorCode;
        errorMessage = errorEvent.errorMessage;
        if (TextUtils.isEmpty(errorMessage)) {
            if (errorCode == RetrofitErrorEvent.ERR_NETWORK) {
                errorMessage = "Network error!";
            } else {
                errorMessage = "HTTP " + errorCode;
            }
        }
        return this;
    }

    public BaseEvent addError(String errorMessage) {
        // Resets the code to 0, so isError then depends only on the message.
        this.errorCode = 0;
        this.errorMessage = errorMessage;
        return this;
    }

    public BaseEvent addError(int errorMessageResId) {
        // Resolves the resource through the application context, so MainApplication's context must
        // be available when this runs.
        return addError(MainApplication.getContext().getString(errorMessageResId));
    }

    public boolean isError() {
        // Either field is enough: a nonzero code with no message, or a message with code 0, both
        // count as an error.
        return errorCode != 0 || TextUtils.notEmpty(errorMessage);
    }

    //-------------------------------------------------------------------------------------------
    // Lombok compatible
    //-------------------------------------------------------------------------------------------

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String toString() {
        return "BaseEvent(errorCode=" + this.getErrorCode() + ", errorMessage=" + this.getErrorMessage() + ")";
    }
}
