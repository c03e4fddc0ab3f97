/*
 * Request body describing a fax cover page, filled either field by field through the empty
 * constructor or copied in one step from a Fax.
 */
package com.thegrizzlylabs.geniusfax.api.model;

import com.thegrizzlylabs.geniusfax.model.Fax;

public class ApiCoverRequest {

    /**
     * Starts true in both constructors; neither one sets it.
     */
    public boolean cover = true;
    public String title;
    public String sender_name;
    public String sender_number;
    public String recipient_name;
    public String number;
    public int number_of_pages;
    public String note;

    public ApiCoverRequest() {
    }

    public ApiCoverRequest(Fax fax) {
        this.title = fax.title;
        this.sender_name = fax.senderName;
        this.sender_number = fax.senderNumber;
        this.recipient_name = fax.recipientName;
        this.number = fax.number;
        // The Fax's pageNumber field supplies the page count sent here.
        this.number_of_pages = fax.pageNumber;
        this.note = fax.note;
    }
}
