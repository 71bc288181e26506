/*
 * Stand-in for iText, which is not to be used here (its licence): the iText classes and members
 * that CreatePdfViewModel calls, handing the real work on to Apache PDFBox.
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

/**
 * An image to place on a page, at its size in pixels as points until it is scaled.
 */
public class Image {
    private final ImageData imageData;
    private float width;
    private float height;
    private boolean autoScaleWidth;
    private int pageNumber;
    private float left;
    private float bottom;

    public Image(ImageData imageData) {
        this.imageData = imageData;
        width = imageData.getWidth();
        height = imageData.getHeight();
    }

    public float getImageWidth() {
        return imageData.getWidth();
    }

    public float getImageHeight() {
        return imageData.getHeight();
    }

    /**
     * With true, an image wider than the room right of its position is scaled down to fit it,
     * keeping its ratio.
     */
    public Image setAutoScaleWidth(boolean autoScale) {
        autoScaleWidth = autoScale;
        return this;
    }

    public Image scaleAbsolute(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Places the image on page pageNumber (from 1), its lower left corner at left, bottom.
     */
    public Image setFixedPosition(int pageNumber, float left, float bottom) {
        this.pageNumber = pageNumber;
        this.left = left;
        this.bottom = bottom;
        return this;
    }

    public ImageData getImageData() {
        return imageData;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public float getLeft() {
        return left;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidthOnPage(float pageWidth) {
        float room = pageWidth - left;
        return autoScaleWidth && width > room ? room : width;
    }

    public float getHeightOnPage(float pageWidth) {
        return height * getWidthOnPage(pageWidth) / width;
    }
}
