/*
 * Opens a local file in another app. The file is wrapped in a content URI from the app's
 * FileProvider authority, read access is granted to that URI, and a view intent is started. When
 * no app can handle it, the user is asked to install a PDF reader.
 */
package com.thegrizzlylabs.geniusfax.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.geniusfax.R;

import java.io.File;

public class IntentHelper {

    public static void startViewIntent(FragmentActivity activity, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The authority must match the provider declared for the app, and the file must lie
            // under a path it exposes. Otherwise `getUriForFile` throws
            // `IllegalArgumentException`, which is not caught here.
            Uri uri = FileProvider.getUriForFile(activity,  "com.thegrizzlylabs.geniusfax.fileprovider", file);
            // The read grant lets the receiving app open the content URI without holding storage
            // permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(uri);

            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            DialogHelpers.showMessageDialog(activity, R.string.message_install_pdf_reader);
        }
    }
}
