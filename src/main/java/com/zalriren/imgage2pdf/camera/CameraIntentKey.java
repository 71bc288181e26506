/*
 * String constants used as intent extra keys and result types, such as the GALLERY flag and the
 * DOCS type.
 */
package com.zalriren.imgage2pdf.camera;

public class CameraIntentKey {
    public static final String ADD_MORE = "add_more";

    public static  String SNAP_NOTES = "SNAP_NOTES";
    public static final String GALLERY = "gallery";
    public static final String DOCS = "docs";
    public static final String AUDIO = "audio";
    public static final String DROPBOX = "dropbox";
    public static final String OTHER = "other";
}
