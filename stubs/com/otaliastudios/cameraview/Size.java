/*
 * Stand-in for the camera device: part of the cameraview 1.x API (only 2.x, with another API, is
 * served), as much as CameraActivity calls.
 */
package com.otaliastudios.cameraview;

public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
