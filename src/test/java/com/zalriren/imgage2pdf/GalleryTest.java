/*
 * Exercises GalleryActivity's folder grid and image selection over a media store seeded with
 * images in two folders and one non-image download. Each test opens the gallery, waits for the
 * folder grid, then clicks rows. A folder row swaps the grid to that folder's images, an image row
 * toggles its selection, and the left icon returns to the folders. One test walks from the home
 * button through the camera screen and gallery to the page screen, handing each result back by
 * hand. Others cover reloading, the selection limit, a picture with no bucket name and a refused
 * permission.
 */
package com.zalriren.imgage2pdf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.zalriren.imgage2pdf.camera.CameraActivity;
import com.zalriren.imgage2pdf.camera.GalleryActivity;
import com.zalriren.imgage2pdf.createpdf.CreatePdfActivity;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppSupport {

    /**
     * Three JPEGs go under Pictures/Trip/, one PNG under Pictures/Notes/ and a text file under
     * Download/. Only the image folders should be listed, with counts 3 and 1.
     */
    private void addPictures() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/", "trip1.jpg", "image/jpeg", jpeg(40, 30), 3000);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/", "trip2.jpg", "image/jpeg", jpeg(40, 30), 3100);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip/", "trip3.jpg", "image/jpeg", jpeg(40, 30), 3200);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Notes/", "note.png", "image/png", png.toByteArray(), 2000);
        addMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/", "list.txt", "text/plain", new byte[10], 4000);
    }

    /**
     * Loading is asynchronous, so this waits until the loader is hidden and the grid has a row. A
     * grid that stays empty keeps it waiting.
     */
    private static GalleryActivity open(ActivityController<GalleryActivity> controller) throws InterruptedException {
        GalleryActivity gallery = controller.setup().get();
        waitFor(() -> gallery.findViewById(R.id.loadImages).getVisibility() == View.GONE
                && grid(gallery).getAdapter().getItemCount() > 0);
        return gallery;
    }

    private static RecyclerView grid(GalleryActivity gallery) {
        return gallery.findViewById(R.id.recycler_view);
    }

    @Test
    public void picksFromTwoFoldersReachThePageScreen() throws Exception {
        grantPermissions();
        addPictures();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult cameraRequest = shadowOf(main).getNextStartedActivityForResult();
        // Activities built by Robolectric are not linked. The camera is therefore built from the
        // captured intent, and results are later passed back with receiveResult.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(cameraRequest.intent)).setup().get();
        camera.findViewById(R.id.galleryTxt).performClick();
        ShadowActivity.IntentForResult galleryRequest = shadowOf(camera).getNextStartedActivityForResult();
        // The gallery request must carry request code 108 and a MAX_LIMIT extra of 2000.
        assertEquals(108, galleryRequest.requestCode);
        assertEquals(2000, galleryRequest.intent.getIntExtra("MAX_LIMIT", 0));
        GalleryActivity gallery = open(Robolectric.buildActivity(GalleryActivity.class, new Intent(galleryRequest.intent)));

        RecyclerView grid = grid(gallery);
        // Trip comes before Notes, each with its image count; the text file adds no folder.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Trip", text(row(grid, 0), R.id.tv_name));
        assertEquals("3", text(row(grid, 0), R.id.tv_number));
        assertEquals("Notes", text(row(grid, 1), R.id.tv_name));
        assertEquals("1", text(row(grid, 1), R.id.tv_number));

        // Opening Trip shows its three images. Its row 0 is trip3.jpg, as the final checks
        // confirm.
        row(grid, 0).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 0).performClick();
        // The left icon goes back to the two folders, and the Trip pick survives the switch.
        gallery.findViewById(R.id.leftIcon).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Opens Notes and selects its single image, so the header counts picks from both folders.
        row(grid, 1).performClick();
        row(grid, 0).performClick();
        assertEquals("Attachments (2)", text(gallery.getWindow().getDecorView(), R.id.headertext));
        gallery.findViewById(R.id.done).performClick();

        assertEquals(RESULT_OK, shadowOf(gallery).getResultCode());
        // The camera must finish with RESULT_OK itself so its result can reach the home screen,
        // which then starts the page screen.
        shadowOf(camera).receiveResult(galleryRequest.intent, RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(cameraRequest.intent, RESULT_OK, shadowOf(camera).getResultIntent());

        Intent pages = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatePdfActivity.class.getName(), pages.getComponent().getClassName());
        ArrayList<MediaFileInfo> picked = pages.getParcelableArrayListExtra("MediaListKey");
        assertEquals(2, picked.size());
        // The list holds note.png before trip3.jpg, and paths are content URIs under the images
        // collection, not file paths.
        assertEquals("note.png", picked.get(0).name);
        assertEquals("trip3.jpg", picked.get(1).name);
        assertTrue(picked.get(1).path.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void tappingAnImageSelectsItAndTappingAgainDeselectsIt() throws Exception {
        grantPermissions();
        addPictures();
        GalleryActivity gallery = open(Robolectric.buildActivity(GalleryActivity.class));
        RecyclerView grid = grid(gallery);
        // Row 0 is the Trip folder; after this click, rows are images.
        row(grid, 0).performClick();

        row(grid, 1).performClick();
        // A selection updates the header count, reveals the done button and shows a checked box on
        // the image.
        assertEquals("Attachments (1)", text(gallery.getWindow().getDecorView(), R.id.headertext));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.done).getVisibility());
        CheckBox check = row(grid, 1).findViewById(R.id.selected);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertTrue(check.isChecked());

        // A second tap clears the selection, and with nothing selected the done button hides
        // again.
        row(grid, 1).performClick();
        assertEquals("Attachments (0)", text(gallery.getWindow().getDecorView(), R.id.headertext));
        assertEquals(View.GONE, gallery.findViewById(R.id.done).getVisibility());
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.selected).getVisibility());
    }

    @Test
    public void comingBackToTheGalleryListsEachFolderOnce() throws Exception {
        grantPermissions();
        addPictures();
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class);
        GalleryActivity gallery = open(controller);
        // The lifecycle cycle triggers another load, and idling lets it finish. The count must
        // still be two, with no folder repeated.
        controller.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, grid(gallery).getAdapter().getItemCount());
    }

    @Test
    public void selectionStopsAtTheLimitGiven() throws Exception {
        grantPermissions();
        addPictures();
        GalleryActivity gallery = open(Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("MAX_LIMIT", 1)));
        RecyclerView grid = grid(gallery);
        row(grid, 0).performClick();
        // With one image already selected, the tap on row 1 is ignored: the count stays at one and
        // row 1 gets no check.
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        assertEquals("Attachments (1)", text(gallery.getWindow().getDecorView(), R.id.headertext));
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.selected).getVisibility());
        gallery.findViewById(R.id.done).performClick();
        // The result list is read as a serializable extra named data, and its size matches the
        // capped selection.
        ArrayList<?> picked = (ArrayList<?>) shadowOf(gallery).getResultIntent().getSerializableExtra("data");
        assertEquals(1, picked.size());
    }

    @Test
    public void aPictureWithNoBucketNameStopsNoOtherFolder() throws Exception {
        grantPermissions();
        addPictures();
        // This image has an empty relative path, and its bucket display name is then cleared to
        // null through the resolver.
        Uri loose = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "", "loose.jpg", "image/jpeg", jpeg(40, 30), 5000);
        ContentValues noBucket = new ContentValues();
        noBucket.putNull(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        resolver.update(loose, noBucket, null, null);
        RecyclerView grid = grid(open(Robolectric.buildActivity(GalleryActivity.class)));
        // The nameless picture gets its own folder, listed first with a count of 1; Trip and Notes
        // follow unchanged.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("1", text(row(grid, 0), R.id.tv_number));
        assertEquals("Trip", text(row(grid, 1), R.id.tv_name));
        assertEquals("Notes", text(row(grid, 2), R.id.tv_name));
    }

    @Test
    public void refusedPermissionShowsItsNotice() {
        // Without grantPermissions, the gallery shows the permission notice and hides the loader
        // instead of loading.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tvPermission).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.loadImages).getVisibility());
    }
}
