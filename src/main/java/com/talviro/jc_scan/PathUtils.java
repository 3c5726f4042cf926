/*
 * Turns a Uri from a gallery pick into a filesystem path: file Uris carry it directly, and content
 * Uris ask the content resolver for the MediaStore data column.
 */
package com.talviro.jc_scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a gallery pick.
 */
public class PathUtils {

    /**
     * The path of a file:// Uri, or MediaStore's _data column for a content:// Uri; null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Try-with-resources closes the cursor on the early return too, and skips close when
            // query gave null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // A null cursor, or a provider row without the data column, gives -1 and so null,
                // as with a cursor holding only _id.
                int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(column);
                }
            }
        }
        return null;
    }
}
