/*
 * String labels for a media item's source; MediaFileInfo.source_type starts as LOCAL.
 */
package com.zalriren.imgage2pdf.utils;

public final class SourceType {
    public static final String LOCAL = "local";
    public static final String AWS = "aws";
    public static final String DROPBOX = "dropbox";
    public static final String VIMEO = "vimeo";
    public static final String GOOGLE_DRIVE = "googledrive";
}
