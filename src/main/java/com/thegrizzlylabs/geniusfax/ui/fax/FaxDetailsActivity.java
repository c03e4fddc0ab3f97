/*
 * Shows one fax passed in the launching intent, keeps it current by fetching it again from the
 * server, and offers view, print, delete, report-spam and send-again actions on it. onCreate reads
 * the fax and draws it. onResume, pull-to-refresh, the refresh menu item and a local refresh
 * broadcast all call update, whose callback swaps in the server copy, redraws the views and
 * rebuilds the menu for the new status. Documents open from local files when present; otherwise
 * FaxExchangeTask fetches them behind a progress dialog and they are then viewed or printed.
 * Delete and spam reports run as API calls whose callbacks close their progress dialog on either
 * outcome.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.thegrizzlylabs.common.DialogHelpers;
import com.thegrizzlylabs.common.FileHelpers;
import com.thegrizzlylabs.common.LogUtil;
import com.thegrizzlylabs.common.Rater;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.ApiUtil;
import com.thegrizzlylabs.geniusfax.api.GeneralCallback;
import com.thegrizzlylabs.geniusfax.api.GeniusFaxService;
import com.thegrizzlylabs.geniusfax.api.model.ApiFax;
import com.thegrizzlylabs.geniusfax.databinding.FaxDetailsActivityBinding;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.model.FaxStatus;
import com.thegrizzlylabs.geniusfax.notif.NotifIntentService;
import com.thegrizzlylabs.geniusfax.task.FaxExchangeTask;
import com.thegrizzlylabs.geniusfax.ui.EdgeToEdgeHelperKt;
import com.thegrizzlylabs.geniusfax.ui.UserInfoFragment;
import com.thegrizzlylabs.geniusfax.util.FormatUtils;
import com.thegrizzlylabs.geniusfax.util.IntentHelper;
import com.thegrizzlylabs.geniusfax.util.LoginManager;
import com.thegrizzlylabs.geniusfax.util.MenuHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FaxDetailsActivity extends AppCompatActivity {

	/**
	 * Extra key under which the caller passes a serializable Fax; onCreate reports an error and
	 * finishes when the extra is absent.
	 */
	public static final String INTENT_FAX_KEY = "INTENT_FAX_KEY";

	private Fax fax;
	/**
	 * Written by every update call and read by the shared FaxUpdateCallBack to decide whether a
	 * failure shows a dialog, so the most recent call decides it.
	 */
	private boolean manualRefresh = false;
	private FaxDetailsActivityBinding binding;
	private UserInfoFragment userInfoFragment;

	private final static String TAG = "FaxDetailsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EdgeToEdgeHelperKt.enableGFEdgeToEdge(this);

		// When the user is sent to log in, setup stops here and binding and fax stay unset.
		if (LoginManager.redirectIfNotLoggedIn(this)) {
			return;
		}

		binding = FaxDetailsActivityBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setSupportActionBar(binding.toolbarLayout.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The screen starts from the caller's serialized copy until the first successful server
		// refresh replaces it.
		fax = (Fax) getIntent().getSerializableExtra(INTENT_FAX_KEY);
		if (fax == null) {
			LogUtil.reportCaughtException(new IllegalArgumentException("No fax in intent"));
			finish();
			return;
		}

		// The rating prompt is considered only for a successfully sent fax, and Rater still
		// applies its own criteria.
		if (fax.status == FaxStatus.SUCCESS) {
			new Rater().promptIfAllCriteriaMet(this);
		}

		userInfoFragment = (UserInfoFragment) getSupportFragmentManager().findFragmentById(R.id.user_info_fragment);
		userInfoFragment.hideNumberInfo();

		binding.refreshLayout.setColorSchemeResources(R.color.orange);
		// A swipe counts as a manual refresh, so its failure is shown in a dialog.
		binding.refreshLayout.setOnRefreshListener(() -> update(true));

		binding.documentButton.setOnClickListener(view -> {
			onDocumentButtonClick();
		});

		binding.confirmationReceiptButton.setOnClickListener(view -> {
			onViewConfirmationReceiptClick();
		});
		// Draws the intent's copy at once; onResume then asks the server for a fresh one.
		updateDisplayedFaxDetails();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Automatic refresh on every return to the screen; its failures stay silent.
		update(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listens only between onStart and onStop, so broadcasts sent while stopped are missed,
		// but onResume refreshes on return anyway.
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(NotifIntentService.ACTION_REFRESH));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}

	/**
	 * Refreshes the fax when a refresh broadcast is received.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update(false);
		}
	};

	/**
	 * Tells downloadFax what to do with the final document once the download finishes.
	 */
	private enum Action {
		View,
		Print
	}

	/**
	 * Redraws every view from the current fax; runs at creation and after each successful refresh.
	 * Sent faxes show the recipient name and number, received faxes only the sender number.
	 */
	private void updateDisplayedFaxDetails() {
		binding.directionImage.setImageResource(fax.isSentFax() ?
				R.drawable.ic_call_made_white_24dp : R.drawable.ic_call_received_white_24dp);

        binding.titleView.setVisibility(fax.title != null && !fax.title.isEmpty() ? View.VISIBLE : View.GONE);
        binding.titleView.setText(fax.title);

		if (fax.isSentFax()) {
			binding.nameView.setVisibility(fax.recipientName != null && !fax.recipientName.isEmpty() ? View.VISIBLE: View.GONE);
			binding.nameView.setText(fax.recipientName);
			binding.faxNumberView.setText(FormatUtils.formatNumber(fax.number));
		} else {
			binding.nameView.setVisibility(View.GONE);
			binding.faxNumberView.setText(FormatUtils.formatNumber(fax.fromNumber));
		}

		binding.pageCountView.setText(getResources().getQuantityString(R.plurals.ui_pages, fax.pageNumber, fax.pageNumber));

		binding.dateView.setText(fax.getLongFormattedDate());
		binding.statusLayout.update(this, fax.status);

		// A non-empty server message wins; otherwise the status picks a stock text, e.g. SENDING
		// with an empty message shows the sending text, and statuses with no stock text clear the
		// view.
		if (fax.message != null && !fax.message.isEmpty()) {
			binding.statusMessage.setText(fax.message);
		} else if (fax.status == FaxStatus.UPLOADED || fax.status == FaxStatus.SENDING) {
			binding.statusMessage.setText(R.string.message_status_sending);
		} else if (fax.status == FaxStatus.SUCCESS) {
			binding.statusMessage.setText(R.string.message_status_success);
		} else if (fax.status == FaxStatus.RECEIVED) {
			binding.statusMessage.setText(R.string.message_status_received);
		} else if (fax.status == FaxStatus.RECEIVED_PENDING_CREDITS){
			binding.statusMessage.setText(R.string.message_pending_fax);
		} else {
			binding.statusMessage.setText("");
		}

		// The document button appears only for SUCCESS or RECEIVED, and the receipt line only for
		// SUCCESS.
		boolean showDocumentButton = Arrays.asList(FaxStatus.SUCCESS, FaxStatus.RECEIVED)
				.contains(fax.status);
		binding.documentButton.setVisibility(showDocumentButton ? View.VISIBLE : View.GONE);
		binding.confirmationReceiptLine.setVisibility(fax.status == FaxStatus.SUCCESS ? View.VISIBLE : View.GONE);
	}

	private void onDocumentButtonClick() {
		// Uses the locally stored final document when it exists; otherwise downloads it and opens
		// it when the download finishes.
		File finalDocument = fax.getFinalDocument(this);

		if (finalDocument.exists()) {
			launchViewIntent(finalDocument);
		} else {
			downloadFax(Action.View);
		}
	}

	private void onViewConfirmationReceiptClick() {
		// Same pattern for the confirmation receipt: open the local file, or download it first.
		File receiptConfirmation = fax.getReceiptConfirmation(this);

		if (receiptConfirmation.exists()) {
			launchViewIntent(receiptConfirmation);
		} else {
			downloadConfirmation();
		}
	}

	/**
	 * Fetches the fax by id asynchronously and refreshes the user info fragment in parallel;
	 * manual only decides whether a failure is shown.
	 */
	void update(boolean manual) {
		manualRefresh = manual;
		GeniusFaxService service = ApiUtil.createService(this);
        service.getFax(fax.id).enqueue(new FaxUpdateCallBack());
		userInfoFragment.update();
	}

	private void launchViewIntent(File file) {
		IntentHelper.startViewIntent(this, file);
	}

	private void deleteFax() {
		// Runs only after the user confirms; FaxDeletionCallback closes the progress dialog and
		// finishes the screen on success.
		DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
			LogUtil.log(TAG, "Launching delete fax task");
			DialogHelpers.showProgressDialog(this, R.string.progress_delete_fax, true);

			GeniusFaxService service = ApiUtil.createService(this);
            service.deleteFax(fax.id).enqueue(new FaxDeletionCallback());
		};

		new AlertDialog.Builder(this)
				.setMessage(R.string.confirm_delete_fax)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.menu_delete, onClickListener)
				.create()
				.show();

	}

	/**
	 * Handles update results; both outcomes stop the refresh spinner.
	 */
	class FaxUpdateCallBack extends GeneralCallback<ApiFax> {

		FaxUpdateCallBack() {
			super(FaxDetailsActivity.this);
		}

		@Override
		protected void onSuccess(ApiFax result) {
			binding.refreshLayout.setRefreshing(false);
			// Replaces the fax with the server copy. Later downloads, prints and menu builds use
			// this new copy, and the menu is rebuilt for its status.
			fax = result.fax;
			updateDisplayedFaxDetails();
			invalidateOptionsMenu();
		}

		@Override
		protected void onFailure(String message) {
			binding.refreshLayout.setRefreshing(false);
			// Automatic refresh failures stay silent; manual ones show the server message, or a
			// generic error when it is null.
			if (manualRefresh) {
				DialogHelpers.
						showMessageDialog(FaxDetailsActivity.this, message == null ? getString(R.string.error_refresh_fax) : message);
			}
		}
	}

	/**
	 * Shows a progress dialog, downloads the final document and then views or prints it according
	 * to action. A download counts as successful only if the task reports success and the file
	 * exists.
	 */
	private void downloadFax(final Action action) {
		DialogHelpers.showProgressDialog(this, R.string.progress_download_file, false);

		FaxExchangeTask.FaxExchangeListener listener = new FaxExchangeTask.FaxExchangeListener() {
			@Override
			public void onExchangeFinished(boolean success) {
				DialogHelpers.hideProgressDialog(FaxDetailsActivity.this);
				File original = fax.getFinalDocument(FaxDetailsActivity.this);

				if (success && original.exists()) {
					switch (action) {
						case View:
							launchViewIntent(original);
							break;
						case Print:
							printFax();
							break;
						default:
							break;
					}
				} else {
					DialogHelpers.showMessageDialog(FaxDetailsActivity.this, R.string.error_download_fax);
				}
			}

			@Override
			public void onExchangeProgressUpdate(int progress) {
				DialogHelpers.updateProgressDialog(FaxDetailsActivity.this, progress);
			}
		};

		// Always downloads, even when the document is already stored locally.
		new FaxExchangeTask(this, FaxExchangeTask.ExchangeType.DOWNLOAD_FAX, listener)
				.execute(fax);
	}

	private void downloadConfirmation() {
		DialogHelpers.showProgressDialog(this, R.string.progress_download_file, false);

		FaxExchangeTask.FaxExchangeListener listener = new FaxExchangeTask.FaxExchangeListener() {
			@Override
			public void onExchangeFinished(boolean success) {
				DialogHelpers.hideProgressDialog(FaxDetailsActivity.this);
				File original = fax.getReceiptConfirmation(FaxDetailsActivity.this);

				if (success && original.exists()) {
					launchViewIntent(original);
				} else {
					DialogHelpers.showMessageDialog(FaxDetailsActivity.this, R.string.error_download_receipt);
				}
			}

			@Override
			public void onExchangeProgressUpdate(int progress) {
				DialogHelpers.updateProgressDialog(FaxDetailsActivity.this, progress);
			}
		};

		new FaxExchangeTask(this, FaxExchangeTask.ExchangeType.DOWNLOAD_CONFIRMATION_RECEIPT, listener)
				.execute(fax);
	}

	/**
	 * The job is named from the app name plus the sender number; the adapter streams the local
	 * final document, which the Print path through downloadFax has just fetched.
	 */
	private void printFax() {
		PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
		String printJobName = getString(R.string.app_name) + " " + fax.fromNumber;
		printManager.print(printJobName, new FaxPrintAdapter(), null);
	}

	/**
	 * Opens the creation screen preloaded with this fax and closes this one, so Back does not
	 * return here.
	 */
	private void sendAgain() {
		Intent intent = new Intent(this, FaxCreationActivity.class);
		intent.putExtra(FaxCreationActivity.SEND_AGAIN_FAX_KEY, fax);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.options_menu_fax_details, menu);
		MenuHelper.addCommonOptionsMenu(menuInflater, menu);
		MenuHelper.colorMenuItems(this, menu, R.color.orange);

		// Visibility follows the current status; invalidateOptionsMenu after each refresh rebuilds
		// it.
		if (!FaxStatus.CAN_DELETE_STATUS_LIST.contains(fax.status)) {
			menu.findItem(R.id.menu_delete).setVisible(false);
		}

		menu.findItem(R.id.menu_print).setVisible(fax.status == FaxStatus.RECEIVED);
		menu.findItem(R.id.menu_report_spam).setVisible(fax.status == FaxStatus.RECEIVED);

		// Send again needs a sent fax with at least one original document, all of them still
		// present locally; an empty list counts as missing.
		boolean existsDocument = !fax.getOriginalDocuments(this).isEmpty();
		for (File file : fax.getOriginalDocuments(this)) {
			if (!file.exists()) existsDocument = false;
		}
		boolean showSendAgain = fax.isSentFax() && existsDocument;
		menu.findItem(R.id.menu_send_again).setVisible(showSendAgain);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared menu items are handled first; only unhandled ids reach the checks below.
		if (MenuHelper.handleCommonOptionsMenu(this, item)) {
			return true;
		}

		int itemId = item.getItemId();

		if (itemId == R.id.menu_delete) {
			deleteFax();
			return true;
		} else if (itemId == R.id.menu_refresh) {
			// The menu refresh does not come from a swipe, so the spinner is shown here by hand.
			binding.refreshLayout.setRefreshing(true);
			update(true);
			return true;
		} else if (itemId == R.id.menu_send_again) {
			sendAgain();
			return true;
		} else if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.menu_print) {
			downloadFax(Action.Print);
			return true;
		} else if (itemId == R.id.menu_report_spam) {
			reportSpam();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void reportSpam() {
		// Runs only after the user confirms; the whole fax, with its spam flag set, is sent back
		// to the server.
		DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
			LogUtil.log(TAG, "Launching report spam fax task");
			dialog.dismiss();
			DialogHelpers.showProgressDialog(this, R.string.progress_report_spam, true);

			// Set on the local object before the request and not reset here if the request fails.
			fax.isSpam = true;

			GeniusFaxService service = ApiUtil.createService(this);
            service.updateFax(fax, fax.id).enqueue(new FaxReportSpamCallback());
		};

		new AlertDialog.Builder(this)
				.setMessage(R.string.confirm_report_spam)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.menu_report_spam, onClickListener)
				.create()
				.show();
	}

	/**
	 * Either outcome closes the progress dialog and shows a message, the server's or a stock one.
	 */
	class FaxReportSpamCallback extends GeneralCallback<ApiFax> {

		FaxReportSpamCallback() {
			super(FaxDetailsActivity.this);
		}

		@Override
		protected void onSuccess(ApiFax object) {
			DialogHelpers.hideProgressDialog(FaxDetailsActivity.this);
			DialogHelpers.showMessageDialog(FaxDetailsActivity.this, getString(R.string.message_report_spam_success));
		}

		@Override
		public void onFailure(String message) {
			DialogHelpers.hideProgressDialog(FaxDetailsActivity.this);
			DialogHelpers.showMessageDialog(FaxDetailsActivity.this, message == null
					? getString(R.string.error_report_spam)
					: message);
		}
	}

	class FaxDeletionCallback extends GeneralCallback<Void> {

		FaxDeletionCallback() {
			super(FaxDetailsActivity.this);
		}

		@Override
		public void onFailure(String message) {
			DialogHelpers.hideProgressDialog(FaxDetailsActivity.this);
			DialogHelpers.showMessageDialog(FaxDetailsActivity.this, message == null
					? getString(R.string.error_delete_fax)
					: message);
		}

		@Override
		public void onSuccess(Void object) {
			DialogHelpers.hideProgressDialog(FaxDetailsActivity.this);
			// The fax no longer exists on the server, so the details screen closes.
			finish();
		}
	}

	/**
	 * Feeds the already downloaded final document to the system print framework as one opaque
	 * document.
	 */
	class FaxPrintAdapter extends PrintDocumentAdapter {

		public FaxPrintAdapter() {
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
		                     CancellationSignal cancellationSignal,
		                     LayoutResultCallback callback,
		                     Bundle metadata) {

			// Page count comes from fax.pageNumber and the document is named after the sender
			// number.
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();

			} else {
				PrintDocumentInfo info = new PrintDocumentInfo.Builder(fax.fromNumber)
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
						.setPageCount(fax.pageNumber)
						.build();
				// false tells the framework the content did not change with the new attributes.
				callback.onLayoutFinished(info, false);
			}
		}

		@Override
		public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
		                    CancellationSignal cancellationSignal,
		                    WriteResultCallback callback) {
			try {
				File file = fax.getFinalDocument(FaxDetailsActivity.this);
				InputStream input = new FileInputStream(file);
				OutputStream output = new FileOutputStream(destination.getFileDescriptor());
				FileHelpers.copyStream(input, output);

				// The whole file is copied, so all pages are reported written whatever ranges were
				// requested.
				callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
				input.close();
				output.close();
			} catch (IOException e) {
				LogUtil.reportCaughtException(e);
			}
		}
	}
}
