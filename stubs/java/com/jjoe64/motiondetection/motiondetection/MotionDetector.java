package com.jjoe64.motiondetection.motiondetection;

import android.content.Context;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the unserved library android-motion-detection (com.jjoe64), with only the members
 * this app calls. This build does not open the camera, so no motion (and no darkness) is ever
 * reported to the callback.
 */
public class MotionDetector {
    private static final Logger log = LoggerFactory.getLogger(MotionDetector.class);

    private MotionDetectorCallback callback;

    public MotionDetector(Context context, SurfaceView previewSurface) {
    }

    public void setCheckInterval(long checkIntervalMs) {
    }

    public void setLeniency(int leniency) {
    }

    public void setMinLuma(int minLuma) {
    }

    public void setMotionDetectorCallback(MotionDetectorCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        log.debug("onResume: motion detection is not supported in this build");
    }

    public void onPause() {
    }
}
