/*
 * Stand-in for the camera device: part of the cameraview 1.x API (only 2.x, with another API, is
 * served), as much as CameraActivity calls.
 */
package com.otaliastudios.cameraview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SizeSelectors {

    public static SizeSelector minWidth(int width) {
        return source -> filter(source, size -> size.getWidth() >= width);
    }

    public static SizeSelector minArea(int area) {
        return source -> filter(source, size -> size.getWidth() * size.getHeight() >= area);
    }

    /**
     * Only the size of the largest area.
     */
    public static SizeSelector biggest() {
        return source -> {
            Size best = null;
            for (Size size : source) {
                if (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight()) {
                    best = size;
                }
            }
            return best == null ? Collections.emptyList() : Collections.singletonList(best);
        };
    }

    /**
     * Each selector in turn picks from what the ones before it kept.
     */
    public static SizeSelector and(SizeSelector... selectors) {
        return source -> {
            List<Size> kept = source;
            for (SizeSelector selector : selectors) {
                kept = selector.select(kept);
            }
            return kept;
        };
    }

    private interface Rule {
        boolean accepts(Size size);
    }

    private static List<Size> filter(List<Size> source, Rule rule) {
        List<Size> kept = new ArrayList<>();
        for (Size size : source) {
            if (rule.accepts(size)) {
                kept.add(size);
            }
        }
        return kept;
    }
}
