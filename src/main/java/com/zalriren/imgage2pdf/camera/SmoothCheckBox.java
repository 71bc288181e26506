package com.zalriren.imgage2pdf.camera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The check mark shown on a selected gallery item.
 */
public class SmoothCheckBox extends AppCompatCheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
