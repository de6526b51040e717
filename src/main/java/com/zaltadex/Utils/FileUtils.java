/*
 * Resolves a Uri the user picked to a local file path that the screens can read. getPath tries, in
 * order, the file scheme, the id formats of three document providers, and then the data column of
 * a generic content Uri. If that gives no path, an empty one or one that can't be read,
 * copyToCache streams the content into the app's cache directory under a timestamped name and
 * returns that copy's path. getDataColumn and copyToCache catch their own exceptions and return
 * null or "", so a failed lookup shows up as an empty result, not a throw.
 */
package com.zaltadex.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file, document or media Uri into a file path that the screens can open.
 */
public class FileUtils {

    /** The file's path; a content that has no path is copied into the cache first. "" if it can't be read. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:rest; e.g. "primary:Music/a.mp3" splits into
            // ["primary", "Music/a.mp3"], which gives the external storage directory +
            // "/Music/a.mp3".
            String[] split = docId.split(":");
            // The "" + prefix keeps the switch from throwing on a null authority: null becomes
            // "null", which matches no case.
            switch ("" + uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    break;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id carries an absolute path after its 4-character prefix, e.g.
                    // "raw:/storage/x.mp3" becomes "/storage/x.mp3"; an all-digit id is looked up
                    // as a row in the public downloads table.
                    if (docId.startsWith("raw:")) {
                        path = docId.substring(4);
                    } else if (docId.matches("\\d+")) {
                        path = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    }
                    break;
                case "com.android.providers.media.documents":
                    // Any media document type other than image or video is looked up in the audio
                    // table.
                    Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    if (split.length > 1) {
                        path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    }
                    break;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // This fallback also covers an unmatched authority, a document that isn't primary storage,
        // and a data column the app can't read directly.
        if (path == null || path.isEmpty() || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no such column; the catch
                // below turns that into a null result.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The shown name keeps the extension the screens check (.mp3, .jpg).
        String name = "picked";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The millisecond prefix keeps repeated picks of the same name from overwriting each
        // other, e.g. "123_song.mp3" and "456_song.mp3".
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return "";
            }
            copy(in, out);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Copies the whole stream. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
