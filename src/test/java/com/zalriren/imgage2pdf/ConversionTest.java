/*
 * Drives CreatePdfActivity end to end under Robolectric. Each test builds the activity from page
 * files passed in the intent, opens the naming dialog, types a name and confirms, then waits for
 * the activity to finish before finding the PDF through the Downloads media store. PDFBox parses
 * the result to check page count, page size and where each image is drawn. Other tests cover a
 * refused empty name, a page whose file is missing, how quality options change file size, and
 * ImageUtils.compressImage's rotation and downscaling.
 */
package com.zalriren.imgage2pdf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.zalriren.imgage2pdf.createpdf.CreatePdfActivity;
import com.zalriren.imgage2pdf.utils.ImageUtils;
import com.zalriren.imgage2pdf.utils.MediaFileInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversionTest extends AppSupport {

    /**
     * Builds one page entry per file with only path and name set. setup runs the activity to
     * resumed, so its views exist when the test continues.
     */
    private CreatePdfActivity launch(File... images) {
        ArrayList<MediaFileInfo> pages = new ArrayList<>();
        for (File image : images) {
            MediaFileInfo info = new MediaFileInfo();
            info.path = image.getPath();
            info.name = image.getName();
            pages.add(info);
        }
        Intent intent = new Intent(app, CreatePdfActivity.class).putParcelableArrayListExtra("MediaListKey", pages);
        return Robolectric.buildActivity(CreatePdfActivity.class, intent).setup().get();
    }

    /**
     * The click only posts the dialog; idling the main looper lets it show before the most recent
     * dialog is fetched.
     */
    private static AlertDialog namingDialog(CreatePdfActivity activity) {
        activity.findViewById(R.id.createPdf).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Confirming may start an asynchronous conversion, so callers wait before they read any
     * output.
     */
    private static void convert(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.etUserInput)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Finds the PDF by display name in the Downloads collection and asserts it landed in
     * Download/Invision/. The _data column gives a plain file path that PDFBox can load. When no
     * row matches, the test fails instead of getting null.
     */
    private File convertedPdf(String name) {
        try (Cursor cursor = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{"_data", "relative_path"},
                "_display_name=?", new String[]{name}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Download/Invision/", cursor.getString(1));
            return new File(cursor.getString(0));
        }
    }

    /**
     * The operands of the page's first cm operator: how its image is placed.
     */
    private static List<Float> placement(PDPage page) throws Exception {
        // Tokens come back as one flat list of operands and operators, in stream order.
        List<Object> tokens = new PDFStreamParser(page).parse();
        List<Float> operands = new ArrayList<>();
        // Numbers gather until an operator arrives. Any other token, including a different
        // operator or a non-numeric operand, empties the list, so only the numbers directly before
        // cm remain.
        for (Object token : tokens) {
            if (token instanceof COSNumber) {
                operands.add(((COSNumber) token).floatValue());
            } else if (token instanceof Operator && ((Operator) token).getName().equals("cm")) {
                // cm takes six numbers, a b c d e f, so the last six are its matrix. An image
                // drawn 1024 wide and 1365 high with its corner at 20,20 yields 1024, 0, 0, 1365,
                // 20, 20.
                return operands.subList(operands.size() - 6, operands.size());
            } else {
                operands.clear();
            }
        }
        // Null means the page has no cm operator.
        return null;
    }

    @Test
    public void convertWritesAPagePerImageIntoInvisionAndTheHomeListShowsIt() throws Exception {
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.recylerView);
        // One source is landscape and one portrait, so identical page checks below show that page
        // size does not follow the image.
        CreatePdfActivity activity = launch(writeFile(new File(app.getCacheDir(), "a.jpg"), jpeg(400, 300)),
                writeFile(new File(app.getCacheDir(), "b.jpg"), jpeg(300, 500)));

        AlertDialog dialog = namingDialog(activity);
        // Before the user types, the name field is prefilled with exactly thirteen digits.
        assertTrue(((EditText) dialog.findViewById(R.id.etUserInput)).getText().toString().matches("\\d{13}"));
        convert(dialog, "report");
        assertFalse(dialog.isShowing());
        waitFor(activity::isFinishing);

        try (PDDocument pdf = Loader.loadPDF(convertedPdf("report.pdf"))) {
            assertEquals(2, pdf.getNumberOfPages());
            for (PDPage page : pdf.getPages()) {
                // Both pages get the same 1054 by 1395 media box and the same image placement,
                // whatever the source shape.
                assertEquals(1054, page.getMediaBox().getWidth(), 0);
                assertEquals(1395, page.getMediaBox().getHeight(), 0);
                assertEquals(List.of(1024f, 0f, 0f, 1365f, 20f, 20f), placement(page));
            }
        }
        // The home list was built before the conversion and picks up the new file without being
        // reopened.
        waitFor(() -> home.getAdapter().getItemCount() == 1);
        assertEquals("report.pdf", text(row(home, 0), R.id.filename));
        assertTrue(text(row(home, 0), R.id.filedetails).matches("\\d+\\.\\d kB \\| .*"));
    }

    @Test
    public void anEmptyNameIsRefusedAndTheDialogStays() throws Exception {
        CreatePdfActivity activity = launch(writeFile(new File(app.getCacheDir(), "a.jpg"), jpeg(40, 30)));
        AlertDialog dialog = namingDialog(activity);

        convert(dialog, "");
        // Idling lets the snackbar for the empty name attach before it is looked up.
        shadowOf(getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        // The snackbar sits in the dialog's own view tree, so it is found through the dialog.
        TextView snackbar = dialog.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please enter file name", snackbar.getText().toString());
    }

    @Test
    public void aPageThatCannotBeReadFailsTheConversionAndTheScreenStays() throws Exception {
        // a page whose file is gone since it was picked
        CreatePdfActivity activity = launch(new File(app.getCacheDir(), "gone.jpg"));

        // The failure shows up asynchronously, so the test waits for a snackbar in the activity.
        convert(namingDialog(activity), "broken");

        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Something went wrong",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // On failure the activity stays open and the loader is hidden again.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void ultraCompressesTheSamePageSmallerThanNormal() throws Exception {
        File page = writeFile(new File(app.getCacheDir(), "page.jpg"), jpeg(600, 800));
        long[] sizes = new long[2];
        int[] options = {R.id.normalLay, R.id.ultraLay};
        for (int i = 0; i < options.length; i++) {
            // Each option gets a fresh activity over the same source file, so only the chosen
            // quality differs between the two PDFs.
            CreatePdfActivity activity = launch(page);
            AlertDialog dialog = namingDialog(activity);
            dialog.findViewById(options[i]).performClick();
            shadowOf(getMainLooper()).idle();
            // The chosen option carries the green rounded background; the other two have none.
            for (int option : new int[]{R.id.normalLay, R.id.aggressiveLay, R.id.ultraLay}) {
                if (option == options[i]) {
                    assertEquals(R.drawable.green_rounded_corner,
                            shadowOf(dialog.findViewById(option).getBackground()).getCreatedFromResId());
                } else {
                    assertNull(dialog.findViewById(option).getBackground());
                }
            }
            convert(dialog, "quality" + i);
            waitFor(activity::isFinishing);
            sizes[i] = convertedPdf("quality" + i + ".pdf").length();
        }
        // If the ultra file is not smaller, the message shows both byte counts.
        assertTrue(sizes[1] + " < " + sizes[0], sizes[1] < sizes[0]);
    }

    @Test
    public void compressedPagesComeUprightWithinThePageBounds() throws Exception {
        // The JPEG's stored pixels are 400 by 300, but its EXIF tag asks for a quarter turn when
        // displayed.
        File turned = writeFile(new File(app.getCacheDir(), "turned.jpg"), jpeg(400, 300));
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File large = writeFile(new File(app.getCacheDir(), "large.jpg"), jpeg(2048, 1536));
        // The turned image should come out upright at 300 by 400. The 2048 by 1536 image should be
        // scaled to 1024 by 768, keeping 4:3.
        int[][] expected = {{300, 400}, {1024, 768}};
        File[] sources = {turned, large};
        for (int i = 0; i < sources.length; i++) {
            MediaFileInfo info = new MediaFileInfo();
            info.path = sources[i].getPath();
            // compressImage returns the path of a new file and also writes that path into
            // info.path.
            String compressed = ImageUtils.compressImage(app, info, 90);
            assertEquals(compressed, info.path);
            assertFalse(compressed.equals(sources[i].getPath()));
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(compressed, bounds);
            assertEquals(expected[i][0], bounds.outWidth);
            assertEquals(expected[i][1], bounds.outHeight);
        }
        // An entry with no path gives back an empty string.
        assertEquals("", ImageUtils.compressImage(app, new MediaFileInfo(), 90));
    }
}
