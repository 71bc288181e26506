/*
 * Stand-in for the camera device: part of the cameraview 1.x API (only 2.x, with another API, is
 * served), as much as CameraActivity calls.
 */
package com.otaliastudios.cameraview;

import android.util.Log;

public final class CameraLogger {
    private static final int LEVEL_VERBOSE = 0;
    private static int level = 3;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    static void log(String message) {
        if (level <= LEVEL_VERBOSE) {
            Log.v("CameraView", message);
        }
    }
}
