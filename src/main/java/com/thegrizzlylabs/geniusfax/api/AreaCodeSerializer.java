/*
 * Turns the area-code JSON object, whose member names are area codes, into a flat list of
 * AreaCodeInfo entries; serializing throws instead.
 */
package com.thegrizzlylabs.geniusfax.api;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.thegrizzlylabs.geniusfax.api.model.ApiAreaCodeResponse;
import com.thegrizzlylabs.geniusfax.model.AreaCodeInfo;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

class AreaCodeSerializer implements JsonSerializer<ApiAreaCodeResponse>, JsonDeserializer<ApiAreaCodeResponse> {

    @Override
    public ApiAreaCodeResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ApiAreaCodeResponse out = new ApiAreaCodeResponse();
        // A fresh Gson with no registered adapters reads each value, so the Date, FaxStatus and
        // FileType adapters from ApiUtil are not applied inside AreaCodeInfo.
        Gson gson = new Gson();
        JsonObject jsonObject = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            AreaCodeInfo areaCodeInfo = gson.fromJson(entry.getValue(), AreaCodeInfo.class);
            // The member name is copied into each entry, e.g. "212": {...} yields an AreaCodeInfo
            // whose areaCode is "212"; entries keep the JSON object's member order.
            areaCodeInfo.areaCode = entry.getKey();
            out.areaCodeList.add(areaCodeInfo);
        }
        return out;
    }

    @Override
    public JsonElement serialize(ApiAreaCodeResponse src, Type typeOfSrc, JsonSerializationContext context) {
        throw new IllegalStateException();
    }
}
