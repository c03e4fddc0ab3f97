/*
 * Wrapper holding a list of Fax objects under a field named faxes.
 */
package com.thegrizzlylabs.geniusfax.api.model;

import com.thegrizzlylabs.geniusfax.model.Fax;

import java.util.List;

public class ApiFaxList {
    public List<Fax> faxes;
}
