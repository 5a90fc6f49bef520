package com.jjoe64.motiondetection.motiondetection;

/**
 * Stand-in for the unserved library android-motion-detection (com.jjoe64): told when the camera
 * sees motion or the picture is too dark to tell.
 */
public interface MotionDetectorCallback {

    void onMotionDetected();

    void onTooDark();
}
