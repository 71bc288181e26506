/*
 * Loads the device's images and videos from the MediaStore on a background coroutine when the view
 * model is created, then groups them into folders by bucket name and publishes the result through
 * LiveData. The init block picks a loader from isScopedStorage(). The legacy loader reads file
 * paths from the DATA column and keeps only files that exist, while the scoped loader stores
 * content URI strings built from each row's id. Both loaders use the same selection, the same
 * newest-first sort, the getFolder lookup and the video duration formatting. Each one posts
 * isLoading false before posting the folder list.
 */
package com.zalriren.snaphomework.galleryutils

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zalriren.imgage2pdf.camera.Folder
import com.zalriren.imgage2pdf.getFileUri
import com.zalriren.imgage2pdf.isScopedStorage
import com.zalriren.imgage2pdf.utils.FileUtils
import com.zalriren.imgage2pdf.utils.ImageUtils
import com.zalriren.imgage2pdf.utils.MediaFileInfo
import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The constructor is private, so the two flags can only be supplied through MyViewModelFactory,
 * and they fix the query filter for the life of the instance.
 */
class GalleryViewModel private constructor(
    application: Application,
    private val isOnlyVideoBoolean: Boolean,
    private val isSnapSignBoolean: Boolean
) : AndroidViewModel(application) {
    /**
     * Taken from the Application, so the view model holds no activity; it is used only for its
     * content resolver.
     */
    private val context = application.applicationContext
    /**
     * True from construction until a loader finishes. It is assigned directly in init, which
     * LiveData allows only on the main thread, but the loaders post it because they run on
     * Dispatchers.IO.
     */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Receives one folder list per load, posted at the end of whichever loader ran.
     */
    private val foldersLiveData = MutableLiveData<ArrayList<Folder>>()

    init {
        isLoading.value = true
        // The init block starts the load once, on the IO dispatcher, because the MediaStore query
        // and the per-video duration lookups block.
        viewModelScope.launch(Dispatchers.IO) {
            if (isScopedStorage()) {
                loadGalleryData()
            } else {
                getImagesFromGallery()
            }
        }
    }

    /**
     * Returns the same MutableLiveData instance that the loaders post to.
     */
    fun getfoldersLiveData(): MutableLiveData<ArrayList<Folder>> {
        return foldersLiveData
    }

    override fun onCleared() {
        super.onCleared()
        this.viewModelScope.cancel()
    }

    /**
     * Reads rows that have a DATA path and skips any whose path is null, empty or missing on disk.
     * The remaining rows are grouped into folders, and the folders built so far are still posted
     * if an exception ends the scan.
     */
    suspend fun getImagesFromGallery() {
        val folderlist = arrayListOf<Folder>()
        val projection: Array<String> = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        )
        // isOnlyVideoBoolean takes precedence over isSnapSignBoolean. With only the snap flag set,
        // the result is "(MEDIA_TYPE=image OR MEDIA_TYPE=video) AND SIZE>0". The parentheses
        // matter because SQL binds AND tighter than OR, so without them the size check would apply
        // to videos only.
        val selection: String = if (isOnlyVideoBoolean) {
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND " + MediaStore.Files.FileColumns.SIZE + ">" + "0"
        } else {
            var selecInitial =
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE

            if (isSnapSignBoolean) {
                selecInitial =
                    selecInitial + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            }
            "($selecInitial) AND " + MediaStore.Files.FileColumns.SIZE + ">" + "0"

        }
        // The external Files table holds every media type, so images and videos come back in one
        // cursor and are sorted together.
        val uri: Uri = MediaStore.Files.getContentUri("external")
        try {
            // Sorting by DATE_MODIFIED DESC puts items inside each folder newest first and adds
            // folders in order of their newest item. For example, rows from Camera, Download,
            // Camera give folders [Camera, Download].
            val cursor: Cursor? =
                context.contentResolver.query(
                    uri,
                    projection,
                    selection,
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
                )

            // use closes the cursor when the block ends, including on exception. A null cursor
            // skips the scan, and an empty list is still posted.
            if (null != cursor) cursor.use {
                val col_itemId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                val count = cursor.count
                if (count > 0) {
                    // Rows are visited by index with moveToPosition. A count of 0 skips the loop
                    // entirely.
                    for (i in 0 until count) {
                        cursor.moveToPosition(i)
                        val col_path_index: Int =
                            cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                        val col_media_type: Int =
                            cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)

                        // Both the null check and the empty check are needed, because an empty
                        // string would otherwise become File("").
                        val path: String? = cursor.getString(col_path_index)
                        val media_type: Int = cursor.getInt(col_media_type)
                        if (path != null && path.isNotEmpty()) {
                            if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE || media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                val file = File(path)
                                // A DATA path can name a file that was deleted or moved after
                                // indexing. Such rows are dropped and create no folder.
                                if (file.exists()) {
                                    val mediaFileInfo = MediaFileInfo()
                                    mediaFileInfo.media_id = cursor.getInt(col_itemId)
                                    mediaFileInfo.path = path
                                    mediaFileInfo.name =
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
                                    mediaFileInfo.media_type = media_type
                                    mediaFileInfo.source_type = "local"
                                    // A file at the storage root has no bucket name and is
                                    // listed under an empty one.
                                    val folderName: String =
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)) ?: ""
                                    // The first row of a bucket gets the "-1" folder back, which
                                    // is renamed and appended here, so each bucket is added once.
                                    // A later row with "camera" matches "Camera"
                                    // case-insensitively and keeps the first spelling.
                                    val folder: Folder = getFolder(folderName, folderlist)
                                    if (folder.folderName.equals("-1")) {
                                        folder.folderName = folderName
                                        folderlist.add(folder)
                                    }
                                    mediaFileInfo.extension =
                                        FileUtils.getExtension(mediaFileInfo.name)

                                    folder.images.add(mediaFileInfo)
                                    if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                        val duration: Long = ImageUtils.getDuration(
                                            context.contentResolver,
                                            mediaFileInfo.media_id
                                        )
                                        // A video of 125000 ms gives 2 minutes and 125 − 120 = 5
                                        // seconds, shown as "02:05". A 999 ms video gives 999/1000
                                        // = 0, so duration stays unset. Minutes are not folded
                                        // into hours, so 3725000 ms shows as "62:05".
                                        if (duration / 1000 > 0) {
                                            val formater: DecimalFormat = DecimalFormat("00")
                                            mediaFileInfo.duration = formater.format(
                                                TimeUnit.MILLISECONDS.toMinutes(
                                                    duration
                                                )
                                            ) + ":" + formater.format(
                                                TimeUnit.MILLISECONDS.toSeconds(duration) -
                                                        TimeUnit.MINUTES.toSeconds(
                                                            TimeUnit.MILLISECONDS.toMinutes(duration)
                                                        )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure in the query, a column read or a duration lookup stops the scan at that
            // row.
            e.printStackTrace()
        }

        // postValue is used because this runs off the main thread. isLoading turns false before
        // the folders are posted, and both are posted even after an exception.
        isLoading.postValue(false)
        foldersLiveData.postValue(folderlist)
    }


    /**
     * Follows the same flow as getImagesFromGallery but requests no DATA column and does no file
     * existence check. Each item's path holds the string form of the content URI from getFileUri
     * for that id and media type.
     */
    suspend fun loadGalleryData() {
        val folderlist = arrayListOf<Folder>()

        val projection: Array<String> = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        )
        // Builds the same selection as the legacy loader, with the same precedence of the
        // video-only flag.
        val selection: String = if (isOnlyVideoBoolean) {
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND " + MediaStore.Files.FileColumns.SIZE + ">" + "0"
        } else {
            var selecInitial =
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            if (isSnapSignBoolean) {
                selecInitial =
                    selecInitial + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            }

            "($selecInitial) AND " + MediaStore.Files.FileColumns.SIZE + ">" + "0"

        }
        val uri: Uri = MediaStore.Files.getContentUri("external")

        try {
            val cursor: Cursor? =
                context.contentResolver.query(
                    uri,
                    projection,
                    selection,
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
                )
            // A null cursor or zero rows leaves folderlist empty, and it is still posted below.
            if (null != cursor) cursor.use {
                val col_itemId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                val count = cursor.count
                if (count > 0) {
                    for (i in 0 until count) {

                        cursor.moveToPosition(i)
                        val col_media_type: Int =
                            cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)
                        val media_type: Int = cursor.getInt(col_media_type)
                        val mediaId = cursor.getString(col_itemId)
                        // The URI is built from the id read as a string, before the media type
                        // check.
                        val uriStr = getFileUri(mediaId, media_type).toString()
                        if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE || media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            val mediaFileInfo = MediaFileInfo()
                            mediaFileInfo.media_id = cursor.getInt(col_itemId)
                            mediaFileInfo.path = uriStr
                            mediaFileInfo.name =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
                            mediaFileInfo.media_type = media_type
                            mediaFileInfo.source_type = "local"
                            mediaFileInfo.extension =
                                FileUtils.getExtension(mediaFileInfo.name)
                            // A null bucket name becomes an empty string here too, so such items
                            // share one folder with an empty name.
                            val folderName: String =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)) ?: ""
                            val folder: Folder = getFolder(folderName, folderlist)
                            if (folder.folderName.equals("-1")) {
                                folder.folderName = folderName
                                folderlist.add(folder)
                            }

                            folder.images.add(mediaFileInfo)
                            if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                val duration: Long = ImageUtils.getDuration(
                                    context.contentResolver,
                                    mediaFileInfo.media_id
                                )
                                // Uses the same mm:ss rule as the legacy loader: durations under
                                // one second leave duration unset, and minutes may exceed 59.
                                if (duration / 1000 > 0) {
                                    val formater: DecimalFormat = DecimalFormat("00")
                                    mediaFileInfo.duration = formater.format(
                                        TimeUnit.MILLISECONDS.toMinutes(
                                            duration
                                        )
                                    ) + ":" + formater.format(
                                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                                TimeUnit.MINUTES.toSeconds(
                                                    TimeUnit.MILLISECONDS.toMinutes(duration)
                                                )
                                    )
                                }
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
            // Folders collected before the failing row are kept and posted.
            e.printStackTrace()
        }
        // Posts isLoading and then the folder list, in the same order as the legacy loader.
        isLoading.postValue(false)
        foldersLiveData.postValue(folderlist)
    }


    // Returns the matching folder, or a new one named "-1" if none is in the list yet
    suspend fun getFolder(name: String, folders: ArrayList<Folder>): Folder {

        // Scans linearly and compares names case-insensitively, so each row costs time in
        // proportion to the folders found so far. The first match wins.
        for (folder in folders) {
            if (folder.folderName.equals(name, true)) {
                return folder
            }
        }
        // Returns a new Folder that is not added to folders here; the caller detects the "-1"
        // name, renames it and adds it.
        return Folder("-1")
    }

    /**
     * Stores the application and both flags so that ViewModelProvider can reach the private
     * constructor.
     */
    class MyViewModelFactory(
        private val mApplication: Application, private val isOnlyVideo: Boolean, private val isSnapSign: Boolean
    ) : ViewModelProvider.Factory {

        /**
         * Builds a GalleryViewModel from the stored values whatever modelClass is requested, and
         * the cast to T is unchecked.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return GalleryViewModel(mApplication, isOnlyVideo, isSnapSign) as T
        }
    }
}
