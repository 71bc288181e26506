/*
 * Stand-in for the camera device: part of the cameraview 1.x API (only 2.x, with another API, is
 * served), as much as CameraActivity calls.
 */
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    /**
     * jpeg holds the picture as a JPEG file's bytes.
     */
    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
