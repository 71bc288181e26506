/*
 * Shows a list of image sources in a full-screen dialog where the user swipes between pages and
 * pinch-zooms each one. displayProductImages builds and shows the dialog and connects a ViewPager
 * to CustomPagerAdapterProduct. That adapter inflates one page per image and loads the image into
 * a PhotoView with Glide. A page-change listener keeps a 1-based counter in the header up to date,
 * and the close button dismisses the dialog.
 */
package com.zalriren.imgage2pdf.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalriren.imgage2pdf.GlideApp;
import com.zalriren.imgage2pdf.R;

import java.util.ArrayList;

public class ShowImageVideo {
    private Context cxt;
    private Sizes sizes;

    public ShowImageVideo(Context cxt) {
        this.cxt = cxt;
        sizes = new Sizes(cxt.getResources().getDisplayMetrics());
    }

    /**
     * Returns the dialog already shown so the caller can dismiss it; position is the 0-based index
     * of the first page, and each string in images goes to Glide's load unchanged.
     */
    public Dialog displayProductImages(final ArrayList<String> images, final int position) {
        final Dialog dialog = new Dialog(cxt);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_popup_lay);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogFadeAnimation;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sizes the window to the whole display in pixels, so the dialog covers the screen instead
        // of wrapping its content.
        params.height = cxt.getResources().getDisplayMetrics().heightPixels;
        params.width = cxt.getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        final TextView header = dialog.findViewById(R.id.header);
        final View root = dialog.findViewById(R.id.root);
        root.setBackgroundColor(Color.WHITE);
        ImageView close = dialog.findViewById(R.id.close);
        // This is set here because the listener is added only after setCurrentItem, so it does not
        // see the first selection; with position 0 and three images the header reads 1 of 3.
        header.setText((position + 1) + " of " + images.size());

        ViewPager mViewPager = dialog.findViewById(R.id.pager);
        // With the limit equal to the number of images, the pager builds every page at once and
        // never destroys one, so each image loads only once but all of them stay in memory
        // together.
        mViewPager.setOffscreenPageLimit(images.size());
        // Bind the data to the ViewPagerAdapter.
        mViewPager.setAdapter(new CustomPagerAdapterProduct(images));

        // Start at the selected image.
        mViewPager.setCurrentItem(position);
        mViewPager.setPageMargin(sizes.getMediumPadding());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                header.setText((position + 1) + " of " + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    class CustomPagerAdapterProduct extends PagerAdapter {

        private LayoutInflater mLayoutInflater;
        private ArrayList<String> imagesMedia;

        CustomPagerAdapterProduct(ArrayList<String> imagesMedia) {
            this.imagesMedia = imagesMedia;
            mLayoutInflater = (LayoutInflater) cxt
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imagesMedia.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.images_row, container, false);
            final PhotoView preview = itemView.findViewById(R.id.preview);
            final ProgressBar progressBar = itemView.findViewById(R.id.progressBar1);
            // Both callbacks return false, so Glide still handles the image itself, and the
            // spinner is hidden whether the load succeeds or fails.
            GlideApp.with(cxt.getApplicationContext())
                    .load(imagesMedia.get(position))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(preview);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of images_row to be a FrameLayout; any other root
            // type throws ClassCastException here.
            container.removeView((FrameLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
