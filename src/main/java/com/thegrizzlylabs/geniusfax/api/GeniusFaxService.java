/*
 * Declares the Retrofit endpoints of the fax server. These cover signup and login, device
 * registration, user profile and purchases, country and area-code lookups, and fax creation, cover
 * generation, listing, update, deletion and file downloads. Paths start with a slash, so Retrofit
 * resolves them against the host root of the base URL and drops any path segment the base URL has.
 * Request and reply bodies go through the Gson instance built in ApiUtil.
 */
package com.thegrizzlylabs.geniusfax.api;

import com.thegrizzlylabs.geniusfax.api.model.ApiAreaCodeResponse;
import com.thegrizzlylabs.geniusfax.api.model.ApiCoverRequest;
import com.thegrizzlylabs.geniusfax.api.model.ApiFax;
import com.thegrizzlylabs.geniusfax.api.model.ApiFaxList;
import com.thegrizzlylabs.geniusfax.api.model.ApiLoginInfo;
import com.thegrizzlylabs.geniusfax.api.model.ApiPurchase;
import com.thegrizzlylabs.geniusfax.api.model.ApiToken;
import com.thegrizzlylabs.geniusfax.api.model.ApiUser;
import com.thegrizzlylabs.geniusfax.model.Country;
import com.thegrizzlylabs.geniusfax.model.Fax;
import com.thegrizzlylabs.geniusfax.model.User;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface GeniusFaxService {

    @POST("/users/signup")
    Call<ApiToken> signup(@Body ApiLoginInfo apiSignup);

    @POST("/users")
    Call<ApiToken> login(@Body ApiLoginInfo apiLoginInfo);

    @POST("/users/devices")
    Call<Void> registerDevice(@Body ApiToken apiToken);

    @GET("/users/me")
    Call<ApiUser> getUserInfo();

    @PUT("/users/{user_id}")
    Call<ApiUser> updateUser(@Body User user, @Path("user_id") int userId);

    @DELETE ("/users/{user_id}")
    Call<Void> deleteUser(@Path("user_id") int userId);

    @POST("/users/me/purchases")
    Call<Void> createPurchase(@Body ApiPurchase purchase);

    @GET("/supported_countries")
    Call<List<Country>> getSupportedCountriesList();

    /**
     * The reply is read by AreaCodeSerializer into a list rather than mapped field by field.
     */
    @GET("/area_codes")
    Call<ApiAreaCodeResponse> getAreaCodesList();

    @POST("/faxes")
    Call<ApiFax> createFax(@Body Fax fax);

    /**
     * The cover comes back as a raw ResponseBody, bypassing the Gson converter.
     */
    @POST("/faxes/cover")
    Call<ResponseBody> getFaxCover(@Body ApiCoverRequest coverRequest);

    @GET("/faxes/{fax_id}")
    Call<ApiFax> getFax(@Path("fax_id") int faxId);

    @PUT("/faxes/{fax_id}")
    Call<ApiFax> updateFax(@Body Fax fax, @Path("fax_id") int faxId);

    @DELETE ("/faxes/{fax_id}")
    Call<Void> deleteFax(@Path("fax_id") int faxId);

    @GET("/faxes")
    Call<ApiFaxList> getFaxList();

    /**
     * Streaming leaves the file body unbuffered, so the caller reads it incrementally and must
     * close it.
     */
    @GET("/faxes/{fax_id}/file")
    @Streaming
    Call<ResponseBody> getFaxFile(@Path("fax_id") int faxId);

    @GET("/faxes/{fax_id}/confirmation")
    @Streaming
    Call<ResponseBody> getConfirmation(@Path("fax_id") int faxId, @Query("utc_offset") int offsetFromUTC);
}
