/*
 * Stand-in for the camera device: part of the cameraview 1.x API (only 2.x, with another API, is
 * served), as much as CameraActivity calls.
 */
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
