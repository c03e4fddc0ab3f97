/*
 * Response wrapper holding a list of AreaCodeInfo entries, which starts empty rather than null.
 */
package com.thegrizzlylabs.geniusfax.api.model;

import com.thegrizzlylabs.geniusfax.model.AreaCodeInfo;

import java.util.ArrayList;

public class ApiAreaCodeResponse {

    public ArrayList<AreaCodeInfo> areaCodeList = new ArrayList<>();

}
