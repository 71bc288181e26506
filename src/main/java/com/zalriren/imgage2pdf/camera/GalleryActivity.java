/*
 * Lets the user pick up to max_limit media items from device folders and returns them as the
 * activity result. On each start a GalleryViewModel is obtained and, once read permission is
 * available, its folder list is copied into the list the folder adapter shares. One RecyclerView
 * switches between a two-column folder grid and a three-column grid of the tapped folder's items;
 * isfolderSelected records which is showing, and back returns from items to folders. Selections
 * collect in IMGPATH across folders, and done returns them under the "data" extra with RESULT_OK.
 */
package com.zalriren.imgage2pdf.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zalriren.imgage2pdf.BaseActivity;
import com.zalriren.imgage2pdf.R;
import com.zalriren.imgage2pdf.recyclerviewutils.OnRecyclerView;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;
import com.zalriren.imgage2pdf.utils.SnapLog;
import com.zalriren.snaphomework.galleryutils.GalleryViewModel;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    ProgressBar loadImages;
    boolean videocapture;
    /**
     * Number of selected items shown in the header; imageSelection changes it together with
     * IMGPATH.
     */
    int localCount = 0;
    private static final int CAPTURE_VIDEO = 100;
    private static final int CAPTURE_IMAGE = 101;
    private TextView done, headertext, tvPermission;
    private RecyclerView imageGrid;
    private ImageAdapter imageAdapter;
    private FolderPickerAdapter folderPickerAdapter;

    /**
     * Default limit of 10 is replaced by 4 when the "add_more" extra exists, and then by the
     * MAX_LIMIT extra if present.
     */
    private int max_limit = 10;

    private boolean notify;

    /**
     * Items of the folder currently open; ImageAdapter reads its rows directly from this list.
     */
    private ArrayList<MediaFileInfo> arrPath = new ArrayList<>();
    /**
     * Items selected so far in any folder; switching folders clears only arrPath, so this list
     * keeps its contents.
     */
    private ArrayList<MediaFileInfo> IMGPATH = new ArrayList<>();

    private int remaining = 0;

    /**
     * The same list object handed to folderPickerAdapter, so it must be changed in place and never
     * reassigned.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    /**
     * True while the folder grid is shown and false while a folder's items are shown.
     */
    private boolean isfolderSelected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);
        if (getIntent().hasExtra("add_more")) {
            max_limit = 4;
        }
        // Runs after the "add_more" check, so an explicit MAX_LIMIT always wins: "add_more" alone
        // gives 4, and "add_more" with MAX_LIMIT 6 gives 6.
        max_limit = getIntent().getIntExtra("MAX_LIMIT", max_limit);

        // Must run before setFolderAdapter, which reads the done view that setGui looks up.
        setGui();
        imageGrid = findViewById(R.id.recycler_view);
        loadImages = findViewById(R.id.loadImages);
        // On a folder tap, the done button's visibility is refreshed from the current selection,
        // and then the folder's items replace arrPath and the item grid takes over.
        folderPickerAdapter = new FolderPickerAdapter(GalleryActivity.this, (position, view) -> {
            if (IMGPATH.size() > 0) {
                done.setVisibility(View.VISIBLE);
            } else {
                done.setVisibility(View.GONE);
            }
            isfolderSelected = false;
            Folder folder = folders.get(position);
            arrPath.clear();
            // addAll copies references to the folder's own MediaFileInfo objects, so isSelected
            // flags set while browsing stay on them and show again when the folder is reopened.
            arrPath.addAll(folder.getImages());
            setImageAdapter();
        }, folders);
        setFolderAdapter();
    }

    /**
     * Builds a new ImageAdapter each time a folder opens and puts it in the shared RecyclerView
     * with a three-column grid.
     */
    private void setImageAdapter() {
        imageAdapter = new ImageAdapter(new OnRecyclerView() {
            @Override
            public void onClick(int position, View view) {
                imageSelection(position);
            }
        });


        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        imageGrid.setLayoutManager(staggeredGridLayoutManager);
        imageGrid.setItemAnimator(new DefaultItemAnimator());
        imageGrid.setAdapter(imageAdapter);
        headertext.setText(getString(R.string.gallery));
        // The header shows the running selection count, which includes items picked in other
        // folders.
        headertext.setText("Attachments (" + localCount + ")");
    }

    /**
     * Puts the folder adapter back with two columns; done stays visible only if something is
     * already selected.
     */
    private void setFolderAdapter() {
        if (IMGPATH.size() > 0) {
            done.setVisibility(View.VISIBLE);
        } else {
            done.setVisibility(View.GONE);
        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        imageGrid.setLayoutManager(staggeredGridLayoutManager);
        imageGrid.setItemAnimator(new DefaultItemAnimator());
        imageGrid.setAdapter(folderPickerAdapter);
    }

    /**
     * Looks up the toolbar views; done starts hidden, and both done and back are handled by
     * onClick.
     */
    private void setGui() {
        tvPermission = findViewById(R.id.tvPermission);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView back = toolbar.findViewById(R.id.leftIcon);
        headertext = toolbar.findViewById(R.id.headertext);
        done = toolbar.findViewById(R.id.done);
        done.setVisibility(View.GONE);
        headertext.setText(getString(R.string.gallery));
        done.setOnClickListener(this);
        back.setOnClickListener(this);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.done) {
            Intent i = new Intent();
            // Hands back the whole cross-folder selection under the key "data".
            i.putExtra("data", IMGPATH);
            setResult(Activity.RESULT_OK, i);
            finish();
            // Called after finish so the slide animation plays on exit.
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (id == R.id.leftIcon) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // From the folder grid, back leaves the activity; from a folder's items, it only returns
        // to the folders and keeps the selection.
        if (isfolderSelected) {
            super.onBackPressed();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);

        } else {
            setFolderAdapter();
            headertext.setText(getString(R.string.gallery));
            isfolderSelected = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ViewModelProvider returns the same GalleryViewModel for this activity on later starts,
        // so a restart does not create a new model.
        GalleryViewModel viewModel = new ViewModelProvider(this,
                new GalleryViewModel.MyViewModelFactory(getApplication(), false, false)).get(GalleryViewModel.class);
        // loadData runs either when this returns true or when the callback reports permission; in
        // both other outcomes the spinner is hidden and the permission message is shown.
        boolean isPermissionAvailable = checkReadWritePermissions(hasPermission -> {
            if (hasPermission) {
                tvPermission.setVisibility(View.GONE);
                loadData(viewModel);
            } else {
                loadImages.setVisibility(View.GONE);
                tvPermission.setVisibility(View.VISIBLE);
            }
        });
        if (isPermissionAvailable) {
            loadData(viewModel);
        } else {
            loadImages.setVisibility(View.GONE);
            tvPermission.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadData(GalleryViewModel viewModel) {
        // The spinner visibility follows the loading flag.
        viewModel.isLoading().observe(this, isLoading -> {
            if (isLoading)
                loadImages.setVisibility(View.VISIBLE);
            else
                loadImages.setVisibility(View.GONE);
        });
        viewModel.getfoldersLiveData().observe(this, folders -> {
            SnapLog.print("" + this.folders.size());
            // Emitted folders replace the contents of the same list object the folder adapter
            // holds, so notifyDataSetChanged is enough to show them. A new observer added on a
            // later start gets the same folders again. If the list is still empty, the grid is
            // hidden.
            this.folders.clear();
            this.folders.addAll(folders);
            if (this.folders.size() > 0) {
                folderPickerAdapter.notifyDataSetChanged();
            } else {
                imageGrid.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Toggles the item at position in arrPath. localCount and IMGPATH change together, and done is
     * visible only while IMGPATH is non-empty. Once max_limit items are selected, further items
     * stay unselected.
     */
    private void imageSelection(int position) {
        MediaFileInfo imageModel = arrPath.get(position);

        if (imageModel.isSelected) {
            imageModel.isSelected = false;
            localCount--;
            // Removes the same MediaFileInfo object that was added on selection.
            IMGPATH.remove(arrPath.get(position));
            headertext.setText("Attachments (" + localCount + ")");
            if (IMGPATH.size() == 0) {
                done.setVisibility(View.GONE);
            } else {
                done.setVisibility(View.VISIBLE);
            }
        } else if (IMGPATH.size() < max_limit) {
            imageModel.isSelected = true;
            localCount++;
            headertext.setText("Attachments (" + localCount + ")");
            if (imageModel.media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                IMGPATH.add(imageModel);
            } else {
                IMGPATH.add(imageModel);
            }
            if (IMGPATH.size() == 0) {
                done.setVisibility(View.GONE);
            } else {
                done.setVisibility(View.VISIBLE);
            }
        }
        arrPath.set(position, imageModel);
        // Redraws only this row so its checkbox and overlay match isSelected.
        imageAdapter.notifyItemChanged(position);
        notify = true;
    }

    /**
     * Reads the activity's arrPath directly, so that list's contents and order define the rows and
     * the positions passed to imageSelection.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
        private static final int ITEM_TYPE_CAMERA = 100;
        private static final int ITEM_TYPE_PHOTO = 101;

        /**
         * Side of each thumbnail and camera cell in pixels, set to a third of the display width in
         * the constructor.
         */
        private int imageSize = 0;
        private OnRecyclerView onRecyclerView;

        public ImageAdapter(OnRecyclerView onRecyclerView) {
            this.onRecyclerView = onRecyclerView;
            setColumnNumber(GalleryActivity.this, 3);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageview, cameraImage;
            private RelativeLayout iconLay;
            private View transparent_bg;
            private TextView time, tvNoPreview;
            private SquareRelativeLayout cameraLay;
            private SmoothCheckBox selected;

            /**
             * Sizes the thumbnail and camera cell to imageSize before layout, hides the duration
             * overlay and stretches images to fill the view.
             */
            public MyViewHolder(View view) {
                super(view);
                cameraLay = view.findViewById(R.id.cameraLay);
                imageview = view.findViewById(R.id.thumbImage);
                cameraImage = view.findViewById(R.id.cameraImage);
                iconLay = view.findViewById(R.id.iconLay);
                tvNoPreview = itemView.findViewById(R.id.tvNoPreview);
                transparent_bg = view.findViewById(R.id.transparent_bg);
                imageview.getLayoutParams().height = imageSize;
                imageview.getLayoutParams().width = imageSize;
                cameraLay.getLayoutParams().height = imageSize;
                cameraLay.getLayoutParams().width = imageSize;
                selected = view.findViewById(R.id.selected);
                time = view.findViewById(R.id.time);
                iconLay.setVisibility(View.GONE);
                imageview.setBackgroundColor(Color.TRANSPARENT);
                imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }


        /**
         * Every row is a photo row, and onCreateViewHolder inflates the same layout whatever the
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            return ITEM_TYPE_PHOTO;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_row_new, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Same sizing as the folder adapter but with 3 columns, so a 1080-pixel-wide display gives
         * 360-pixel cells.
         */
        private void setColumnNumber(Context context, int columnNum) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            final int widthPixels = metrics.widthPixels;
            imageSize = widthPixels / columnNum;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Resets the overlays a recycled holder may carry before this item's state is applied.
            holder.transparent_bg.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.GONE);
            holder.tvNoPreview.setVisibility(View.GONE);
            holder.iconLay.setVisibility(View.VISIBLE);
            MediaFileInfo galleryModel = arrPath.get(position);
            // Video rows show the duration overlay; failures while setting the duration text are
            // only logged.
            if (galleryModel.media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                holder.iconLay.setVisibility(View.VISIBLE);
                try {
                    holder.time.setText(arrPath.get(position).duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.iconLay.setVisibility(View.GONE);
            }

            // The checkbox and dimming overlay show only on selected items.
            if (galleryModel.isSelected) {
                holder.selected.setVisibility(View.VISIBLE);
                holder.selected.setChecked(true);
                holder.transparent_bg.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.GONE);
                holder.selected.setChecked(false);
                holder.transparent_bg.setVisibility(View.GONE);
            }

            // Decodes at a fixed 100×100 pixels, center-cropped and without a fade animation,
            // whatever the cell size.
            Glide.with(holder.imageview)
                    .load(galleryModel.path)
                    .apply(new RequestOptions().override(100, 100).dontAnimate().centerCrop()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // An unreadable item becomes a grey tile with the no-media text, and
                            // noPreview is set on the model so later row taps on it are ignored.
                            holder.imageview.setImageDrawable(null);
                            holder.imageview.setBackgroundColor(Color.parseColor("#333333"));
                            holder.tvNoPreview.setVisibility(View.VISIBLE);
                            holder.tvNoPreview.setText(R.string.no_media);
                            galleryModel.noPreview = true;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).thumbnail(0.1f).into(holder.imageview);

            // The checkbox is visible only on selected rows and always forwards taps, so a
            // selected item can be deselected even without a preview.
            holder.selected.setOnClickListener((v) -> onRecyclerView.onClick(position, v));
            holder.itemView.setOnClickListener((v) -> {
                if (!galleryModel.noPreview)
                    onRecyclerView.onClick(position, v);
            });

        }


        @Override
        public int getItemCount() {
            return arrPath.size();
        }

    }
}
