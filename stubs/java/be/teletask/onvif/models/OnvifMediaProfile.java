package be.teletask.onvif.models;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif): a media profile of a camera.
 * The app only passes it on and logs it, and the stand-in OnvifManager never makes one.
 */
public class OnvifMediaProfile {
}
