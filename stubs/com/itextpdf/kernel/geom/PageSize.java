/*
 * Stand-in for iText, which is not to be used here (its licence): the iText classes and members
 * that CreatePdfViewModel calls, handing the real work on to Apache PDFBox.
 */
package com.itextpdf.kernel.geom;

/**
 * A page's width and height in points.
 */
public class PageSize {
    private final float width;
    private final float height;

    public PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
