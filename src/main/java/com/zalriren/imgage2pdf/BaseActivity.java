package com.zalriren.imgage2pdf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Base of the screens that read or write images. Checks their permissions and, when some are
 * missing, asks for them and hands the user's answer to the callback.
 */
public class BaseActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST = 1001;

    protected Activity mActivity;
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        /**
         * isGranted is true only when every permission asked for was granted.
         */
        void onResult(boolean isGranted);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    /**
     * Returns true when the storage permissions are granted already. Otherwise asks for them and
     * returns false; the answer goes to callback.
     */
    public boolean checkReadWritePermissions(PermissionCallback callback) {
        return checkPermissions(storagePermissions(), callback);
    }

    /**
     * As checkReadWritePermissions, with the camera permission too.
     */
    public boolean checkCameraStoragePermissions(PermissionCallback callback) {
        ArrayList<String> permissions = storagePermissions();
        permissions.add(Manifest.permission.CAMERA);
        return checkPermissions(permissions, callback);
    }

    /**
     * From Android 13 images are read with READ_MEDIA_IMAGES, before it with the storage pair.
     */
    private static ArrayList<String> storagePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    private boolean checkPermissions(ArrayList<String> permissions, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) {
            return;
        }
        // An empty answer means the request was interrupted, which counts as refused.
        boolean isGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            isGranted = isGranted && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        callback.onResult(isGranted);
    }
}
