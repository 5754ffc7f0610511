/*
 * Turns a Uri returned by a file picker into a file-system path. A file Uri gives its own path.
 * Document Uris from the external storage, downloads and media providers are mapped by authority
 * and by the "type:id" parts of the document ID; the last two are looked up through the content
 * resolver's _data column. Any other Uri, or a lookup that finds no row, gives null.
 */
package com.sylelix.uni.file.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选择文件返回的 Uri 转为文件路径
 */
public class PickUtils {

    /**
     * file:// Uri 和文档提供者（外部存储、下载、媒体）的 Uri 对应的文件路径，取不到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri carries the path itself, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }
        String docId = DocumentsContract.getDocumentId(uri);
        // Document IDs have the form "volume-or-type:rest"; split[0] picks the case and split[1]
        // holds the path or row ID.
        String[] split = docId.split(":");
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // Only the primary volume is mapped, to the external storage root plus the
                // relative part; for example "primary:Download/a.txt" becomes
                // <root>/Download/a.txt.
                return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            case "com.android.providers.downloads.documents":
                // A raw ID already holds the full path after the colon.
                if ("raw".equals(split[0])) {
                    return split[1];
                }
                // Otherwise the whole ID is parsed as a row number under the public downloads Uri,
                // and Long.parseLong throws NumberFormatException on a non-numeric ID.
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
            case "com.android.providers.media.documents":
                // Any type other than image or video falls through to the audio collection.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Selects the one row whose _ID equals the ID part.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            default:
                return null;
        }
    }

    /**
     * 通过 ContentResolver 的 _data 列取文件路径
     */
    public static String getMediaPath(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // A null cursor is allowed in try-with-resources; it is tested below and gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
