/*
 * Pages arrive through setData, which copies them and redraws every row. Each bind switches the
 * row between the add tile and a page by its position alone, loads the page image with Glide and
 * routes taps to the OnRecyclerViewClickType callback with the position that was bound. The row
 * layout holds both looks, and bind shows one and hides the other.
 */
package com.zalriren.imgage2pdf.createpdf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalriren.imgage2pdf.R;
import com.zalriren.imgage2pdf.recyclerviewutils.OnRecyclerViewClickType;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import java.util.ArrayList;

/**
 * The page grid. Position 0 is the add tile, whose tap reports onLongClick; every other position
 * shows a page with its controls, reported by action code. Keeps its own copy of the pages.
 */
public class PdfImageAdapter extends RecyclerView.Adapter<PdfImageAdapter.MyViewHolder> {

    private final ArrayList<MediaFileInfo> arrPath = new ArrayList<>();
    private final OnRecyclerViewClickType onRecyclerView;

    public PdfImageAdapter(OnRecyclerViewClickType onRecyclerView, Context context) {
        this.onRecyclerView = onRecyclerView;
    }

    /**
     * Copies the caller's list, so later changes to it show only after another setData;
     * notifyDataSetChanged rebinds every row.
     */
    public void setData(ArrayList<MediaFileInfo> arrPath) {
        this.arrPath.clear();
        this.arrPath.addAll(arrPath);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView addPage;
        private final ImageView image;
        private final View controls;
        private final TextView edit;
        private final TextView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            addPage = itemView.findViewById(R.id.addPage);
            image = itemView.findViewById(R.id.image);
            controls = itemView.findViewById(R.id.controls);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_image_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // List index 0 is never drawn as a page, so its entry only reserves the tile's slot, and
        // an empty list shows no add tile either.
        boolean isAddTile = position == 0;
        holder.addPage.setVisibility(isAddTile ? View.VISIBLE : View.GONE);
        holder.image.setVisibility(isAddTile ? View.GONE : View.VISIBLE);
        holder.controls.setVisibility(isAddTile ? View.GONE : View.VISIBLE);
        // Holders are reused, so every view's visibility is set on each bind; returning early
        // leaves the page views hidden, so listeners left on them from an earlier bind cannot be
        // tapped.
        if (isAddTile) {
            holder.addPage.setOnClickListener(v -> onRecyclerView.onLongClick(position, v));
            return;
        }
        // centerCrop fills the tile and cuts off the image's overflowing edges.
        Glide.with(holder.image).load(arrPath.get(position).path).centerCrop().into(holder.image);
        // Action codes sent to the callback: 1 = edit, 2 = delete, 3 = open.
        holder.edit.setOnClickListener(v -> onRecyclerView.onClick(position, v, 1));
        // Setting the listeners on each bind keeps the reported position in step with the list
        // after setData.
        holder.delete.setOnClickListener(v -> onRecyclerView.onClick(position, v, 2));
        holder.image.setOnClickListener(v -> onRecyclerView.onClick(position, v, 3));
    }

    @Override
    public int getItemCount() {
        // Counts index 0 as well, so three pages need a list of four.
        return arrPath.size();
    }
}
