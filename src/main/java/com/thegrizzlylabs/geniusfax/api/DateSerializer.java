/*
 * Serves as Gson's Date adapter in both directions, using one fixed pattern with second precision
 * in UTC whose trailing Z is literal text.
 */
package com.thegrizzlylabs.geniusfax.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Maps dates to and from the API's ISO 8601 strings in UTC, e.g. "2026-12-15T10:30:00Z".
 */
class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Builds a new SimpleDateFormat on every call, because that class keeps parse state in the
     * instance and must not be shared across threads.
     */
    private static SimpleDateFormat getFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Because the Z is literal, offsets such as +01:00 or fractional seconds such as
            // 10:30:00.123Z don't match and surface as JsonParseException.
            return getFormat().parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(getFormat().format(src));
    }
}
