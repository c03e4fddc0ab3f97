/*
 * Account data from the API: the login, the credit balance, and an optional fax number with its
 * expiry date, plus display helpers.
 */
package com.thegrizzlylabs.geniusfax.model;

import com.google.gson.annotations.SerializedName;
import com.thegrizzlylabs.geniusfax.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class User {

	public int id;

	public String login;

	public int credits;

	@SerializedName("fax_number")
	public String faxNumber;

	@SerializedName("fax_number_expires_at")
	public Date faxNumberEndDate;

	/**
	 * An empty string counts as having no number.
	 */
	public boolean hasFaxNumber() {
		return faxNumber != null && !faxNumber.isEmpty();
	}

	public String getFormattedFaxNumber() {
		return FormatUtils.formatNumber(faxNumber);
	}

	/**
	 * faxNumberEndDate must be non-null. Only the date part is shown, in the default locale style.
	 */
	public String getFormattedNumberEndDate() {
		return SimpleDateFormat.getDateInstance().format(faxNumberEndDate);
	}
}
