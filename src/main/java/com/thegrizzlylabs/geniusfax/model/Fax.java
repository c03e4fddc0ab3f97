/*
 * Models one sent or received fax, filled by Gson through the SerializedName keys and kept
 * Serializable. From it, the class derives display text and the local file paths. A fax counts as
 * sent when number is set, and that choice picks the label built in getRecipientNameOrNumber.
 * Every file path sits in the GFFileHelpers storage folder and is named after id. The natural
 * ordering puts the newest date first.
 */
package com.thegrizzlylabs.geniusfax.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.util.FormatUtils;
import com.thegrizzlylabs.geniusfax.util.GFFileHelpers;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fax implements Serializable, Comparable<Fax> {

	private static final String TAG = Fax.class.getSimpleName();

	private static final String FINAL_DOCUMENT_FILE_NAME = "_final";
	private static final String RECEIPT_CONFIRMATION_FILE_NAME = "_receipt_confirmation";
	private static final long serialVersionUID = 4353376810248122954L;

	public int id;

	public FaxStatus status;

	public String title;

	@SuppressWarnings("WeakerAccess")
	@SerializedName("number_of_pages")
	public int pageNumber = 0;

	@SerializedName("cover")
	public boolean hasCoverPage;

	@SerializedName("note")
	public String note;

	@SerializedName("recipient_name")
	public String recipientName;

	public String number;

	@SerializedName("sender_number")
	public String senderNumber;

	@SerializedName("to_number")
	public String toNumber;

	@SerializedName("from_number")
	public String fromNumber;

	public Date date;

	@SerializedName("sender_name")
	public String senderName;

	@SerializedName("is_spam")
	public boolean isSpam;

	@SerializedName("extensions")
	public List<FileType> fileTypes;

    @SerializedName("upload_urls")
    public List<String> uploadUrls;

	@SuppressWarnings("unused")
	public String message;

	/**
	 * Compares only the formatted date part, in the default locale. A fax from today shows its
	 * short time, and an older one shows its date. date must be non-null.
	 */
	public String getFormattedDate() {
		DateFormat df = SimpleDateFormat.getDateInstance();
		if (df.format(date).equals(df.format(new Date()))) {
			return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(date);
		} else {
			return df.format(date);
		}
	}

	public String getLongFormattedDate() {
		return SimpleDateFormat.getDateTimeInstance().format(date);
	}

	/**
	 * Only a sent fax carries number. A received fax is labelled from fromNumber instead.
	 */
	public boolean isSentFax() {
		return (number != null && !number.isEmpty());
	}

	/**
	 * With no type list, this returns the stored files whose names match the id. Otherwise the
	 * first file is the id plus its extension, and later ones add "-index": id 42 with two types
	 * gives 42 plus the first extension, then 42-1 plus the second.
	 */
	public List<File> getOriginalDocuments(Context context) {
		if (fileTypes == null) {
			return GFFileHelpers.getFilesFromFilename(GFFileHelpers.getStorageFolder(context), Integer.toString(id));
		}
		List<File> documents = new ArrayList<>();
		for (int i = 0; i < fileTypes.size(); i++) {
			String suffix = (i == 0) ? "" : "-" + i;
			documents.add(new File(GFFileHelpers.getStorageFolder(context), id + suffix + fileTypes.get(i).getExtension()));
		}
		return documents;
	}

	public File getFinalDocument(Context context) {
		// Only builds the path from id; it does not check that the file exists.
		return new File(GFFileHelpers.getStorageFolder(context), id + FINAL_DOCUMENT_FILE_NAME + FileType.PDF.getExtension());
	}

	public File getReceiptConfirmation(Context context) {
		return new File(GFFileHelpers.getStorageFolder(context), id + RECEIPT_CONFIRMATION_FILE_NAME + FileType.PDF.getExtension());
	}

	public String getRecipientNameOrNumber(Context context) {
		if (isSentFax()) {
			String recipient;
			// A non-empty recipient name wins over the formatted number.
			if (recipientName != null && !recipientName.isEmpty()) {
				recipient = recipientName;
			} else {
				recipient = FormatUtils.formatNumber(number);
			}
			return context.getString(R.string.fax_to_number, recipient);
		} else {
			return context.getString(R.string.fax_from_number, FormatUtils.formatNumber(fromNumber));
		}
	}

	@Override
	public int compareTo(Fax another) {
		// Comparing another against this reverses the order so the newest comes first; both dates
		// must be non-null.
		return another.date.compareTo(date);
	}
}
