/*
 * Holds constants for the app: a default image width and height, directory paths formed by
 * appending folder names to SnapApplication's STORAGE_DIR and APP_STORAGE_DIR, and lists of file
 * extensions. Interface fields are set when the interface is first initialized, so both storage
 * roots must already hold their values by then.
 */
package com.zalriren.imgage2pdf.camera;

import com.zalriren.imgage2pdf.SnapApplication;

import java.util.Arrays;
import java.util.List;

public interface StorageLoaction {

    int DEFAULT_IMAGE_WIDTH_SIZE = 1024;
    int DEFAULT_IMAGE_HEIGHT_SIZE = 1365;

    // Directory path
    String SnapHW_PDF = SnapApplication.STORAGE_DIR + "/SnapHW_PDF";
    String SnapHW_Images = SnapApplication.STORAGE_DIR + "/SnapHW_Images";
    String SnapHW_Download_Files = SnapApplication.STORAGE_DIR + "/SnapHW_Files";
    String SnapHW_Sent_Images = SnapApplication.APP_STORAGE_DIR + "/Sent";
    String SnapHW_Notes = SnapApplication.APP_STORAGE_DIR + "/SnapNotes";
    String INVISION_PDF = SnapApplication.APP_STORAGE_DIR + "/INVISION_Pdf";

    String SnapHW_Capture_Images = SnapApplication.APP_STORAGE_DIR + "/CaptureImages";
    String SnapHW_Video_Recording = SnapApplication.APP_STORAGE_DIR + "/VideoRecording";
    String SnapHW_Rec_Audio = SnapApplication.APP_STORAGE_DIR + "/Audio";
    String SnapHW_SnapSign = SnapApplication.APP_STORAGE_DIR + "/SnapSign";
    /**
     * Arrays.asList returns a fixed-size list, so calling add or remove on it throws
     * UnsupportedOperationException.
     */
    List<String> FILE_EXTENSIONS = Arrays.asList(new String[]{"pdf", "doc", "rtf", "docx", "doc", "xls", "xlsx", "ppt", "pptx", "mp3", "mpa", "m4a", "mp4", "mov", "png", "jpg", "txt", "odp", "odt"});
    List<String> SIGN_DOCS_FILE_EXTENSIONS = Arrays.asList(new String[]{"pdf", "doc", "docx", "png", "jpg"});
}
