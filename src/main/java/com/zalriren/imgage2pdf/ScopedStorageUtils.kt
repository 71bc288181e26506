/*
 * Helpers that locate media through MediaStore and tell content URIs apart from plain file paths,
 * picking columns and collections by SDK level. getFileUri builds a content URI from a numeric id.
 * The two lookup-by-name functions query the bucket "SnapHomework" and return the first match as a
 * content URI string, or an empty string. localFileExist and getFileNameByUri accept either a file
 * path or a URI string, falling back between File and ContentResolver.
 */
package com.zalriren.imgage2pdf

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * RELATIVE_PATH exists from Android Q; older versions query without it.
 */
private val downProjection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH)
else
    arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
/**
 * Before Q there is no Downloads collection, so the generic external Files collection is queried
 * instead, and ids appended in getDownloadPathByName refer to that collection.
 */
private val downloadURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    MediaStore.Downloads.EXTERNAL_CONTENT_URI
else
    MediaStore.Files.getContentUri("external")

private val imageProjection = downProjection

/**
 * True from API 29 (Q) upward, the same cutoff as the Q checks used elsewhere.
 */
fun isScopedStorage() = Build.VERSION.SDK_INT > Build.VERSION_CODES.P

fun getFileUri(path: String, mediatype: Int): Uri {
    // path must be a decimal row id, or toLong throws NumberFormatException; e.g. "42" with
    // MEDIA_TYPE_IMAGE gives the external Images URI with /42 appended.
    val id = path.toLong()
    val baseUri: Uri = when (mediatype) {
        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }
    return ContentUris.withAppendedId(baseUri, id)
}

fun isLocalContentUri(path: String): Boolean {
    // content:// scheme or a local contact uri
    return (path.startsWith("content://", true)
            || UriUtil.isLocalContactUri(Uri.parse(path)))
}

@Throws(IOException::class)
fun streamToByteArray(inputStream: InputStream): ByteArray {
    val byteBuffer = ByteArrayOutputStream()
    val bufferSize = 1024
    val buffer = ByteArray(bufferSize)
    // Copies up to 1024 bytes per read until read returns -1; an empty stream yields an empty
    // array, and the stream is left open for the caller to close.
    while (true) {
        val len = inputStream.read(buffer, 0, buffer.size)
        if (len == -1) {
            break
        }
        byteBuffer.write(buffer, 0, len)
    }
    byteBuffer.flush()

    return byteBuffer.toByteArray()
}

fun localFileExist(localPathOrUri: String?, contentResolver: ContentResolver): Boolean {
    return if (localPathOrUri.isNullOrEmpty()) {
        false
    } else {
        // A plain path is checked first, and the string is tried as a content URI only when no
        // such file exists.
        var fileExist = File(localPathOrUri).exists()
        if (!fileExist) {
            // Any exception while opening, such as a malformed or missing entry, leaves fileExist
            // false.
            try {
                // not a plain file, try opening it as a content uri
                val inputStream = contentResolver.openInputStream(Uri.parse(localPathOrUri))
                if (inputStream != null) {
                    inputStream.close()
                    fileExist = true
                }
            } catch (ex: Exception) {
            }
            return fileExist
        }
        fileExist
    }
}

fun getFileNameByUri(contentResolver: ContentResolver, path: String): String {
    return if (isLocalContentUri(path)) {
        val uri = Uri.parse(path)
        // A null projection fetches all columns; only DISPLAY_NAME of the first row is read, and
        // getColumnIndexOrThrow throws if the provider lacks that column.
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor != null && cursor.count > 0) cursor.use {
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            val displayName = cursor.getString(columnIndex)

            displayName
        } else {
            // No cursor or no rows yields an empty name.
            cursor?.close()
            ""
        }
    } else {
        // Other strings are treated as file paths, and only the last path segment is returned,
        // without touching the disk.
        val file = File(path)
        file.name
    }
}


fun getDownloadPathByName(contentResolver: ContentResolver, displayName: String): String {
    var cursor: Cursor? = null
    var filePath = ""

    try {
        // Matches both the exact display name and the bucket "SnapHomework"; when several rows
        // match, only the first is used.
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME}=? and bucket_display_name=?"
        cursor = contentResolver.query(
            downloadURI, downProjection, selection, arrayOf(displayName, "SnapHomework"), null
        )
        if (cursor == null || !cursor.moveToFirst()) {
            cursor?.close()
            // No match returns the empty string, as does any exception in this block.
            return filePath
        }
        filePath =
            ContentUris.withAppendedId(downloadURI, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)))
                .toString()
    } catch (e: Exception) {
        return filePath
    }

    try {
        cursor?.close()
    } catch (e: Exception) {

    }

    return filePath

}

fun getImageUriPathByName(contentResolver: ContentResolver, displayName: String): String {
    var cursor: Cursor? = null
    var filePath = ""

    try {
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME}=? and bucket_display_name=?"
        // Same lookup as getDownloadPathByName but in the external Images collection, so the
        // result is an Images content URI string.
        cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, selection, arrayOf(displayName, "SnapHomework"), null
        )
        if (cursor == null || !cursor.moveToFirst()) {
            cursor?.close()
            return filePath
        }
        filePath =
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)))
                .toString()
    } catch (e: Exception) {
        return filePath
    }

    try {
        cursor?.close()
    } catch (e: Exception) {

    }

    return filePath

}
