package com.thegrizzlylabs.geniusfax.model;

import java.util.Arrays;
import java.util.List;

/**
 * Fax lifecycle states; each code is the string the server uses.
 */
public enum FaxStatus {

	/**
	 * Fax is being uploaded
	 */
	UPLOADING("uploading"),

	/**
	 * Upload was successful
	 */
	UPLOADED("uploaded"),

	/**
	 * Fax is being processed
	 */
	PROCESSING("processing"),

	/**
	 * Fax is being sent
	 */
	SENDING("sending"),

	/**
	 * Fax has been sent
	 */
	SUCCESS("success"),

	/**
	 * Fax could not be sent
	 */
	FAILURE("failure"),

	/**
	 * Fax has been canceled
	 */
	CANCELED("canceled"),

	/**
	 * Incoming fax is being received
	 */
	RECEIVING("receiving"),

	/**
	 * Incoming fax is received but its processing is pending credits
	 */
	RECEIVED_PENDING_CREDITS("received_pending_credits"),

	/**
	 * Incoming fax is received
	 */
	RECEIVED("received");

	/**
	 * Fixed-size list: adding to it or removing from it throws.
	 */
	public static final List<FaxStatus> CAN_DELETE_STATUS_LIST = Arrays.asList(UPLOADING, SUCCESS, FAILURE, RECEIVED);

	private String code;

	FaxStatus(String code) {
		this.code = code;
	}

	public String getLabel() {
		return code;
	}

	/**
	 * Linear lookup by server code.
	 */
	public static FaxStatus statusFromCode(String code) {
		for (FaxStatus status : FaxStatus.values()) {
			if (status.code.equals(code)) {
				return status;
			}
		}
		// Unknown and null codes both end here, because equals(null) is false.
		throw new RuntimeException("Unknown code");
	}



}
