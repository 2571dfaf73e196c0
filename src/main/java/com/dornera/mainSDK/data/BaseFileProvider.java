/*
 * Base content provider that exposes single files read-only by Uri: insert, update and delete
 * throw, and query answers with one metadata row. Subclasses supply the name and size by
 * overriding getFileName and getFileSize, and getType guesses the MIME type from the Uri text's
 * extension.
 */
package com.dornera.mainSDK.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.net.URLConnection;

abstract class BaseFileProvider extends ContentProvider {
    /**
     * Columns returned when a query passes no projection.
     */
    private static final String[] defaultProjection = new String[]{
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE,
            MediaStore.MediaColumns.DATA,
    };

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    /**
     * @param uri Uri to file.
     * @return the file's size in bytes.
     */
    protected long getFileSize(Uri uri) {
        // We don't know so we return unknown.
        return -1;
    }

    protected String getFileName(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public String getType(Uri uri) {
        // Returns null when the name has no known extension.
        return URLConnection.guessContentTypeFromName(uri.toString());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (projection == null) {
            projection = defaultProjection;
        }

        // The cursor always holds exactly one row, because selection, selectionArgs and sortOrder
        // are ignored.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        MatrixCursor.RowBuilder builder = cursor.newRow();

        // Values are added in projection order so that each lines up with its column; unrecognised
        // columns get null.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                builder.add(getFileName(uri));
            } else if (OpenableColumns.SIZE.equals(col)) {
                builder.add(getFileSize(uri));
            } else if (MediaStore.MediaColumns.DATA.equals(col)) {
                // The DATA column receives the same name as DISPLAY_NAME.
                builder.add(getFileName(uri));
            } else {
                builder.add(null);
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }
}
