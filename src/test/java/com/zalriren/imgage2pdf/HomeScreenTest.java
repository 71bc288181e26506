/*
 * Checks MainActivity's PDF list: which Downloads rows it shows, in what order, how each row's
 * size and date read, and what the open, share and delete buttons start. Files are seeded in the
 * media store before the activity is built. launch waits for the view model to publish a list and
 * for the progress bar to hide before any row is read. Two tests answer the activity's permission
 * request by hand, once refused and once granted.
 */
package com.zalriren.imgage2pdf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppSupport {
    private static final Uri DOWNLOADS = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    /**
     * These hold the store URIs of the two listed PDFs, so tests can compare intent URIs against
     * them and query the rows.
     */
    private Uri older;
    private Uri newer;

    /**
     * Only the two PDFs in Download/Invision/ should be listed. newer has 2,500,000 bytes and
     * older 1234, which read as 2.5 MB and 1.2 kB.
     */
    private void addFiles() throws IOException {
        older = addMedia(DOWNLOADS, "Download/Invision/", "older.pdf", "application/pdf", new byte[1234], 1000);
        newer = addMedia(DOWNLOADS, "Download/Invision/", "newer.pdf", "application/pdf", new byte[2_500_000], 2000);
        addMedia(DOWNLOADS, "Download/Other/", "other.pdf", "application/pdf", new byte[100], 3000);
        addMedia(DOWNLOADS, "Download/Invision/", "notes.txt", "text/plain", new byte[100], 4000);
    }

    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the LiveData value and the hidden progress bar are awaited, so rows exist before a
        // test reads them.
        waitFor(() -> activity.viewModel.getDocumentsLiveData().getValue() != null
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recylerView);
    }

    /**
     * Keeps the row id but moves it under the external Files collection, the form the app puts in
     * its intents.
     */
    private static Uri fileUri(Uri uri) {
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ContentUris.parseId(uri));
    }

    @Test
    public void listsOnlyThePdfsOfInvisionNewestFirst() throws Exception {
        grantPermissions();
        addFiles();
        MainActivity activity = launch();

        assertEquals("My PDFs", ((TextView) activity.findViewById(R.id.headertext)).getText().toString());
        // Two rows, newest first. The PDF in the other folder and the text file are left out.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        View first = row(list(activity), 0);
        assertEquals("newer.pdf", text(first, R.id.filename));
        assertTrue(text(first, R.id.filedetails), text(first, R.id.filedetails)
                .matches("2\\.5 MB \\| \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d [AP]M"));
        View second = row(list(activity), 1);
        assertEquals("older.pdf", text(second, R.id.filename));
        assertTrue(text(second, R.id.filedetails).startsWith("1.2 kB | "));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyMsg).getVisibility());
    }

    @Test
    public void openShowsAChooserForThePdf() throws Exception {
        grantPermissions();
        addFiles();
        MainActivity activity = launch();

        // Row 0 is newer.pdf.
        row(list(activity), 0).findViewById(R.id.open).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open File", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps a view intent for the PDF that grants read access to the receiving
        // app.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(fileUri(newer), view.getData());
        assertEquals("application/pdf", view.getType());
        assertNotEquals(0, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void shareSendsThePdf() throws Exception {
        grantPermissions();
        addFiles();
        MainActivity activity = launch();

        row(list(activity), 1).findViewById(R.id.share).performClick();

        // The share intent starts asynchronously, so the test waits for it before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/pdf", sent.getType());
        assertEquals(fileUri(older), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenRemovesThePdfFromTheStoreAndTheDisk() throws Exception {
        grantPermissions();
        addFiles();
        MainActivity activity = launch();
        // The file is checked on disk directly, to show that deleting removes the file and not
        // only the store row.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/Invision/newer.pdf");

        row(list(activity), 0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete?", shadowOf(dialog).getMessage().toString());
        // Declining leaves both the file and the two rows as they were.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(file.exists());
        assertEquals(2, list(activity).getAdapter().getItemCount());

        row(list(activity), 0).findViewById(R.id.delete).performClick();
        // Confirming on a fresh dialog deletes row 0, which is newer.pdf.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("older.pdf", text(row(list(activity), 0), R.id.filename));
        assertFalse(file.exists());
        // The deleted row's URI no longer returns any row from the resolver.
        try (Cursor cursor = resolver.query(newer, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void refusedPermissionIsSaid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without permissions the activity asks for them on start. The captured request code and
        // names are replayed in the answer below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        TextView emptyMsg = activity.findViewById(R.id.emptyMsg);
        assertEquals(View.VISIBLE, emptyMsg.getVisibility());
        assertEquals("Permission not granted", emptyMsg.getText().toString());
    }

    @Test
    public void permissionGrantedWhenAskedLoadsTheListAndAnEmptyOneShowsTheHint() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Permissions are granted before the answer arrives, so the load it triggers can read the
        // store.
        grantPermissions();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        TextView emptyMsg = activity.findViewById(R.id.emptyMsg);
        // With nothing seeded, the loaded list is empty and the hint text is shown.
        waitFor(() -> emptyMsg.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.start_tapping), emptyMsg.getText().toString());
    }
}
