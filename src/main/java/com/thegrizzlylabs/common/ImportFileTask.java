package com.thegrizzlylabs.common;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

public class ImportFileTask extends AsyncTask<Uri, Integer, Boolean> {

    public interface ImportFileListener {
        void onFileImported(boolean success);
    }

    private static final String TAG = "ImportFileTask";

    private Context context;
    private ImportFileListener listener;
    private File outputFile;



    public ImportFileTask(Context context, ImportFileListener listener, File outputFile) {
        this.context = context;
        this.listener = listener;
        this.outputFile = outputFile;
    }

    protected Boolean doInBackground(Uri... params) {
        LogUtil.log(TAG, "Starting task");
        boolean success = true;

        // Exactly one Uri is required; otherwise the error is reported and the task fails without
        // copying.
        if (params.length != 1) {
            LogUtil.reportCaughtException(new IllegalArgumentException());
            return false;
        }

        Uri uri = params[0];
        try {
            FileHelpers.copyContentUriToFile(uri, context, outputFile);
        } catch (IOException e) {
            success = false;
            LogUtil.reportCaughtException(e);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        LogUtil.log(TAG, "Finishing task with result: " + result);
        // Runs on the main thread; listener must not be null.
        listener.onFileImported(result);
    }
}
