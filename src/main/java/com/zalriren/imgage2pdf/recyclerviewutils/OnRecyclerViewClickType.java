package com.zalriren.imgage2pdf.recyclerviewutils;

import android.view.View;

/**
 * Reports taps on a list item; type tells which of the row's controls was used.
 */
public interface OnRecyclerViewClickType {
    void onClick(int position, View view);

    void onClick(int position, View view, int type);

    void onLongClick(int position, View view);
}
