package com.alnemex.szczecinek.ApiHandlers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The museum API's Retrofit client, with Gson. Its base URL is BASE_URL unless the setting
 * BASE_URL_SETTING (a system property) points it elsewhere, such as a server on this machine.
 */
public class ApiClient {

    public static final String BASE_URL = "https://museumguide.example/";
    public static final String BASE_URL_SETTING = "museum.api.url";

    private static Retrofit retrofit;

    /**
     * Built on first use and again whenever the setting names another base URL.
     */
    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_SETTING, BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
