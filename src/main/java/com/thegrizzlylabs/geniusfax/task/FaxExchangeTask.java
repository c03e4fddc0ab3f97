/*
 * Moves a fax's files between the device and the server on an AsyncTask background thread and
 * passes the outcome to a FaxExchangeListener. The ExchangeType given at construction decides in
 * doInBackground which of three jobs runs: downloading the fax document, downloading its
 * confirmation receipt, or uploading the fax's original documents with PUT requests to their
 * upload URLs. Downloads stream the response body to disk, and uploads wrap each file in a
 * ProgressRequestBody. Both paths call publishProgress with percentages, which AsyncTask delivers
 * to onProgressUpdate, and the boolean result reaches onPostExecute on the UI thread.
 */
package com.thegrizzlylabs.geniusfax.task;

import android.content.Context;
import android.os.AsyncTask;

import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.model.Fax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Asynchronously downloads/uploads a Fax: runs one download or upload for a single Fax and reports
 * progress as a 0–100 percentage.
 */
public class FaxExchangeTask extends AsyncTask<Fax, Long, Boolean> {

    private static final String TAG = FaxExchangeTask.class.getSimpleName();

    @SuppressWarnings("WeakerAccess")
    public enum ExchangeType {
        DOWNLOAD_FAX,
        DOWNLOAD_CONFIRMATION_RECEIPT,
        UPLOAD_FAX
    }

    public interface FaxExchangeListener {
        void onExchangeFinished(boolean success);
        void onExchangeProgressUpdate(int progress);
    }

    /**
     * Write timeout in seconds for each upload client; a stalled PUT fails with an IOException
     * after this long.
     */
    private static final int WRITE_TIMEOUT = 60;

    private final Context context;
    private final FaxExchangeListener listener;
    private ExchangeType exchangeType;

    @SuppressWarnings("WeakerAccess")
    public FaxExchangeTask(Context context, ExchangeType exchangeType, FaxExchangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.exchangeType = exchangeType;
    }

    @Override
    protected Boolean doInBackground(Fax... fax) {
        // Exactly one fax is handled per execution; zero or several arguments end the task with
        // false before any request is made.
        if (fax.length != 1) {
            return false;
        }
        switch (exchangeType) {
            case DOWNLOAD_CONFIRMATION_RECEIPT:
                return downloadReceiptConfirmation(fax[0]);
            case DOWNLOAD_FAX:
                return downloadFile(fax[0]);
            case UPLOAD_FAX:
                return uploadFiles(fax[0]);
        }
        return false;
    }

    private boolean downloadFile(Fax fax) {
        Response<ResponseBody> response;
        LogUtil.log(TAG, "Downloading fax file");
        try {
            response = ApiUtil.createService(context).getFaxFile(fax.id).execute();
        } catch (IOException e) {
            LogUtil.log(TAG, "Unable to get fax file: " + e.getMessage());
            return false;
        }
        // The body is written over the fax's final document file; a transport failure above
        // returns before that file is opened.
        return handleDownloadResponse(response, fax.getFinalDocument(context));
    }

    private boolean downloadReceiptConfirmation(Fax fax) {
        Response<ResponseBody> response;
        LogUtil.log(TAG, "Downloading fax confirmation receipt");
        try {
            // getOffset gives milliseconds with the daylight saving in force at the fax's date, so
            // UTC+2 becomes 7200000 / 1000 / 60 = 120 minutes.
            int utcOffsetMinutes = TimeZone.getDefault().getOffset(fax.date.getTime()) / 1000 / 60;
            response = ApiUtil.createService(context).getConfirmation(fax.id, utcOffsetMinutes).execute();
        } catch (IOException e) {
            LogUtil.log(TAG, "Unable to get receipt confirmation: " + e.getMessage());
            return false;
        }
        return handleDownloadResponse(response, fax.getReceiptConfirmation(context));
    }

    /**
     * Only a successful HTTP status with a non-null body counts as usable. An error status is
     * logged with its code and message and returns false, and a failure while writing is reported
     * and also returns false.
     */
    private boolean handleDownloadResponse(Response<ResponseBody> response, File destination) {
        ResponseBody responseBody = response.body();
        if (response.isSuccessful() && responseBody != null) {
            try {
                writeToDisk(responseBody.byteStream(), destination, responseBody.contentLength());
            } catch (IOException e) {
                LogUtil.reportCaughtException(e);
                return false;
            }
            return true;
        } else {
            LogUtil.log(TAG, "Error downloading file : " + response.code() + " " + response.message());
            return false;
        }
    }

    /**
     * Copies the stream into the file in 1024-byte chunks, replacing any existing content, and
     * tries to close both streams in the finally block whether or not the copy succeeded.
     */
    private void writeToDisk(InputStream in, File file, long fileSize) throws IOException {
        byte[] buffer = new byte[1024];
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            long progress = 0;
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                progress += bytesRead;
                // Cumulative percentage of the expected size, e.g. 512 of 2048 bytes gives 25. An
                // unknown size (-1) reports none.
                if (fileSize > 0) publishProgress((progress * 100 / fileSize));
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Uploads the files one after another and relies on fileTypes, uploadUrls and
     * getOriginalDocuments sharing the same order. The first failure stops the loop, so later
     * files are not sent. With no file types the loop is skipped and the result is true.
     */
    private boolean uploadFiles(Fax fax) {
        int numFiles = fax.fileTypes.size();
        for (int i=0; i< numFiles; i++) {
            // Each file owns a 100-point slice of a numFiles*100 scale, so the overall percentage
            // is (i*100 + fileProgress) / numFiles. With two files, the second at 50 gives (100 +
            // 50) / 2 = 75.
            final int initialProgress = i * 100;
            ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgressUpdate(long progress) {
                    publishProgress((initialProgress + progress) / numFiles);
                }
            };
            File file = fax.getOriginalDocuments(context).get(i);
            boolean success = uploadFile(file, fax.fileTypes.get(i), fax.uploadUrls.get(i), progressListener);
            if (!success) {
                return false;
            }
        }
        return true;
    }

    private boolean uploadFile(File file, FileType fileType, String url, ProgressRequestBody.ProgressListener progressListener) {
        // A missing or unreadable file fails the upload before any request is built.
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        // The raw file bytes are sent with the file type's main MIME type. The try-with-resources
        // closes the response, and a non-2xx status or an IOException yields false.
        RequestBody fileBody = RequestBody.create(MediaType.parse(fileType.getMainMimeType()), file);
        RequestBody requestBody = new ProgressRequestBody(fileBody, progressListener);
        Request request = new Request.Builder()
            .url(url)
            .put(requestBody)
            .build();

        OkHttpClient httpClient = new OkHttpClient.Builder()
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .build();
        try {
            try (okhttp3.Response response = httpClient.newCall(request).execute()) {
                LogUtil.log(TAG, response.toString());
                return response.isSuccessful();
            }
        } catch (IOException e) {
            LogUtil.reportCaughtException(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        LogUtil.log(TAG, "FaxExchangeTask has completed with result: " + success);
        listener.onExchangeFinished(success);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // Each publishProgress call passes a single value, so only the first element is read; the
        // long percentage is narrowed to int for the listener.
        listener.onExchangeProgressUpdate(values[0].intValue());
    }
}
