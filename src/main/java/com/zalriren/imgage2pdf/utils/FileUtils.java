package com.zalriren.imgage2pdf.utils;

public class FileUtils {

    /**
     * The text after the last dot, without the dot: "scan.page.jpg" gives "jpg". A name with no dot
     * gives "".
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
