package com.zalriren.imgage2pdf.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.zalriren.imgage2pdf.ScopedStorageUtilsKt;
import com.zalriren.imgage2pdf.camera.StorageLoaction;
import com.zalriren.imgage2pdf.imageresizer.ImageResizer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Makes the folder if needed and a new empty file in it, named prefix, a unique number and
     * suffix. Null when the file can't be made.
     */
    public static File makeTempFile(Context context, String folder, String prefix, String suffix) {
        File dir = new File(folder);
        dir.mkdirs();
        try {
            return File.createTempFile(prefix, suffix, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the picture at the file URI to the media scanner, so that it shows in the gallery.
     */
    public static void addPicInGallery(Context context, Uri uri) {
        MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Turns the bitmap as the EXIF orientation of the file at path says. A file without one, or
     * that can't be read, leaves the bitmap as it is.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        try {
            return rotate(bitmap, new ExifInterface(path));
        } catch (IOException e) {
            return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /**
     * Turns the bitmap clockwise by degrees. A null bitmap stays null.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A video's duration in ms from the media store, 0 when it is unknown.
     */
    public static long getDuration(ContentResolver resolver, int mediaId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DURATION}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /**
     * Opens the image at path, a file path or a content URI.
     */
    public static InputStream openImage(Context context, String path) throws IOException {
        return ScopedStorageUtilsKt.isLocalContentUri(path)
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new FileInputStream(path);
    }

    /**
     * Writes the image at info.path (a file path or a content URI), upright by its EXIF
     * orientation and fitted within the default page image size, as a JPEG of the given quality
     * into the app's storage, and points info.path at it. An empty path or an image that can't
     * be read is left as it is. Returns info.path.
     */
    public static String compressImage(Context context, MediaFileInfo info, int quality) {
        if (TextUtils.isEmpty(info.path)) {
            return info.path;
        }
        try {
            byte[] bytes;
            try (InputStream in = openImage(context, info.path)) {
                bytes = ScopedStorageUtilsKt.streamToByteArray(in);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return info.path;
            }
            bitmap = rotate(bitmap, new ExifInterface(new ByteArrayInputStream(bytes)));
            bitmap = ImageResizer.resize(bitmap, StorageLoaction.DEFAULT_IMAGE_WIDTH_SIZE, StorageLoaction.DEFAULT_IMAGE_HEIGHT_SIZE);
            File file = makeTempFile(context, StorageLoaction.SnapHW_Notes, "IMG_", ".jpg");
            if (file != null && ImageResizer.saveToFile(bitmap, file, quality)) {
                info.path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.path;
    }
}
