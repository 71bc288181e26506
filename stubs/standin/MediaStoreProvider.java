/*
 * Stand-in for the phone's media store: the "media" content provider, for the host (Robolectric),
 * whose own provider at "media" does not answer as a phone's does. The start and the tests
 * register it with Robolectric.setupContentProvider; the app's manifest does not declare it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One SQLite table of the media columns that the app reads and writes, answering
 * content://media/external/file, …/downloads, …/images/media, …/video/media and …/audio/media,
 * each with or without /ID. Each row stands for a real file under the external storage folder.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER DEFAULT 0,"
                + " bucket_display_name TEXT, relative_path TEXT, date_added INTEGER, date_modified INTEGER,"
                + " is_pending INTEGER DEFAULT 0, duration INTEGER)");
        return true;
    }

    /**
     * The media type that a collection keeps to: images 1, audio 2, video 3; null for the others.
     */
    private static Integer collectionMediaType(Uri uri) {
        switch (uri.getPathSegments().get(1)) {
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return null;
        }
    }

    /**
     * The rows that uri stands for, within the caller's selection: its collection, and its row
     * when it ends in an ID. The values go in args, after the caller's.
     */
    private static String where(Uri uri, String selection, List<String> args) {
        StringBuilder where = new StringBuilder(selection == null || selection.isEmpty() ? "1" : "(" + selection + ")");
        Integer mediaType = collectionMediaType(uri);
        if (mediaType != null) {
            where.append(" AND media_type=?");
            args.add(String.valueOf(mediaType));
        } else if ("downloads".equals(uri.getPathSegments().get(1))) {
            where.append(" AND relative_path LIKE ?");
            args.add(Environment.DIRECTORY_DOWNLOADS + "/%");
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id=?");
            args.add(last);
        }
        return where.toString();
    }

    private static List<String> argList(String[] selectionArgs) {
        return selectionArgs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(selectionArgs));
    }

    /**
     * Whether uri names one of the collections above, rather than one that isn't held here, such
     * as the old thumbnails table.
     */
    private static boolean isCollection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 && (collectionMediaType(uri) == null
                ? segments.get(1).equals("file") || segments.get(1).equals("downloads")
                : segments.size() >= 3 && segments.get(2).equals("media"));
    }

    /**
     * Runs the caller's selection and sort order in SQL; pending rows are left out. No cursor for a
     * collection that isn't held here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isCollection(uri)) {
            return null;
        }
        updateSizes();
        List<String> args = argList(selectionArgs);
        String where = where(uri, selection, args) + " AND is_pending=0";
        return db.query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    /**
     * _size follows each row's file on disk.
     */
    private void updateSizes() {
        try (Cursor rows = db.query(TABLE, new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                ContentValues size = new ContentValues();
                size.put("_size", new File(rows.getString(1)).length());
                db.update(TABLE, size, "_id=?", new String[]{rows.getString(0)});
            }
        }
    }

    /**
     * Places the row's file under the external storage folder at relative_path, names its bucket
     * after the last folder of that path, and dates it now.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String relativePath = values.containsKey("relative_path") ? values.getAsString("relative_path") : "";
        String name = values.getAsString("_display_name");
        row.put("_data", new File(new File(Environment.getExternalStorageDirectory(), relativePath), name).getAbsolutePath());
        String folder = relativePath.endsWith("/") ? relativePath.substring(0, relativePath.length() - 1) : relativePath;
        row.put("bucket_display_name", folder.substring(folder.lastIndexOf('/') + 1));
        if (!row.containsKey("title")) {
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        long now = System.currentTimeMillis() / 1000;
        row.put("date_added", now);
        row.put("date_modified", now);
        Integer mediaType = collectionMediaType(uri);
        row.put("media_type", mediaType == null ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE : mediaType);
        long id = db.insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = argList(selectionArgs);
        return db.update(TABLE, values, where(uri, selection, args), args.toArray(new String[0]));
    }

    /**
     * Removes the rows and their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = argList(selectionArgs);
        String where = where(uri, selection, args);
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor rows = db.query(TABLE, new String[]{"_data"}, where, whereArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete(TABLE, where, whereArgs);
    }

    /**
     * Opens the row's file, creating it and its folders for writing.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(column(uri, "_data"));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return column(uri, "mime_type");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * A column of the row that uri names, pending or not.
     */
    private String column(Uri uri, String column) throws FileNotFoundException {
        List<String> args = new ArrayList<>();
        try (Cursor row = db.query(TABLE, new String[]{column}, where(uri, null, args), args.toArray(new String[0]), null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException("No media at " + uri);
            }
            return row.getString(0);
        }
    }
}
