/*
 * Maps FaxStatus to and from a JSON string: reading passes the raw string to statusFromCode,
 * writing emits getLabel.
 */
package com.thegrizzlylabs.geniusfax.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.thegrizzlylabs.geniusfax.model.FaxStatus;

import java.lang.reflect.Type;

class FaxStatusSerializer implements JsonSerializer<FaxStatus>, JsonDeserializer<FaxStatus> {

    @Override
    public FaxStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An object or array value makes getAsString throw instead of yielding a status.
        return FaxStatus.statusFromCode(json.getAsString());
    }

    @Override
    public JsonElement serialize(FaxStatus src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getLabel());
    }
}
