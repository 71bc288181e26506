/*
 * Lists the PDF files kept in a media bucket named INVISION and lets the screen share, delete or
 * open one of them by its position in that list. getData queries MediaStore on the IO dispatcher
 * and takes one of two paths: with scoped storage, rows are matched by display name and each entry
 * keeps a content URI string; otherwise, rows are matched by their DATA file path and must still
 * exist on disk. Both paths post the finished list to documentsLiveData and then post false to
 * isLoading. shareFile, deleteFileFromLocal and openFile read the list last set on
 * documentsLiveData, so getData has to have delivered a list first, or they do nothing.
 */
package com.zalriren.snaphomework.galleryutils

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalriren.imgage2pdf.ServerConfig
import com.zalriren.imgage2pdf.SnapApplication
import com.zalriren.imgage2pdf.getFileUri
import com.zalriren.imgage2pdf.isScopedStorage
import com.zalriren.imgage2pdf.utils.FileUtils
import com.zalriren.imgage2pdf.utils.MediaFileInfo
import com.zalriren.imgage2pdf.utils.MediaType
import com.zalriren.imgage2pdf.utils.SnapLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances are built only by the nested MyViewModelFactory.
 */
class HomeViewModel private constructor(application: Application) :
    AndroidViewModel(application) {
    private val context: Context = application.applicationContext
    val pdfSuffixes: Array<String> = arrayOf(".pdf")

    private val documentsLiveData = MutableLiveData<ArrayList<MediaFileInfo>>()

    /**
     * Excludes image, video and audio rows and rows of zero size, so everything else comes back;
     * narrowing down to PDFs happens afterwards, by suffix.
     */
    val selection: String = MediaStore.Files.FileColumns.MEDIA_TYPE.toString() +
            "!=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "!=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "!=" +
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " AND " +
            MediaStore.MediaColumns.SIZE + ">0"


    /**
     * Used on the non-scoped path; DATA supplies the absolute file path that is stored, checked
     * with File.exists and later shared or deleted.
     */
    val DOC_PROJECTION: Array<String> = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.TITLE,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        MediaStore.MediaColumns.DATE_ADDED
    )
    /**
     * Same columns without DATA; on the scoped path each entry's location is built from _ID and
     * MEDIA_TYPE instead.
     */
    val SCOPED_DOC_PROJECTION: Array<String> = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.MEDIA_TYPE,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.TITLE,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        MediaStore.MediaColumns.DATE_ADDED
    )

    /**
     * Set to true on the calling thread in getData and posted back to false once the query path
     * finishes, whether or not a cursor came back.
     */
    val isLoading = MutableLiveData<Boolean>()

    fun getDocumentsLiveData(): MutableLiveData<ArrayList<MediaFileInfo>> {
        return documentsLiveData
    }

    /**
     * Cancelling the scope stops any query, share or delete coroutine still running when the
     * ViewModel goes away.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }

    fun getData() {
        isLoading.value = true
        // The query runs on the IO dispatcher, so results are handed back with postValue, not by
        // setting value.
        viewModelScope.launch(Dispatchers.IO) {
            if (isScopedStorage()) {
                loadGalleryData()
            } else {
                getImagesFromGallery()
            }
        }
    }

    /**
     * Newest-modified rows come first, and that order is kept in the posted list; if the query
     * returns null, no list is posted and the previous one stays.
     */
    suspend fun getImagesFromGallery() {

        val cursor = context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            DOC_PROJECTION,
            selection,
            null,
            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
        )

        if (cursor != null) {
            // use closes the cursor even if reading a row throws.
            cursor.use { documentsLiveData.postValue(getDocumentFromCursor(it)) }
        }
        isLoading.postValue(false)

    }

    /**
     * A row is kept only if its DATA path ends with ".pdf", its bucket name passes isAppFolder and
     * the file exists on disk.
     */
    private suspend fun getDocumentFromCursor(data: Cursor): ArrayList<MediaFileInfo> {
        val documents = ArrayList<MediaFileInfo>()
        while (data.moveToNext()) {
            val id =
                data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
            val path =
                data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
            val name =
                data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME))
            val dirName =
                data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME))
            if (path != null && contains(
                    pdfSuffixes,
                    path
                ) && isAppFolder(dirName) && File(path).exists()
            ) {
                val document = MediaFileInfo()
                document.name = name
                document.path = path
                document.media_id = id
                // DATE_ADDED is first read as a string and then replaced with a formatted one
                // below.
                document.createdDateTime =
                    data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED))
                val sdf = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH)
                // DATE_ADDED counts seconds, so it is multiplied by 1000 for Date's milliseconds:
                // 1700000000 becomes 1700000000000; it is formatted in the default time zone.
                document.createdDateTime =
                    sdf.format(Date(document.createdDateTime.toLong() * 1000))
                document.source_type = "local"

                val mime_type =
                    data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
                val mediaType =
                    data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE))
                // The extension comes from the MIME type when there is one, else from the file
                // path.
                document.extension =
                    if (mime_type == null || TextUtils.isEmpty(mime_type)) FileUtils.getExtension(
                        path
                    ) else MimeTypeMap.getSingleton().getExtensionFromMimeType(mime_type)
                // When the display name is empty, it is rebuilt from TITLE plus the extension;
                // TITLE "report" with extension "pdf" gives "report.pdf".
                if (TextUtils.isEmpty(name)) {
                    document.name = data.getString(
                        data.getColumnIndexOrThrow(
                            MediaStore.Files.FileColumns.TITLE
                        )
                    ) +
                            "." + document.extension
                }
                document.media_type = MediaType.FILE
                document.size =
                    data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                // The duplicate check relies on MediaFileInfo's own equality.
                if (!documents.contains(document)) {
                    documents.add(document)
                }
            }
        }
        return documents
    }

    /**
     * The scoped-storage counterpart of getImagesFromGallery: same selection and order, without
     * the DATA column.
     */
    suspend fun loadGalleryData() {
        val cursor = context.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            SCOPED_DOC_PROJECTION,
            selection,
            null,
            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
        )

        if (cursor != null) {
            // The cursor is closed only after getDocuments has read every row.
            documentsLiveData.postValue(getDocuments(cursor))
            cursor.close()
        }
        isLoading.postValue(false)

    }


    // Only documents stored in the app's own folder are listed
    suspend fun isAppFolder(name: String?): Boolean {
        SnapLog.print("path=========" + name)
        // A case-insensitive match, so "invision" also passes; a null bucket name gives false.
        if (name.equals("INVISION", ignoreCase = true)) {
            return true
        }
        return false
    }

    /**
     * Each row is read inside its own try, so a row that throws is printed and skipped while the
     * loop continues.
     */
    private suspend fun getDocuments(data: Cursor): ArrayList<MediaFileInfo> {
        val documents = ArrayList<MediaFileInfo>()

        while (data.moveToNext()) {
            try {
                val type =
                    data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE))
                val id = data.getInt(
                    data.getColumnIndexOrThrow(
                        MediaStore.Files.FileColumns._ID
                    )
                )
                val mediaId = data.getString(
                    data.getColumnIndex(
                        MediaStore.Files.FileColumns._ID
                    )
                )

                // The stored path is a content URI string, which shareFile, openFile and
                // deleteFileFromLocal parse back with Uri.parse when storage is scoped.
                val path = getFileUri(mediaId, type).toString()
                val name =
                    data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME))
                val dirName =
                    data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME))

                // Without a DATA column, the match is on the display name, and the file's
                // existence on disk is not checked.
                if (contains(
                        pdfSuffixes,
                        name
                    ) && isAppFolder(dirName)
                ) {
                    val document = MediaFileInfo()
                    document.name = name
                    document.path = path
                    document.media_id = id
                    document.source_type = "local"

                    val mime_type =
                        data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
                    if (mime_type == null || TextUtils.isEmpty(mime_type)) {
                        document.extension = FileUtils.getExtension(name)
                        document.media_type = MediaType.FILE
                    } else {
                        document.extension =
                            MimeTypeMap.getSingleton().getExtensionFromMimeType(mime_type)
                        document.media_type = MediaType.FILE
                    }
                    // Same seconds-to-milliseconds conversion and format as the non-scoped path.
                    document.createdDateTime =
                        data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED))
                    val sdf = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH)
                    document.createdDateTime =
                        sdf.format(Date(document.createdDateTime.toLong() * 1000))
                    SnapLog.print("document.createdDateTime" + document.createdDateTime)

                    document.media_type = MediaType.FILE
                    document.size =
                        data.getInt(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
                    if (TextUtils.isEmpty(name)) {
                        document.name = data.getString(
                            data.getColumnIndexOrThrow(
                                MediaStore.Files.FileColumns.TITLE
                            )
                        ) +
                                "." + document.extension
                    }
                    if (!documents.contains(document)) {
                        documents.add(document)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return documents
    }

    /**
     * The suffix test is case-sensitive: "scan.pdf" matches ".pdf", but "SCAN.PDF" does not.
     */
    suspend fun contains(types: Array<String>, path: String): Boolean {

        for (type in types) {
            if (path.endsWith(type)) {
                return true
            }
        }
        return false

    }

    /**
     * Runs on the IO dispatcher and sends one PDF with ACTION_SEND; a missing receiving app is
     * only printed.
     */
    fun shareFile(position: Int, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {

            val documents = documentsLiveData.value
            if (documents != null && documents.isNotEmpty()) {
                // position indexes the list last set on documentsLiveData. Only the upper bound is
                // checked before indexing.
                if (position < documentsLiveData.value!!.size) {
                    val sharePath = documentsLiveData.value!![position].path
                    val file = File(sharePath)
                    // The URI depends on the storage mode: scoped uses the stored content URI, API
                    // 24 and up wrap the file through FileProvider with the configured authority,
                    // and older versions use a file URI.
                    val shareUri: Uri =
                        if (isScopedStorage()) {
                            Uri.parse(documentsLiveData.value!![position].path)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                context,
                                ServerConfig.FILE_PROVIDER_AUTHORITY, file
                            )


                        } else {
                            Uri.fromFile(file)
                        }

                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "application/pdf"
                    // The read grant lets the receiving app open the content or FileProvider URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri)
                    try {
                        context.startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                        ex.printStackTrace()
                    }
                }
            }
        }

    }

    /**
     * Removes the file through the content resolver under scoped storage, or with File.delete
     * otherwise, which skips a file that no longer exists.
     */
    fun deleteFileFromLocal(position: Int, mActivity: Context) {

        viewModelScope.launch(Dispatchers.IO) {

            val documents = documentsLiveData.value
            if (documents != null && documents.isNotEmpty()) {
                if (position < documentsLiveData.value!!.size) {
                    val deletePath = documentsLiveData.value!![position].path
                    val file = File(deletePath)

                    if (isScopedStorage()) {
                        mActivity.contentResolver.delete(
                            Uri.parse(documentsLiveData.value!![position].path),
                            null,
                            null
                        )
                    } else {
                        if (file.exists()) {
                            file.delete()
                        }
                    }

                    // Signals through the application's isRefresh that files changed;
                    // documentsLiveData itself is not edited here, so positions keep pointing into
                    // the old list until it is reloaded.
                    getApplication<SnapApplication>().isRefresh.postValue(true)

                }
            }
        }
    }

    /**
     * Runs on the calling thread, unlike shareFile and deleteFileFromLocal, and builds the same
     * three kinds of URI to view the PDF through a chooser.
     */
    fun openFile(position: Int, context: Context) {
        val documents = documentsLiveData.value
        if (documents != null && documents.isNotEmpty()) {
            if (position < documentsLiveData.value!!.size) {
                val filePath = documentsLiveData.value!![position].path
                val file =
                    File(filePath)
                val intent = Intent(
                    Intent.ACTION_VIEW
                )
                val fileUri: Uri =
                    if (isScopedStorage()) {
                        Uri.parse(documentsLiveData.value!![position].path)
                    } else
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                context,
                                ServerConfig.FILE_PROVIDER_AUTHORITY, file
                            )
                        } else {
                            Uri.fromFile(file)
                        }


                intent.setDataAndType(
                    fileUri,
                    "application/pdf"
                )
                // Assigning flags replaces any earlier ones, so the read grant must be added
                // afterwards, as it is on the next line.
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser = Intent.createChooser(
                    intent,
                    "Open File"
                )
                try {
                    context.startActivity(
                        chooser
                    )
                } catch (ex: ActivityNotFoundException) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Ignores modelClass and always returns a HomeViewModel, so the unchecked cast holds only when
     * a HomeViewModel is requested.
     */
    class MyViewModelFactory(private val mApplication: Application) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HomeViewModel(mApplication) as T
        }
    }


}
