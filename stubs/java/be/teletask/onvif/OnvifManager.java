package be.teletask.onvif;

import be.teletask.onvif.listeners.OnvifResponseListener;
import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.models.OnvifMediaProfile;

import java.util.List;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif), with only the members this
 * app calls. This build cannot talk ONVIF to a camera: each request is reported as an error to
 * the response listener, and its own result listener is never called.
 */
public class OnvifManager {
    private static final int ERROR_NOT_SUPPORTED = -1;
    private static final String NOT_SUPPORTED = "ONVIF is not supported in this build";

    public interface OnvifMediaProfilesListener {
        void onMediaProfilesReceived(OnvifDevice device, List<OnvifMediaProfile> mediaProfiles);
    }

    public interface OnvifMediaStreamURIListener {
        void onMediaStreamURIReceived(OnvifDevice device, OnvifMediaProfile profile, String uri);
    }

    private OnvifResponseListener responseListener;

    public void setOnvifResponseListener(OnvifResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void getMediaProfiles(OnvifDevice device, OnvifMediaProfilesListener listener) {
        reportNotSupported(device);
    }

    public void getMediaStreamURI(OnvifDevice device, OnvifMediaProfile profile, OnvifMediaStreamURIListener listener) {
        reportNotSupported(device);
    }

    private void reportNotSupported(OnvifDevice device) {
        if (responseListener != null) {
            responseListener.onError(device, ERROR_NOT_SUPPORTED, NOT_SUPPORTED);
        }
    }
}
