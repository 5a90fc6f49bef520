package be.teletask.onvif.listeners;

import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.responses.OnvifResponse;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif): told of every reply and
 * error of the requests an OnvifManager makes.
 */
public interface OnvifResponseListener {

    void onResponse(OnvifDevice device, OnvifResponse response);

    void onError(OnvifDevice device, int errorCode, String errorMessage);
}
