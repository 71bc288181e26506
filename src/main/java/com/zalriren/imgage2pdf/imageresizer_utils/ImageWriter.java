package com.zalriren.imgage2pdf.imageresizer_utils;

import java.io.File;
import java.io.FileOutputStream;

public class ImageWriter {

    /**
     * Writes the bytes to file, replacing what it held. Returns false when nothing could be
     * written, including when file is null.
     */
    public static boolean writeToFile(byte[] bytes, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
