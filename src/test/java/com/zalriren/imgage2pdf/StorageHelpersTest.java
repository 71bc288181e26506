/*
 * Tests helpers that work apart from any screen. These are the Kotlin scoped-storage functions for
 * lookups by name, URIs, existence checks, file names and stream reading; HomeAdapter's size and
 * date text; MediaFileInfo's parcel round trip; and SnapApplication's folder constants, process
 * checks, last-activity tracking and dialog dismissal. Most tests seed rows through the resolver,
 * then compare each helper's string or boolean result, with an empty string meaning not found.
 */
package com.zalriren.imgage2pdf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StorageHelpersTest extends AppSupport {

    @Test
    public void lookUpsByNameFindRowsOfTheSnapHomeworkBucket() throws Exception {
        // The same name pattern sits in two Downloads folders, with an image in a matching
        // Pictures folder, so lookups must filter by folder and collection as well as by name.
        Uri doc = addMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/SnapHomework/", "doc.pdf", "application/pdf", new byte[10], 1);
        addMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/Other/", "other.pdf", "application/pdf", new byte[10], 1);
        Uri picture = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/SnapHomework/", "pic.jpg", "image/jpeg", jpeg(4, 4), 1);

        // A Downloads file under SnapHomework comes back as its content URI string. A PDF in
        // another folder, or a name found only among images, gives an empty string.
        assertEquals(doc.toString(), ScopedStorageUtilsKt.getDownloadPathByName(resolver, "doc.pdf"));
        assertEquals("", ScopedStorageUtilsKt.getDownloadPathByName(resolver, "other.pdf"));
        assertEquals("", ScopedStorageUtilsKt.getDownloadPathByName(resolver, "pic.jpg"));
        // The image lookup searches the images collection instead and returns an empty string when
        // nothing matches.
        assertEquals(picture.toString(), ScopedStorageUtilsKt.getImageUriPathByName(resolver, "pic.jpg"));
        assertEquals("", ScopedStorageUtilsKt.getImageUriPathByName(resolver, "missing.jpg"));
    }

    @Test
    public void fileAndUriChecks() throws Exception {
        Uri doc = addMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/Invision/", "doc.pdf", "application/pdf", new byte[10], 1);
        File file = writeFile(new File(app.getCacheDir(), "page.jpg"), new byte[3000]);

        assertTrue(ScopedStorageUtilsKt.isScopedStorage());
        // For an image media type the id is appended to the images collection; for any other type,
        // to the external Files collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42",
                ScopedStorageUtilsKt.getFileUri("42", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).toString());
        assertEquals(MediaStore.Files.getContentUri("external") + "/42",
                ScopedStorageUtilsKt.getFileUri("42", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE).toString());
        assertTrue(ScopedStorageUtilsKt.isLocalContentUri(doc.toString()));
        // The scheme check ignores case, and a plain file path is not a content URI.
        assertTrue(ScopedStorageUtilsKt.isLocalContentUri("CONTENT://media/external/file/1"));
        assertFalse(ScopedStorageUtilsKt.isLocalContentUri(file.getPath()));

        // Existence accepts a file path or a content URI. An empty string, or a URI for a row
        // never inserted, gives false.
        assertFalse(ScopedStorageUtilsKt.localFileExist("", resolver));
        assertTrue(ScopedStorageUtilsKt.localFileExist(file.getPath(), resolver));
        assertTrue(ScopedStorageUtilsKt.localFileExist(doc.toString(), resolver));
        assertFalse(ScopedStorageUtilsKt.localFileExist(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/99", resolver));

        // For a URI the name comes from the media store; for a plain path it is the last segment.
        assertEquals("doc.pdf", ScopedStorageUtilsKt.getFileNameByUri(resolver, doc.toString()));
        assertEquals("page.jpg", ScopedStorageUtilsKt.getFileNameByUri(resolver, file.getPath()));

        byte[] bytes = new byte[3000];
        // A 3000-byte input, zero in its first 1000 bytes and 7 after, must come back byte for
        // byte.
        Arrays.fill(bytes, 1000, 3000, (byte) 7);
        assertArrayEquals(bytes, ScopedStorageUtilsKt.streamToByteArray(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void sizeTextAcrossUnitsAndDates() {
        HomeAdapter adapter = new HomeAdapter(null, app);
        // Units step by 1000 with one decimal; plain bytes are shown whole.
        assertEquals("0 B", adapter.humanReadableByteCountSI(0));
        assertEquals("999 B", adapter.humanReadableByteCountSI(999));
        assertEquals("1.0 kB", adapter.humanReadableByteCountSI(1000));
        // 999,949 rounds to 999.9 kB. 999,950 would round to 1000.0 kB, so it moves up to 1.0 MB
        // instead.
        assertEquals("999.9 kB", adapter.humanReadableByteCountSI(999_949));
        assertEquals("1.0 MB", adapter.humanReadableByteCountSI(999_950));
        assertEquals("1.2 MB", adapter.humanReadableByteCountSI(1_234_567));
        // Integer.MAX_VALUE reads as 2.1 GB, and negative sizes keep their sign.
        assertEquals("2.1 GB", adapter.humanReadableByteCountSI(2_147_483_647));
        assertEquals("-1.5 kB", adapter.humanReadableByteCountSI(-1500));
        // mid-November 2023 in every time zone
        assertEquals("Nov 2023", HomeAdapter.getDate(1_700_000_000_000L, "MMM yyyy"));
    }

    @Test
    public void mediaFileInfoSurvivesAParcelRoundTrip() {
        MediaFileInfo info = new MediaFileInfo();
        info.source_type = "aws";
        info.path = "content://media/external/images/media/3";
        info.extension = "jpg";
        info.name = "trip.jpg";
        info.localFile = new File("/tmp/trip.jpg");
        info.media_id = 3;
        info.media_type = 1;
        info.isSelected = true;
        info.morePages.add("page2.jpg");
        info.size = 1234;
        info.duration = "02:05";
        info.createdDateTime = "17 Dec 2026 06:10 AM";
        Parcel parcel = Parcel.obtain();
        // The parcel is written once and read twice: through CREATOR, then through readFromParcel
        // on a blank instance.
        info.writeToParcel(parcel, 0);

        for (int i = 0; i < 2; i++) {
            // Rewinding before each read makes both paths start at the first written field.
            parcel.setDataPosition(0);
            MediaFileInfo copy;
            if (i == 0) {
                copy = MediaFileInfo.CREATOR.createFromParcel(parcel);
            } else {
                copy = new MediaFileInfo();
                copy.readFromParcel(parcel);
            }
            assertEquals("aws", copy.source_type);
            assertEquals(info.path, copy.path);
            assertEquals("jpg", copy.extension);
            assertEquals("trip.jpg", copy.name);
            assertEquals(info.localFile, copy.localFile);
            assertEquals(3, copy.media_id);
            assertEquals(1, copy.media_type);
            // status is never set above, yet both paths must read it back as -1.
            assertEquals(-1, copy.status);
            assertTrue(copy.isSelected);
            assertFalse(copy.noPreview);
            assertEquals(info.morePages, copy.morePages);
            assertEquals(1234, copy.size);
            assertEquals("02:05", copy.duration);
            assertEquals(info.createdDateTime, copy.createdDateTime);
        }
        parcel.recycle();
    }

    @Test
    public void applicationFoldersProcessesDialogsAndLastActivity() {
        // Both folder constants end in /Invision/, the folder the converted PDFs are found in.
        assertTrue(SnapApplication.STORAGE_DIR.endsWith("/Invision/"));
        assertTrue(SnapApplication.APP_STORAGE_DIR.endsWith("/Invision/"));
        assertTrue(SnapApplication.isAppRunning(app));
        assertTrue(SnapApplication.isAppForeground(app));
        // A package that is not installed reports false.
        assertFalse(SnapApplication.appInstalledOrNot(app, "com.example.absent"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        // After pausing, the application still reports this activity as the last foreground one.
        assertSame(controller.get(), ((SnapApplication) app).getLastForegroundActivity());

        Dialog dialog = new Dialog(controller.get());
        dialog.show();
        SnapApplication.mDialogWeakReference = new WeakReference<>(dialog);
        // dismissDlg closes the dialog held by the static weak reference and sets the reference to
        // null.
        SnapApplication.dismissDlg();
        assertFalse(dialog.isShowing());
        assertNull(SnapApplication.mDialogWeakReference);
    }
}
