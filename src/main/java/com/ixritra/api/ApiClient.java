package com.ixritra.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    /**
     * Builds the Retrofit instance lazily on the first call and returns the same instance
     * afterwards. The system property api.base.url, when set, replaces the server's base URL.
     */
    public static Retrofit getClientContact(){
        if(retrofit == null){

            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", " http://api.recorder.example/Api/MST_AppVersions/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

}
