/*
 * Small static utilities for naming, copying and sizing files, both plain File objects and Android
 * URIs. URI-based methods branch on the scheme: "file" goes to the File-based code through the
 * path, "content" asks the ContentResolver for one column, and any other scheme throws
 * IllegalArgumentException. copyContentUriToFile relies on copyStream, and the URI name lookup
 * relies on the String getFileNameWithoutExtension to strip folder and suffix.
 */
package com.thegrizzlylabs.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileHelpers {

    /**
     * Returns the suffix with its dot, e.g. "scan.tar.gz" gives ".gz"; no dot, or only a leading
     * one as in ".env", gives null. Directories are not stripped, so "a.b/file" gives ".b/file".
     */
    public static String getFileExtension(String fileName) {
        int i = fileName.lastIndexOf(".");
        if (i > 0) {
            return fileName.substring(i);
        }
        return null;
    }

    /**
     * Any directory part is dropped first. The suffix is cut only when the last dot is past index
     * 0, as in getFileExtension, e.g. "a/scan.pdf" gives "scan" and "a.b" gives "a", while ".env"
     * stays whole.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        File file = new File(fileName);
        String name = file.getName();

        int index = name.lastIndexOf('.');
        if (index > 0) {
            name = name.substring(0, index);
        }

        return name;
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // A missing destination is created first so that failing to create it raises an
        // IOException naming the path; an existing one is truncated by FileOutputStream.
        if (!destFile.exists()) {
            if (!destFile.createNewFile()) {
                throw new IOException("Unable to create file " + destFile.getAbsolutePath());
            }
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Closing in finally releases both channels even when opening or transferring throws;
            // a null channel means its stream never opened.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    public static void copyContentUriToFile(Uri uri, Context context, File destinationFile) throws IOException {
        if (!destinationFile.exists()) {
            if (!destinationFile.createNewFile()) {
                throw new IOException("Unable to create file " + destinationFile.getAbsolutePath());
            }
        }

        InputStream is = null;
        FileOutputStream os = null;

        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(destinationFile);
            copyStream(is, os);
        } finally {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int BUFFER_SIZE = 1024;
        byte[] bytes = new byte[BUFFER_SIZE];
        int count;
        // Stops once read returns zero or -1, and writes each chunk with its real count, so a
        // final 300-byte read writes 300 bytes; neither stream is flushed or closed here.
        while ((count = is.read(bytes)) > 0) {
            os.write(bytes, 0, count);
        }
    }

    /**
     * A directory sums its entries recursively, e.g. a 10-byte file plus a subfolder holding a
     * 5-byte file gives 15.
     */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }

        long size = 0;
        for (File f : file.listFiles()) {
            size += getFileSize(f);
        }

        return size;
    }

    public static long getFileSize(Context context, Uri uri) {
        long result = 0;
        switch (uri.getScheme()) {
            case "file": {
                return getFileSize(new File(uri.getPath()));
            }
            case "content": {
                // With no cursor or no row the result stays 0.
                String[] filePathColumn = {MediaStore.MediaColumns.SIZE};
                Cursor cursor = context.getContentResolver()
                        .query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    result = cursor.getLong(columnIndex);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            break;
            default: {
                throw new IllegalArgumentException("Unsupported URI scheme: " + uri.getScheme());
            }
        }

        return result;
    }

    public static String getFileNameWithoutExtension(Context context, Uri uri) {
        String name = "";
        switch (uri.getScheme()) {
            case "file": {
                // The full path is kept; the String overload drops the directories afterwards.
                name = uri.getPath();

                break;
            }
            case "content": {
                // The provider's display name, e.g. "report.pdf", is used because a content URI
                // path need not look like a file name.
                String[] filePathColumn = {OpenableColumns.DISPLAY_NAME};
                Cursor cursor = context.getContentResolver()
                        .query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    name = cursor.getString(columnIndex);
                }
                if (cursor != null) {
                    cursor.close();
                }

                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI scheme: " + uri.getScheme());
            }
        }

        // An empty path or missing display name yields null rather than an empty string.
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            return getFileNameWithoutExtension(name);
        }
    }
}
