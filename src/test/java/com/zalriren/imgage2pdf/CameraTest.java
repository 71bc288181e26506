/*
 * Tests the camera screen through the app's activities. One test goes from the main screen's
 * button through a capture back to the page screen; the others cover the flash and facing buttons,
 * leaving with back, and a refused camera permission. AppSupport registers the media provider
 * before each test, and each test builds its own activities.
 */
package com.zalriren.imgage2pdf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriren.imgage2pdf.camera.CameraActivity;
import com.zalriren.imgage2pdf.camera.StorageLoaction;
import com.zalriren.imgage2pdf.createpdf.CreatePdfActivity;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends AppSupport {

    /**
     * Idling runs the capture's posted result before it is read. The path comes from the result's
     * data, so this helper only suits a capture that sets a result.
     */
    private static File capture(CameraActivity camera) {
        camera.findViewById(R.id.ivCapture).performClick();
        shadowOf(getMainLooper()).idle();
        return new File(shadowOf(camera).getResultIntent().getData().getPath());
    }

    @Test
    public void captureBringsThePhotoToThePageScreen() throws Exception {
        // With these granted, the button starts the camera instead of asking for permissions.
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2222, request.requestCode);
        // A copy of the requested intent, so the camera gets the same extras the main screen sent.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(request.intent)).setup().get();

        File photo = capture(camera);

        assertTrue(camera.isFinishing());
        assertEquals(RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals("image/jpeg", result.getType());
        assertTrue(photo.getName().matches("IMG_.*\\.jpg"));
        // Canonical files are compared, so a relative or linked storage folder still matches.
        assertEquals(new File(StorageLoaction.SnapHW_Capture_Images).getCanonicalFile(), photo.getParentFile().getCanonicalFile());
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), jpeg);
        // the biggest offered size that is at least 1024 wide and 1024 × 1365 in area
        assertEquals(1600, jpeg.outWidth);
        // 1600 × 1200 is 1,920,000 pixels, above 1024 × 1365, which is 1,397,760.
        assertEquals(1200, jpeg.outHeight);

        // Hands the camera's result back to the main screen as the system would, which then starts
        // the page screen.
        shadowOf(main).receiveResult(request.intent, RESULT_OK, result);

        Intent pages = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatePdfActivity.class.getName(), pages.getComponent().getClassName());
        // The file's name gives the extension: "IMG_….jpg" yields "jpg".
        ArrayList<MediaFileInfo> list = pages.getParcelableArrayListExtra("MediaListKey");
        assertEquals(1, list.size());
        assertEquals(photo.getPath(), list.get(0).path);
        assertEquals(photo.getName(), list.get(0).name);
        assertEquals("jpg", list.get(0).extension);
        // The shadow records each path given to the media scanner, so this checks that the photo
        // was handed to it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }

    @Test
    public void flashCyclesAndFacingSwitchesWithTheirIcons() {
        // No permissions are granted here, because the activity is built directly.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ImageButton flash = camera.findViewById(R.id.ivFlash);
        ImageButton facing = camera.findViewById(R.id.ivFacing);
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Starting from off, each tap moves off to auto, to on, to off; the fourth tap shows the
        // cycle wrapping.
        int[] cycle = {R.drawable.flash_auto, R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_auto};
        for (int icon : cycle) {
            flash.performClick();
            // Advances the main looper's clock by 100 ms, so work posted with a delay runs before
            // the next tap.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(icon, shadowOf(flash.getDrawable()).getCreatedFromResId());
        }
        facing.performClick();
        // The facing icon changes as the click is handled, before any idling.
        assertEquals(R.drawable.camera_front, shadowOf(facing.getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        facing.performClick();
        assertEquals(R.drawable.camera_back, shadowOf(facing.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backLeavesWithoutResultAndDeletesTheLastPicture() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.leftIcon).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertNull(shadowOf(camera).getResultIntent());

        // A fresh activity, since the first one is already finishing.
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class).setup().get();
        File photo = capture(shot);
        assertTrue(photo.exists());
        shot.findViewById(R.id.leftIcon).performClick();
        // Back after a capture removes the file that capture wrote.
        assertFalse(photo.exists());
    }

    @Test
    public void refusedCameraPermissionIsSaid() {
        // Only the media permission is granted, so the button's check finds just CAMERA missing
        // and asks for it alone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Delivers a denial directly, as the system would after the dialog; BaseActivity then
        // reports the request as refused to its callback.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();

        // The snackbar's text view comes from the Material library, not the app's resources.
        TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Permission required", snackbar.getText().toString());
        assertTrue(main.isFinishing());
    }
}
