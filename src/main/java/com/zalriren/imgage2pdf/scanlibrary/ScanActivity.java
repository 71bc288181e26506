package com.zalriren.imgage2pdf.scanlibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalriren.imgage2pdf.R;
import com.zalriren.imgage2pdf.camera.StorageLoaction;
import com.zalriren.imgage2pdf.imageresizer.ImageResizer;
import com.zalriren.imgage2pdf.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;

/**
 * The page editor. Shows the image at "ImageBasePath" (a file path or a content URI), turns it a
 * quarter clockwise at each Rotate, and on Done returns the turned copy's file URI as
 * "scannedResult". Back returns RESULT_CANCELED.
 */
public class ScanActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView scanImage;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        scanImage = findViewById(R.id.scanImage);
        findViewById(R.id.rotate).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        bitmap = loadImage(getIntent().getStringExtra("ImageBasePath"));
        scanImage.setImageBitmap(bitmap);
    }

    private Bitmap loadImage(String path) {
        try (InputStream in = ImageUtils.openImage(this, path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rotate) {
            bitmap = ImageUtils.rotate(bitmap, 90);
            scanImage.setImageBitmap(bitmap);
        } else if (v.getId() == R.id.done) {
            // An image that could not be read leaves with no result.
            File file = bitmap == null ? null : ImageUtils.makeTempFile(this, StorageLoaction.SnapHW_Notes, "SCAN_", ".jpg");
            if (file != null && ImageResizer.saveToFile(bitmap, file, 95)) {
                setResult(RESULT_OK, new Intent().putExtra("scannedResult", Uri.fromFile(file)));
            }
            finish();
        }
    }
}
