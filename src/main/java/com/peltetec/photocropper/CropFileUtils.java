/*
 * Turns a Uri returned by an image picker into a local file path. File Uris give their path
 * directly. Content Uris use the media DATA column when it names an existing file; otherwise the
 * content is copied into cache/picked under its display name. queryColumn reads one column of the
 * first row, and close ignores close errors so the finally block cannot throw.
 */
package com.peltetec.photocropper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选图返回的Uri变成本地文件路径
 */
public class CropFileUtils {

    /**
     * file:// 直接取路径；content:// 先查媒体库的DATA列，查不到（或文件不在）时把内容复制到缓存目录，
     * 返回复制出的文件路径。都不行时返回null。
     */
    public static String getSmartFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any scheme other than file or content gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String data = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        // DATA can be missing or point to a file that no longer exists, so the path is only used
        // after the exists check.
        if (!TextUtils.isEmpty(data) && new File(data).exists()) {
            return data;
        }
        // 文件名沿用来源的显示名，上传时服务器用它作文件名
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            // The last fallback name uses the current time in milliseconds.
            name = "file_" + System.currentTimeMillis();
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // getName keeps only the last segment, so "a/b.jpg" becomes "b.jpg" and the copy stays
        // inside picked. A later pick with the same name overwrites the earlier copy.
        File file = new File(dir, new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 读第一行的一列，没有这一列或查询失败时返回null
     */
    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Provider errors such as an unknown column arrive as runtime exceptions; they are
            // logged and the method returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
