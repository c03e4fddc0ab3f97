/*
 * Locates and names files in the app's external files directory. `getStorageFolder` checks that
 * storage is mounted and the directory exists. The temporary folder and the randomly named
 * temporary files are built on top of it. Renaming creates the target's parent directory first.
 * `getFilesFromFilename` lists the files sharing a base name, ordered by their numeric suffix.
 */
package com.thegrizzlylabs.geniusfax.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.thegrizzlylabs.common.FileHelpers;
import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class GFFileHelpers extends FileHelpers {

    /*
     * Checks memory availability, get the path to external files directory and create it if needed.
     * Returns {@code null} if an error occurred (memory unavailable or impossible to create the folder).
     */
    public static File getStorageFolder(Context context) {
        // Check if memory is available
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Besides returning null, the user is told through a long toast that storage is not
            // ready.
            Toast.makeText(context, R.string.error_memory_not_ready, Toast.LENGTH_LONG).show();
            return null;
        }

        // Try to create files directory in external storage
        File faxFolder = context.getExternalFilesDir(null);
        // The folder counts as usable if it already existed or was created just now.
        if (faxFolder != null && (faxFolder.exists() || faxFolder.mkdirs())) {
            return faxFolder;
        }

        return null;
    }

    public static File getTemporaryFaxFolder(Context context) {
        File folder = new File(getStorageFolder(context), "temp");
        // `mkdirs` does nothing when the folder exists, so this can run on every call.
        folder.mkdirs();
        return folder;
    }

    public static File getTemporaryFaxFile(Context context, FileType fileType) {
        File folder = getTemporaryFaxFolder(context);
        // A random UUID keeps temporary names from colliding. The extension is appended exactly as
        // the file type returns it.
        String filename = UUID.randomUUID().toString() + fileType.getExtension();
        return new File(folder, filename);
    }

    public static void createNeededFolder(File file) {
        // A path that does not exist yet is not a directory, so its parent gets created. For
        // example, ".../out/a.pdf" creates ".../out".
        if (!file.isDirectory()) file = file.getParentFile();
        if (!file.exists()) file.mkdirs();
    }

    public static boolean renameFile(File currentName, File newName) {
        if (currentName != null && currentName.exists()) {
            createNeededFolder(newName);
            // The result is the outcome of `renameTo`. It is false without any attempt when the
            // source is null or missing.
            return currentName.renameTo(newName);
        }
        return false;
    }

    public static List<File> getFilesFromFilename(File parentFolder, String filename) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // `filename` is used as a regex as given. It matches the base name, an optional
                // "-" followed by digits, then a dot and any extension. For example, with base
                // "fax", "fax.pdf" and "fax-2.pdf" match but "fax2.pdf" does not.
                return name.matches(filename + "(-\\d*)?\\..*");
            }
        };

        // `parentFolder` must be an existing directory; otherwise `listFiles` returns null and the
        // sort fails.
        File[] files = parentFolder.listFiles(filter);

        Arrays.sort(files, new Comparator<File>() {
            public int compare(File file1, File file2) {
                // The sort key is every digit in the name joined together. "fax-2.pdf" gives 2 and
                // "fax-10.pdf" gives 10, so the order is numeric, and "fax.pdf" gives 0 and comes
                // first. Digits in the base name or extension also join the key.
                return extractInt(file1.getName()) - extractInt(file2.getName());
            }

            int extractInt(String s) {
                String num = s.replaceAll("\\D", "");
                return num.isEmpty() ? 0 : Integer.parseInt(num);
            }
        });

        return Arrays.asList(files);
    }

}
