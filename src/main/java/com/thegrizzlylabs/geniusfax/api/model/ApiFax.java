/*
 * Wrapper holding a single Fax under a field named fax.
 */
package com.thegrizzlylabs.geniusfax.api.model;

import com.thegrizzlylabs.geniusfax.model.Fax;

public class ApiFax {
    public Fax fax;
}
