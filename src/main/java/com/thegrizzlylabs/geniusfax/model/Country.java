/*
 * Plain holder with public code and name fields; getJsonListType supplies the generic
 * List<Country> type for reading a JSON array of them.
 */
package com.thegrizzlylabs.geniusfax.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A country the fax service supports, with its ISO 3166 alpha-2 code and display name.
 */
public class Country {

	public String code;

	public String name;

	public static Type getJsonListType() {
		return new TypeToken<List<Country>>() {}.getType();
	}
}
