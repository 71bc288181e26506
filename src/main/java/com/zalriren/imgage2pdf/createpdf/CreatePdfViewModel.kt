/*
 * Builds a PDF from a list of images on the IO dispatcher and reports progress and outcome through
 * LiveData. generatePdf first runs ImageUtils.compressImage on every entry at a level picked by
 * quality. It then opens a PdfWriter on either a pending Downloads MediaStore entry (Q and later)
 * or a file under SnapApplication.APP_STORAGE_DIR (older), adds one fixed-size page per image, and
 * publishes the output. isLoading brackets the run and isSuccess carries the result, so callers
 * observe these rather than a return value.
 */
package com.zalriren.imgage2pdf.createpdf

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import com.zalriren.imgage2pdf.SnapApplication
import com.zalriren.imgage2pdf.camera.StorageLoaction.DEFAULT_IMAGE_HEIGHT_SIZE
import com.zalriren.imgage2pdf.camera.StorageLoaction.DEFAULT_IMAGE_WIDTH_SIZE
import com.zalriren.imgage2pdf.isLocalContentUri
import com.zalriren.imgage2pdf.isScopedStorage
import com.zalriren.imgage2pdf.utils.ImageUtils
import com.zalriren.imgage2pdf.utils.MediaFileInfo
import com.zalriren.imgage2pdf.utils.SnapLog

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreatePdfViewModel : ViewModel() {

    /**
     * Compression level chosen by the UI: 1 maps to 100, 2 (the default) to 90, and anything else
     * to 40, as passed to compressImage.
     */
    val quality = MutableLiveData(2)
    val isSuccess = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    private val downloadURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        MediaStore.Downloads.EXTERNAL_CONTENT_URI
    else
        MediaStore.Files.getContentUri("external")

    /**
     * Values are posted with postValue because the body runs on an IO thread. list must hold at
     * least two entries because index 1 is read; fewer ends in an exception and isSuccess false.
     */
    suspend fun generatePdf(fileName: String, list: ArrayList<MediaFileInfo>, createPdfActivity: CreatePdfActivity) {
        withContext(Dispatchers.IO) {
            isLoading.postValue(true)
            var uri: Uri? = null
            try {
                // quality is read once here, so a change during the run does not affect this pass.
                when (quality.value) {
                    1 -> {
                        list.forEach {
                            val path = ImageUtils.compressImage(createPdfActivity, it, 100);
                            SnapLog.print("compressNormal===${quality.value}=====" + path)
                        }
                    }
                    2 -> {

                        list.forEach {
                            val path = ImageUtils.compressImage(createPdfActivity, it, 90);
                            SnapLog.print("compressAggressive===${quality.value}=====" + path)
                        }
                    }
                    else -> {
                        list.forEach {
                            val path = ImageUtils.compressImage(createPdfActivity, it, 40);
                            SnapLog.print("compressUltra===${quality.value}=====" + path)
                        }

                    }
                }
                val pdfPath =
                    File(SnapApplication.APP_STORAGE_DIR)
                pdfPath.mkdirs()
                // Built on every SDK but written only below Q; from Q on, the output goes to the
                // MediaStore entry instead.
                val file = File(pdfPath, "$fileName.pdf")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileName.pdf")
                        // The entry lands in Download/Invision/ and stays hidden from other apps
                        // while IS_PENDING is 1, until it is cleared after writing.
                        put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/Invision/")
                        put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                        put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis())
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    }
                    // A null insert result fails the !! assertion and jumps to the catch block.
                    uri = createPdfActivity.contentResolver.insert(
                        downloadURI, values
                    )!!
                }

                // The image at index 1 only sets the default page size for Document; this object
                // itself is never added.
                val img: Image = if (isLocalContentUri(list[1].path ?: "")) {
                    val inputStream = createPdfActivity.contentResolver.openInputStream(Uri.parse(list[1].path));
                    inputStream?.use { it.readBytes() }?.let { Image(ImageDataFactory.create(it)) }!!
                } else {
                    Image(ImageDataFactory.create(list[1].path))
                }

                // isScopedStorage uses the same API 29 cutoff as the Q check above, so uri is
                // non-null on this branch whenever the insert succeeded.
                val pdfDocument: PdfDocument = if (isScopedStorage()) {

                    val pdfWriter = PdfWriter(createPdfActivity.contentResolver.openOutputStream(uri!!))
                    PdfDocument(pdfWriter)
                } else {
                    val pdfWriter = PdfWriter(file.path)
                    PdfDocument(pdfWriter)
                }
                val document =
                    Document(pdfDocument, PageSize(img.imageWidth, img.imageHeight))
                // Starts at index 1, so entry 0 gets no page; each iteration adds exactly one
                // page, making page number i match the loop index.
                for (i in 1 until list.size) {
                    // Content URIs are read fully into memory, while plain paths are handed to
                    // iText directly.
                    val image: Image = if (isLocalContentUri(list[i].path ?: "")) {
                        val inputStream = createPdfActivity.contentResolver.openInputStream(Uri.parse(list[i].path));
                        inputStream?.use { it.readBytes() }?.let { Image(ImageDataFactory.create(it)) }!!
                    } else {
                        Image(ImageDataFactory.create(list[i].path))
                    }

                    image.setAutoScaleWidth(true)
                    image.scaleAbsolute(DEFAULT_IMAGE_WIDTH_SIZE.toFloat(), DEFAULT_IMAGE_HEIGHT_SIZE.toFloat())

                    // The page is 30 points larger than the image in each direction, and the image
                    // sits at (20, 20), leaving 20 on the left and bottom and 10 on the right and
                    // top; e.g. image width W gives page width W+30 with the image spanning 20 to
                    // W+20.
                    pdfDocument.addNewPage(PageSize(DEFAULT_IMAGE_WIDTH_SIZE + 30f, DEFAULT_IMAGE_HEIGHT_SIZE + 30f))
                    // Pins the image to page i, the page just added.
                    image.setFixedPosition(i, 20f, 20f)
                    document.add(image)
                }
                // Closing the document also closes the PdfDocument and its writer, so the file or
                // MediaStore stream is complete before it is published below.
                document.close()
                SnapLog.print("success==")
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q the file goes to the media scanner, and success is posted only from
                    // its completion callback, so it may arrive after isLoading turns false.
                    MediaScannerConnection.scanFile(createPdfActivity, arrayOf(file.toString()), null) { _, _ ->
                        isSuccess.postValue(true)
                    }
                } else {
                    val values = ContentValues().apply {
                        // Clearing IS_PENDING makes the finished PDF visible in Downloads.
                        put(MediaStore.MediaColumns.IS_PENDING, 0)
                    }
                    uri?.let { createPdfActivity.contentResolver.update(it, values, null, null) }
                    isSuccess.postValue(true)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Any exception, including the null assertions above, ends as isSuccess false, and
                // a pending Downloads entry already inserted is removed.
                uri?.let { createPdfActivity.contentResolver.delete(it, null, null) }
                isSuccess.postValue(false)
            }
            // Placed after the try/catch so the loading flag is cleared after success and after
            // any caught exception alike.
            isLoading.postValue(false)
        }
    }

}
