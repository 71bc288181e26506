package com.zalriren.imgage2pdf.recyclerviewutils;

import android.view.View;

/**
 * Reports a tap on a list item by its adapter position.
 */
public interface OnRecyclerView {
    void onClick(int position, View view);
}
