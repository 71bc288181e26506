/*
 * Stand-in for PhotoView 2 (com.github.chrisbanes.photoview), which no registry here serves: the
 * zooming image view of the page viewer, here an image view that shows the page without zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
