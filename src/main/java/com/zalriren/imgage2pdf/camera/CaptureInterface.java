/*
 * Callbacks a capture screen implements to deliver media: returning a path at once, or adding
 * single or listed files.
 */
package com.zalriren.imgage2pdf.camera;

import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import java.util.ArrayList;

public interface CaptureInterface {

    int getActivityType();

    boolean autoSubmit();

    void useMedia(String pathImg);

    void addMedia(String pathImg, int type, int duration, String extension, boolean deleteSource);

    void addMedia(ArrayList<MediaFileInfo> path);

    void toggleFlashMode();
}
