package be.teletask.onvif.responses;

/**
 * Stand-in for the unserved library ONVIF-Java (be.teletask.onvif): the reply to an ONVIF
 * request. The app only logs it, and the stand-in OnvifManager never makes one.
 */
public class OnvifResponse {
}
