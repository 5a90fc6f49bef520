/*
 * Carries an error code and message, where code ERR_NETWORK (1) marks a network failure;
 * BaseEvent.addError copies both fields and supplies default text when the message is empty.
 */
package com.norviro.hubitat.api.events;

public class RetrofitErrorEvent {
    public static final int ERR_NETWORK = 1;

    //-------------------------------------------------------------------------------------------
    // Lombok Compatible
    //-------------------------------------------------------------------------------------------

    public int errorCode;
    public String errorMessage;

    public RetrofitErrorEvent(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * True only when the code is exactly 1.
     */
    public boolean isNetworkError() {
        return errorCode == ERR_NETWORK;
    }

    public String toString() {
        return "RetrofitErrorEvent(errorCode=" + this.errorCode + ", errorMessage=" + this.errorMessage + ")";
    }
}
