/*
 * Converts FileType to and from its extension without the leading dot, so "pdf" on the wire
 * corresponds to the ".pdf" extension.
 */
package com.thegrizzlylabs.geniusfax.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.thegrizzlylabs.common.FileType;

import java.lang.reflect.Type;

class FileTypeSerializer implements JsonSerializer<FileType>, JsonDeserializer<FileType> {

    @Override
    public FileType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return FileType.fromExtension("." + json.getAsString());
    }

    @Override
    public JsonElement serialize(FileType src, Type typeOfSrc, JsonSerializationContext context) {
        // Removes the dot that deserialize adds back, so ".pdf" is written as "pdf" and read again
        // as ".pdf".
        return new JsonPrimitive(src.getExtension().replace(".", ""));
    }
}
