/*
 * Stand-in for the aFileChooser library's FileUtils, which no package registry serves: a small
 * working replacement with only the members the app calls.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

public class FileUtils {

    /**
     * The local path of a file: uri, or of a content: uri through the content resolver's data
     * column; null for anything else.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String column = MediaStore.MediaColumns.DATA;
            Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(column));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** True for a path that is not an http(s) url. */
    public static boolean isLocal(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }

    /** The mime type for the file's extension, or null when it is not known. */
    public static String getMimeType(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}
