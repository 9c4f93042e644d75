/*
 * Declares the app's REST endpoints as a Retrofit interface. Each method returns a Call that sends
 * nothing until the caller executes or enqueues it, and the response body is converted into the
 * type named in the signature. Every method also takes a map which @QueryMap sends as URL query
 * parameters, even though the parameter is called headers.
 */
package com.alnemex.szczecinek.ApiHandlers;

import com.google.gson.JsonObject;
import com.alnemex.szczecinek.Database.ApiEnvelopes.ArtEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.AvailableLanguagesEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.QrOverrideApiEnvelope;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("api/available-languages")
    public Call<AvailableLanguagesEnvelope> getAvailableLanguages(@QueryMap Map<String,String> headers);

    @GET("api/museum/")
    public Call<MuseumApiEnvelope> getMuseum(@QueryMap Map<String,String> headers);

    /**
     * Retrofit replaces {museum_id} with the URL-encoded museum_id argument, and the map entries
     * are appended after it as ?key=value pairs.
     */
    @GET("api/museum/{museum_id}")
    public Call<MuseumApiEnvelope> getMuseumByID(@Path("museum_id") String museum_id,@QueryMap Map<String,String> headers);

    @GET("api/museum-event/{museum_id}")
    public Call<MuseumEventApiEnvelope> getMuseumEvent(@Path("museum_id") String museum_id,@QueryMap Map<String,String> headers);

    @GET("api/art/{exhibition_id}")
    public Call<ArtEnvelope> getArt(@Path("exhibition_id") String exhibition_id,@QueryMap Map<String,String> headers);

    @GET("api/exhibition/{exhibition_id}")
    public Call<ExhibitionEnvelope> getSingleExhibition(@Path("exhibition_id") String exhibition_id, @QueryMap Map<String,String> headers);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL, unlike the relative paths above.
     */
    @GET("/api/qr-overrides")
    public Call<QrOverrideApiEnvelope> getQrOverride(@QueryMap Map<String,String> headers);

    /**
     * Declares an org.json JSONObject result, while rateArtWork on the same path declares Gson's
     * JsonObject.
     */
    @GET("api/rate/{exhibition_id}")
    public Call<JSONObject> getRating(@Path("exhibition_id") String exhibition_id,@QueryMap Map<String,String> headers);

    /**
     * The exhibition id is the path segment, and the request has no body.
     */
    @POST("/api/rate/{exhibition_id}")
    public Call<JsonObject> rateArtWork(@Path("exhibition_id") int exhibition_id, @QueryMap Map<String,String> headers);

    /**
     * The envelope is serialized as the request body, and the response is read back into the same
     * type.
     */
    @POST("/api/log")
    public Call<ApiLogEnvelope> sendLog(@QueryMap Map<String,String> headers, @Body ApiLogEnvelope apiLogEnvelope);
}
