/*
 * Sends a fax in three network steps, each behind a progress dialog on the creating activity.
 * sendFax asks the API to create the fax. On success, FaxCreationCallback stores the returned id
 * and upload URLs, moves each compressed document onto the fax's original-document path, marks the
 * fax UPLOADING and starts a FaxExchangeTask upload. The task reports progress and completion back
 * through the listener methods. onExchangeFinished then sends an update carrying the resulting
 * status, and FaxUpdateCallback returns to the fax list on success. Every failure hides the dialog
 * and shows a message.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.content.Intent;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.GeniusFaxService;
import com.thegrizzlylabs.geniusfax.api.model.ApiFax;
import com.thegrizzlylabs.geniusfax.model.Document;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.model.FaxStatus;
import com.thegrizzlylabs.geniusfax.task.FaxExchangeTask;
import com.thegrizzlylabs.geniusfax.util.GFFileHelpers;
import com.thegrizzlylabs.geniusfax.util.GFLogUtil;

import java.io.File;
import java.util.List;

public class SendFaxOperation implements FaxExchangeTask.FaxExchangeListener {
    private static final String TAG = SendFaxOperation.class.getSimpleName();

    private FaxCreationActivity activity;
    private List<Document> documents;
    private Fax fax;

    public SendFaxOperation(FaxCreationActivity activity, Fax fax, List<Document> documents) {
        this.activity = activity;
        this.fax = fax;
        this.documents = documents;
    }

    public void sendFax() {
        LogUtil.log(TAG, "Launching create fax task");
        // Records the page count of this fax with the send event.
        GFLogUtil.logEvent(GFLogUtil.Event.SEND_FAX, GFLogUtil.ParamKey.SEND_FAX_PAGE_NUMBER, Integer.toString(fax.pageNumber));

        DialogHelpers.showProgressDialog(activity, R.string.progress_create_fax, true);

        GeniusFaxService service = ApiUtil.createService(activity);
        service.createFax(fax).enqueue(new FaxCreationCallback());
    }

    private void uploadFaxFiles() {
        LogUtil.log(TAG, "Launching upload document task");

        DialogHelpers.showProgressDialog(activity, R.string.progress_upload_document, false);
        // This object is passed as the listener, so the task's progress and result arrive at
        // onExchangeProgressUpdate and onExchangeFinished.
        new FaxExchangeTask(activity, FaxExchangeTask.ExchangeType.UPLOAD_FAX, this).execute(fax);
    }

    class FaxCreationCallback extends GeneralCallback<ApiFax> {
        FaxCreationCallback() {
            super(activity);
        }

        @Override
        public void onFailure(String message) {
            DialogHelpers.hideProgressDialog(activity);
            // A null message from the callback falls back to the generic send error text.
            DialogHelpers.showMessageDialog(activity, message == null ? activity.getString(R.string.error_send_fax) : message);
        }

        @Override
        public void onSuccess(ApiFax result) {
            DialogHelpers.hideProgressDialog(activity);
            // The id and upload URLs are copied onto this same fax object before the upload
            // starts, because the task receives it and the later update call uses fax.id.
            fax.id = result.fax.id;
            fax.uploadUrls = result.fax.uploadUrls;

            // Documents are paired with original-document files by index, so both lists must be in
            // the same order. getOriginalDocuments must return at least documents.size() entries,
            // or get(i) throws IndexOutOfBoundsException.
            for (int i = 0; i < documents.size(); i++) {
                File compressedFile = documents.get(i).file;
                File originalFile = fax.getOriginalDocuments(activity).get(i);

                // The first failed rename stops the send. Files already renamed stay moved, the
                // upload never starts, and the progress dialog was already hidden above.
                if (!GFFileHelpers.renameFile(compressedFile, originalFile)) {
                    DialogHelpers.showMessageDialog(activity, R.string.error_send_fax);
                    LogUtil.reportCaughtException(new RuntimeException("Error during file renaming"));
                    return;
                }
            }

            fax.status = FaxStatus.UPLOADING;
            uploadFaxFiles();
        }
    }

    class FaxUpdateCallback extends GeneralCallback<ApiFax> {
        FaxUpdateCallback() {
            super(activity);
        }

        @Override
        public void onFailure(String message) {
            DialogHelpers.hideProgressDialog(activity);
            // As in the creation step, a null message becomes the generic send error.
            DialogHelpers.showMessageDialog(activity, message == null ? activity.getString(R.string.error_send_fax) : message);
        }

        @Override
        public void onSuccess(ApiFax result) {
            DialogHelpers.hideProgressDialog(activity);
            returnToMainActivity();
        }
    }

    private void returnToMainActivity() {
        Intent intent = new Intent(activity, FaxListActivity.class);
        // CLEAR_TOP removes the activities above an existing FaxListActivity in the task, so Back
        // does not lead back to fax creation, and finish closes this activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onExchangeFinished(boolean success) {
        DialogHelpers.hideProgressDialog(activity);

        if(!success) {
            DialogHelpers.showMessageDialog(activity, R.string.error_upload_fax);
            fax.status = FaxStatus.FAILURE;

        } else {
            LogUtil.log(TAG, "Launching update fax task");
            fax.status = FaxStatus.UPLOADED;
            // The destroyed check guards only the dialog; the update request below is sent either
            // way.
            if(!activity.isDestroyed()) {
                DialogHelpers.showProgressDialog(activity, R.string.progress_update_fax, true);
            }
        }

        // Sent whether or not the upload worked. After a failure the fax carries FAILURE, after
        // success UPLOADED.
        ApiUtil.createService(activity).updateFax(fax, fax.id).enqueue(new FaxUpdateCallback());
    }

    @Override
    public void onExchangeProgressUpdate(int progress) {
        // Forwards upload progress into the dialog that uploadFaxFiles opened.
        DialogHelpers.updateProgressDialog(activity, progress);
    }
}
