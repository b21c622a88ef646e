/*
 * Declares one Retrofit endpoint that posts app feedback. The key goes in the API_KEY header, and
 * each other argument is sent as a named form field. The reply is parsed into Model_ApiResponse.
 */
package com.ixritra.api;

import com.ixritra.model.Model_ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * The relative path is resolved against the Retrofit instance's base URL; nothing is sent
     * until the caller runs the returned Call.
     */
    @FormUrlEncoded
    @POST("PostAppFeedback/AppPostFeedback")
    Call<Model_ApiResponse> insertFeedback(@Header("API_KEY") String api_key,
                                          @Field("AppName") String AppName,
                                          @Field("VersionNo") String VersionNo,
                                          @Field("Platform") String Platform,
                                          @Field("PersonName") String PersonName,
                                          @Field("Mobile") String Mobile,
                                          @Field("Email") String Email,
                                          @Field("Message") String Message,
                                          @Field("Remarks") String Remarks
    );

}
