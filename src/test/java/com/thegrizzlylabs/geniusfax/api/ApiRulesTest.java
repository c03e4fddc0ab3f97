package com.thegrizzlylabs.geniusfax.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.thegrizzlylabs.common.FileType;
import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.api.model.ApiAreaCodeResponse;
import com.thegrizzlylabs.geniusfax.model.AreaCodeInfo;
import com.thegrizzlylabs.geniusfax.model.FaxStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(FaxStatus.class, new FaxStatusSerializer())
            .registerTypeAdapter(Date.class, new DateSerializer())
            .registerTypeAdapter(ApiAreaCodeResponse.class, new AreaCodeSerializer())
            .registerTypeAdapter(FileType.class, new FileTypeSerializer())
            .create();

    private static class Recorder extends GeneralCallback<String> {
        final List<String> results = new ArrayList<>();

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void onSuccess(String response) {
            results.add("success " + response);
        }

        @Override
        protected void onFailure(String error) {
            results.add(error);
        }
    }

    private static ResponseBody json(String body) {
        return ResponseBody.create(body, MediaType.parse("application/json"));
    }

    @Test
    public void generalCallbackGivesTheServerMessageOrNull() {
        Recorder callback = new Recorder();

        callback.onResponse(null, Response.success("body"));
        callback.onResponse(null, Response.error(422, json("{\"error\":{\"message\":\"Email taken\"}}")));
        callback.onResponse(null, Response.error(500, json("{\"message\":\"other shape\"}")));
        callback.onResponse(null, Response.error(502, ResponseBody.create("<html>Bad gateway</html>", MediaType.parse("text/html"))));
        callback.onFailure(null, new UnknownHostException());
        callback.onFailure(null, new SocketTimeoutException());

        String noServer = RuntimeEnvironment.getApplication().getString(R.string.error_connection_gf_server);
        assertEquals(java.util.Arrays.asList("success body", "Email taken", null, null, noServer, null), callback.results);
    }

    @Test
    public void statusesFileTypesAndDatesMapToTheApiForms() {
        for (FaxStatus status : FaxStatus.values()) {
            assertEquals(status, gson.fromJson(gson.toJson(status), FaxStatus.class));
        }
        assertEquals(FaxStatus.RECEIVED_PENDING_CREDITS, gson.fromJson("\"received_pending_credits\"", FaxStatus.class));
        assertThrows(RuntimeException.class, () -> FaxStatus.statusFromCode("lost"));

        assertEquals("\"jpg\"", gson.toJson(FileType.JPEG));
        assertEquals(FileType.JPEG, gson.fromJson("\"jpeg\"", FileType.class));
        assertNull(gson.fromJson("\"txt2\"", FileType.class));
        assertEquals(FileType.JPEG, FileType.fromMimeType("image/jpg"));
        assertNull(FileType.fromMimeType("IMAGE/JPEG"));
        assertEquals(FileType.JPEG, FileType.fromExtension(".JPG"));
        assertNull(FileType.fromExtension("jpg"));

        Date date = gson.fromJson("\"2026-12-15T10:30:00Z\"", Date.class);
        assertEquals(1797330600000L, date.getTime());
        assertEquals(new JsonPrimitive("2026-12-15T10:30:00Z"), gson.toJsonTree(date));
    }

    @Test
    public void areaCodesKeepTheServerOrderAndSurviveAParcel() {
        ApiAreaCodeResponse response = gson.fromJson(
                "{\"415\":{\"city\":\"San Francisco\",\"state\":\"CA\"},\"212\":{\"city\":\"New York\",\"state\":\"NY\"}}",
                ApiAreaCodeResponse.class);

        assertEquals(2, response.areaCodeList.size());
        assertEquals("415 CA", response.areaCodeList.get(0).toString());
        assertEquals("212", response.areaCodeList.get(1).areaCode);
        assertThrows(IllegalStateException.class, () -> gson.toJson(response));

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(response.areaCodeList);
        parcel.setDataPosition(0);
        ArrayList<AreaCodeInfo> copy = parcel.createTypedArrayList(AreaCodeInfo.CREATOR);
        assertEquals("New York", copy.get(1).city);
        assertEquals("212 NY", copy.get(1).toString());
    }
}
