/*
 * Covers CreatePdfActivity's page grid: viewing, deleting, editing and adding pages. The grid
 * shows one tile more than there are pages, with the add tile at row 0 and page i at row i.
 * getIMGPATH keeps the same indexes as the rows. Edits go through ScanActivity, and additions come
 * from CameraActivity or a gallery-style result. Each is started for a result that the test
 * captures, runs and hands back with receiveResult.
 */
package com.zalriren.imgage2pdf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalriren.imgage2pdf.camera.CameraActivity;
import com.zalriren.imgage2pdf.createpdf.CreatePdfActivity;
import com.zalriren.imgage2pdf.scanlibrary.ScanActivity;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PageScreenTest extends AppSupport {

    /**
     * Fills the path, a name taken from the path's last segment, and a fixed jpg extension. Used
     * for launched pages and for fake gallery results alike.
     */
    private static MediaFileInfo page(String path) {
        MediaFileInfo info = new MediaFileInfo();
        info.path = path;
        info.name = new File(path).getName();
        info.extension = "jpg";
        return info;
    }

    /**
     * Writes page1.jpg through pageN.jpg, each a 300 by 200 JPEG, and passes them in order.
     */
    private CreatePdfActivity launch(int count) throws Exception {
        ArrayList<MediaFileInfo> pages = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            pages.add(page(writeFile(new File(app.getCacheDir(), "page" + i + ".jpg"), jpeg(300, 200)).getPath()));
        }
        Intent intent = new Intent(app, CreatePdfActivity.class).putParcelableArrayListExtra("MediaListKey", pages);
        return Robolectric.buildActivity(CreatePdfActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(CreatePdfActivity activity) {
        return activity.findViewById(R.id.recylerView);
    }

    @Test
    public void tappingAPageOpensTheViewerAtIt() throws Exception {
        CreatePdfActivity activity = launch(3);
        assertEquals("Create PDF", ((TextView) activity.findViewById(R.id.headertext)).getText().toString());
        // Three pages give four tiles, counting the add tile.
        assertEquals(4, grid(activity).getAdapter().getItemCount());

        // Row 2 is the second page, so the viewer opens on pager item 1 and the header counts from
        // one: 2 of 3.
        row(grid(activity), 2).findViewById(R.id.image).performClick();

        Dialog viewer = ShadowDialog.getLatestDialog();
        TextView header = viewer.findViewById(R.id.header);
        assertEquals("2 of 3", header.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("3 of 3", header.getText().toString());
        viewer.findViewById(R.id.close).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void deletingTheLastPageHidesCreatePdf() throws Exception {
        CreatePdfActivity activity = launch(2);
        View createPdf = activity.findViewById(R.id.createPdf);

        // Deleting row 1 removes page1. page2 moves to index 1, and the create button stays while
        // a page remains.
        row(grid(activity), 1).findViewById(R.id.delete).performClick();
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        assertEquals("page2.jpg", activity.getIMGPATH().get(1).name);
        assertEquals(View.VISIBLE, createPdf.getVisibility());

        // Removing the last page leaves only the add tile, and the create button hides.
        row(grid(activity), 1).findViewById(R.id.delete).performClick();
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, createPdf.getVisibility());
    }

    @Test
    public void anEditedPageReplacesItsImageInPlace() throws Exception {
        CreatePdfActivity activity = launch(3);
        row(grid(activity), 2).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The edit intent carries the current path of the page at that row.
        assertEquals(activity.getIMGPATH().get(2).path, edit.intent.getStringExtra("ImageBasePath"));

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent(edit.intent)).setup().get();
        // One rotation turns the 300 by 200 page into a 200 by 300 image.
        scan.findViewById(R.id.rotate).performClick();
        scan.findViewById(R.id.done).performClick();

        assertEquals(RESULT_OK, shadowOf(scan).getResultCode());
        Uri edited = shadowOf(scan).getResultIntent().getParcelableExtra("scannedResult");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(edited.getPath(), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(300, bounds.outHeight);

        shadowOf(activity).receiveResult(edit.intent, RESULT_OK, shadowOf(scan).getResultIntent());
        // The edited image replaces the path at the same index, and the count stays at four.
        assertEquals(edited.getPath(), activity.getIMGPATH().get(2).path);
        assertEquals(4, activity.getIMGPATH().size());
    }

    @Test
    public void theAddTileAppendsAPhotoFromTheCamera() throws Exception {
        CreatePdfActivity activity = launch(1);
        row(grid(activity), 0).findViewById(R.id.addPage).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // Both the camera result and the gallery-style result below come back on this request
        // code.
        assertEquals(2222, add.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(add.intent)).setup().get();
        camera.findViewById(R.id.ivCapture).performClick();
        // Idling lets the capture finish and the camera set its result before it is read.
        shadowOf(getMainLooper()).idle();

        shadowOf(activity).receiveResult(add.intent, RESULT_OK, shadowOf(camera).getResultIntent());

        assertEquals(3, grid(activity).getAdapter().getItemCount());
        // The path of the camera result's data URI becomes the new page at index 2.
        assertEquals(shadowOf(camera).getResultIntent().getData().getPath(), activity.getIMGPATH().get(2).path);
    }

    @Test
    public void aGalleryPickAddsOnlyThePagesNotThereYet() throws Exception {
        CreatePdfActivity activity = launch(1);
        row(grid(activity), 0).findViewById(R.id.addPage).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<MediaFileInfo> picked = new ArrayList<>();
        // One picked entry repeats page1's path and one is new. The result carries a type and a
        // data list instead of a data URI.
        picked.add(page(activity.getIMGPATH().get(1).path));
        picked.add(page("content://media/external/images/media/7"));
        Intent result = new Intent().setType("other").putParcelableArrayListExtra("data", picked);

        shadowOf(activity).receiveResult(add.intent, RESULT_OK, result);

        // The repeated path is skipped, and only the new content URI is appended.
        assertEquals(3, activity.getIMGPATH().size());
        assertEquals("content://media/external/images/media/7", activity.getIMGPATH().get(2).path);
    }
}
