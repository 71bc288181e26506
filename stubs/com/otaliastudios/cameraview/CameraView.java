/*
 * Stand-in for the camera device: part of the cameraview 1.x API (only 2.x, with another API, is
 * served), as much as CameraActivity calls.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The preview of a stand-in camera. Once started it takes pictures of one plain colour, at the
 * offered size that the picture size selector picks, and hands them to the listeners as JPEGs.
 */
public class CameraView extends FrameLayout {
    private static final List<Size> PICTURE_SIZES = Arrays.asList(new Size(640, 480), new Size(1280, 960), new Size(1600, 1200));

    private final List<CameraListener> listeners = new ArrayList<>();
    private SizeSelector pictureSizeSelector = SizeSelectors.biggest();
    private SessionType sessionType = SessionType.PICTURE;
    private Flash flash = Flash.OFF;
    private Facing facing = Facing.BACK;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSizeSelector = selector;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        CameraLogger.log("camera opened, facing " + facing);
        CameraOptions options = new CameraOptions();
        for (CameraListener listener : new ArrayList<>(listeners)) {
            listener.onCameraOpened(options);
        }
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Takes a picture while the camera is open; the listeners get it on the main thread.
     */
    public void capturePicture() {
        if (!started) {
            return;
        }
        List<Size> picked = pictureSizeSelector.select(PICTURE_SIZES);
        Size size = picked.isEmpty() ? PICTURE_SIZES.get(PICTURE_SIZES.size() - 1) : picked.get(0);
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(facing == Facing.BACK ? Color.rgb(96, 125, 139) : Color.rgb(255, 183, 77));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] picture = jpeg.toByteArray();
        post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onPictureTaken(picture);
            }
        });
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    /**
     * Switches between the back and the front camera and returns the one now in use.
     */
    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        return facing;
    }
}
