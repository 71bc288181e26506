/*
 * Stand-in for iText, which is not to be used here (its licence): the iText classes and members
 * that CreatePdfViewModel calls, handing the real work on to Apache PDFBox.
 */
package com.itextpdf.io.image;

/**
 * An image file's bytes and its size in pixels.
 */
public class ImageData {
    private final byte[] data;
    private final int width;
    private final int height;

    ImageData(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
