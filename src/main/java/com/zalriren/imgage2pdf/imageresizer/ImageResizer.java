package com.zalriren.imgage2pdf.imageresizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizer {

    /**
     * Decodes the image file to fit within maxWidth × maxHeight, keeping its ratio. Null when the
     * file is not an image.
     */
    public static Bitmap resize(File file, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap == null ? null : resize(bitmap, maxWidth, maxHeight);
    }

    /**
     * Scales down a bitmap larger than the bounds, keeping its ratio: 2048×1365 within 1024×1365
     * gives 1024×683. A bitmap that fits is returned as it is.
     */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Saves the bitmap as a JPEG of the given quality (0 to 100). True when it was written.
     */
    public static boolean saveToFile(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
