/*
 * Shows image folders as a two-column grid of rows, each with a square thumbnail taken from the
 * folder's first image path, the folder name and the folder's image count. The constructor
 * computes the thumbnail side once from the display width, and every view holder applies it to its
 * image view. The adapter keeps a reference to the list it is given and does not copy it, so
 * removals made here also change the caller's list. A failed thumbnail load removes that folder's
 * first image and redraws every row, so the next bind tries the folder's next image. A tap passes
 * the row's adapter position to the optional click listener.
 */
package com.zalriren.imgage2pdf.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalriren.imgage2pdf.GlideApp;
import com.zalriren.imgage2pdf.R;
import com.zalriren.imgage2pdf.recyclerviewutils.OnRecyclerView;

import java.util.ArrayList;

public class FolderPickerAdapter extends RecyclerView.Adapter<FolderPickerAdapter.FolderViewHolder> {
    private LayoutInflater inflater;
    /**
     * Thumbnail side in pixels, set by setColumnNumber in the constructor before any holder can
     * read it.
     */
    private int imageSize = 0;
    /**
     * May be null, in which case taps on rows do nothing.
     */
    private final OnRecyclerView folderClickListener;
    private Context context;
    private ArrayList<Folder> folders;

    public FolderPickerAdapter(Context context, OnRecyclerView folderClickListener, ArrayList<Folder> folders) {
        this.context = context;
        this.folderClickListener = folderClickListener;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        setColumnNumber(context, 2);
    }

    /**
     * Divides the full display width by columnNum using integer division, so a 1080-pixel-wide
     * display with 2 columns gives 540-pixel thumbnails. The whole display is measured, not the
     * RecyclerView, so any padding or margins are not subtracted.
     */
    private void setColumnNumber(Context context, int columnNum) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        final int widthPixels = metrics.widthPixels;
        imageSize = widthPixels / columnNum;
    }

    @Override
    public @NonNull FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gallery_folder_row, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        // Exceptions from building the thumbnail request are only logged, so the name and count
        // below are still set.
        try {
            // A folder with no images gets no thumbnail request and its recycled view is cleared,
            // but its name and count are still bound below. The failure listener edits the folder
            // bound here, wherever the list has moved it since.
            Folder folder = folders.get(position);
            if (!folder.getImages().isEmpty()) {
                // Loads the path of the folder's first image, showing a one-tenth-size thumbnail
                // while the full image loads.
                GlideApp.with(holder.image)
                        .load(folders.get(position)
                                .getImages()
                                .get(0)
                                .path).addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // This runs after bind has returned, and earlier failures may have
                                // emptied the folder's list by then, so emptiness is checked again
                                // here.
                                if (folder.getImages().isEmpty()) {
                                    folders.remove(folder);
                                    notifyDataSetChanged();

                                } else {
                                    if (folder.getImages().size() > 0) {
                                        // Example: in a folder of 3 images whose first is
                                        // unreadable, this drops that image, and the rebind shows
                                        // a count of 2 and loads the former second image. A folder
                                        // that runs out of images keeps its row with no thumbnail
                                        // and a count of 0.
                                        folder.getImages().remove(0);
                                        notifyDataSetChanged();
                                    }
                                }
                                // Returning false lets Glide go on to report the failure to the
                                // target as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .thumbnail(0.1f)
                        .into(holder.image);
            } else {
                // Holders are recycled, so the request or image left from a previous folder must
                // be cleared.
                GlideApp.with(holder.image).clear(holder.image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.name.setText(folders.get(position).getFolderName());
        // Reads the current size, so the count drops as failed loads remove images.
        holder.number.setText(String.valueOf(folders.get(position).getImages().size()));
    }

    /**
     * Replaces the list reference and redraws all rows; later changes to the passed list appear on
     * the next bind.
     */
    public void setData(ArrayList<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView number;

        public FolderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.tv_name);
            number = itemView.findViewById(R.id.tv_number);
            // Both sides are set before layout so every thumbnail is an imageSize square.
            image.getLayoutParams().height = imageSize;
            image.getLayoutParams().width = imageSize;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folderClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed, and that value is passed on unchanged.
                        folderClickListener.onClick(getAdapterPosition(), itemView);
                    }
                }
            });
        }
    }
}
