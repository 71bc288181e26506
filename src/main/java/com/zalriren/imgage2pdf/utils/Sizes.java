/*
 * Turns a fixed dp spacing into pixels for the density, rounding: 16 dp at density 2.625 gives 42
 * px.
 */
package com.zalriren.imgage2pdf.utils;

import android.util.DisplayMetrics;

/**
 * Spacing in pixels for the screen's density.
 */
public class Sizes {
    private static final int MEDIUM_PADDING_DP = 16;
    private final DisplayMetrics metrics;

    public Sizes(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public int getMediumPadding() {
        return Math.round(MEDIUM_PADDING_DP * metrics.density);
    }
}
