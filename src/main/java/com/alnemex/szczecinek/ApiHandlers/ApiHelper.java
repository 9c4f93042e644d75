/*
 * Builds signed query maps and enqueues asynchronous Retrofit calls to the backend, passing each
 * result to the caller's Callback instead of returning it. Every public request method first
 * stores the given Context in the shared static mContext. It then reads the device ANDROID_ID and
 * computes "sign" as the lowercase hex SHA-1 of ANDROID_ID + last_call + salt. Finally it merges
 * its own params over the base map from getQueryMap, which holds lat, lng and installation_id.
 * getQueryMap reads mContext, so it only works after a public method has set it, and each call
 * also writes the current time in milliseconds to a preference.
 */
package com.alnemex.szczecinek.ApiHandlers;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.alnemex.szczecinek.Database.ApiEnvelopes.ArtEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.AvailableLanguagesEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.QrOverrideApiEnvelope;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Helper for API calls - preparation of right url
 */

public class ApiHelper {

    /**
     * Preference key that getQueryMap timestamps for getQrOverride, getSingleExhibition,
     * getMuseumWithParams and getMuseumWithParamsByID; the other request methods pass "" as the
     * key.
     */
    private static final String LAST_MUSEUM_EVENT_CALL_TIMESTAMP = "last_museum_event";
    private static String salt = "SALT_PLACEHOLDER";
    /**
     * Shared by all calls and overwritten by each request method, so getQueryMap always uses the
     * Context from the most recent caller.
     */
    public static Context mContext;

    public static String uuid;

    static String test_sign = "TEST_SIGN_PLACEHOLDER";

    /**
     * last_call is fixed at "0", so the signature here is sha1(ANDROID_ID + "0" + salt) and never
     * changes for a given device.
     */
    public static void getQrOverride(Callback<QrOverrideApiEnvelope> callback, Context context) {
        Map<String, String> params = new HashMap<>();
        mContext = context;
        String last_call = "0";
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + last_call + salt);
        params.put("last_call", last_call);
        // bytesToHex emits uppercase digits, so the sign is lowercased before it is added.
        sign = sign.toLowerCase();
        params.put("sign", sign);

        ApiService apiService = ApiClient.getClient()
                .create(ApiService.class);
        // The base map is built first and these params are put over it, so a param key that
        // matches lat, lng or installation_id would replace the base value.
        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP, params);
        Call<QrOverrideApiEnvelope> qrOverrideCall = apiService.getQrOverride(queryMap);
        qrOverrideCall.enqueue(callback);
    }

    /**
     * Uses the same fixed "0" signature as getQrOverride and sends apiEnvelope as the request body
     * alongside the query map.
     */
    public static void sendLog(Callback<ApiLogEnvelope> callback, Context context, ApiLogEnvelope apiEnvelope) {
        Map<String, String> params = new HashMap<>();
        mContext = context;
        String last_call = "0";
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + last_call + salt);
        params.put("last_call", last_call);
        sign = sign.toLowerCase();
        params.put("sign", sign);

        ApiService apiService = ApiClient.getClient()
                .create(ApiService.class);
        Map<String, String> queryMap = getQueryMap("", params);
        Call<ApiLogEnvelope> logApiEnvelopeCall = apiService.sendLog(queryMap, apiEnvelope);
        logApiEnvelopeCall.enqueue(callback);
    }

    /**
     * The caller's params map is changed in place: last_call and sign are added to it before it is
     * merged into the query map.
     */
    public static void getSingleExhibition(Callback<ExhibitionEnvelope> callback, Context context, Map<String, String> params, int exhibition_id, String lastCall) {
        mContext = context;
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The caller-supplied lastCall is both signed and sent, so the server receives the exact
        // string that was hashed.
        String sign = sha1(uuid + lastCall + salt);
        params.put("last_call", lastCall);
        sign = sign.toLowerCase();
        params.put("sign", sign);

        ApiService apiService = ApiClient.getClient()
                .create(ApiService.class);
        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP, params);
        // The exhibition id is converted to a string before it is handed to ApiService.
        Call<ExhibitionEnvelope> exhibitionCall = apiService.getSingleExhibition(String.valueOf(exhibition_id), queryMap);
        exhibitionCall.enqueue(callback);
    }

    /**
     * Like getSingleExhibition, this adds last_call and sign directly into the caller's params
     * map.
     */
    public static void getMuseumWithParams(Callback<MuseumApiEnvelope> callback, Context context, Map<String, String> params, String last_call) {
        mContext = context;
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + last_call + salt);

        params.put("last_call", last_call);
        sign = sign.toLowerCase();
        params.put("sign", sign);

        ApiService apiService = ApiClient.getClient()
                .create(ApiService.class);
        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP, params);
        Call<MuseumApiEnvelope> museumCall = apiService.getMuseum(queryMap);
        museumCall.enqueue(callback);
    }

    /**
     * Builds a fresh map. lang is sent but is not part of the signature, which covers only
     * ANDROID_ID, lastCall and salt.
     */
    public static void getMuseumWithParamsByID(Callback<MuseumApiEnvelope> callback, Context context, String lastCall, int museum_id, String lang) {
        mContext = context;
        Map<String, String> params = new HashMap<>();
        params.put("last_call", lastCall);
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("lang", lang);
        String sign = sha1(uuid + lastCall + salt);
        sign = sign.toLowerCase();
        params.put("sign", sign);

        ApiService apiService = ApiClient.getClient()
                .create(ApiService.class);
        Map<String, String> queryMap = getQueryMap(LAST_MUSEUM_EVENT_CALL_TIMESTAMP, params);
        Call<MuseumApiEnvelope> museumCall = apiService.getMuseumByID(String.valueOf(museum_id), queryMap);
        museumCall.enqueue(callback);

    }

    /**
     * The rating is sent as its decimal string, so 4 becomes "4". exhibitionID goes to ApiService
     * as an int, unlike the string ids in the other methods.
     */
    public static void rateArt(Callback<JsonObject> callback, Context context, int exhibitionID, int rate) {
        mContext = context;
        String lastCall = "0";
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("rating", String.valueOf(rate));
        params.put("last_call", lastCall);
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + lastCall + salt);
        sign = sign.toLowerCase();
        params.put("sign", sign);
        Map<String, String> queryMap = getQueryMap("", params);
        Call<JsonObject> call = apiService.rateArtWork(exhibitionID, queryMap);
        call.enqueue(callback);


    }

    /**
     * Requests art for the exhibition in the given language, signed with the fixed "0" last_call.
     */
    public static void getArt(Callback<ArtEnvelope> callback, Context context, int exhibitionID, String language) {
        mContext = context;
        String lastCall = "0";

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("lang", language);
        params.put("last_call", lastCall);
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + lastCall + salt);
        sign = sign.toLowerCase();
        params.put("sign", sign);
        Map<String, String> queryMap = getQueryMap("", params);
        Call<ArtEnvelope> call = apiService.getArt(String.valueOf(exhibitionID), queryMap);
        call.enqueue(callback);
    }

    /**
     * Same request as getArt except that it adds single=true to the query.
     */
    public static void getSingleArt(Callback<ArtEnvelope> callback, Context context, int exhibitionID, String language) {
        mContext = context;
        String lastCall = "0";

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("lang", language);
        params.put("single", "true");
        params.put("last_call", lastCall);
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + lastCall + salt);
        sign = sign.toLowerCase();
        params.put("sign", sign);
        Map<String, String> queryMap = getQueryMap("", params);
        Call<ArtEnvelope> call = apiService.getArt(String.valueOf(exhibitionID), queryMap);
        call.enqueue(callback);

    }

    /**
     * The museum id travels as an "id" query parameter rather than as a separate argument to
     * ApiService.
     */
    public static void getAvailableLanguages(Callback<AvailableLanguagesEnvelope> callback, Context context, int museum_id) {
        mContext = context;


        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(museum_id));
        String lastCall = "0";
        params.put("last_call", lastCall);
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + lastCall + salt);
        sign = sign.toLowerCase();
        params.put("sign", sign);
        Map<String, String> queryMap = getQueryMap("", params);
        Call<AvailableLanguagesEnvelope> call = apiService.getAvailableLanguages(queryMap);
        call.enqueue(callback);

    }

    /**
     * Hashes the UTF-8 bytes of the input with SHA-1 and returns 40 uppercase hex characters,
     * since SHA-1 yields 20 bytes. It returns null if either checked exception is caught.
     */
    static String sha1(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            hash = bytesToHex(bytes);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Uppercase digits indexed by nibble value 0 to 15.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first. For example, byte 0xAB gives v = 171,
     * so v >>> 4 = 10 maps to 'A' and v & 0x0F = 11 maps to 'B'.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 so the shift and the
            // index stay within 0 to 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The caller's lastCall is signed and sent, and the museum id is converted to a string before
     * it is handed to ApiService.
     */
    public static void getMuseumEvents(Callback<MuseumEventApiEnvelope> callback, Context context, int museum_id, String language, String lastCall) {
        mContext = context;
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("last_call", lastCall);
        params.put("lang", language);
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = sha1(uuid + lastCall + salt);
        sign = sign.toLowerCase();
        params.put("sign", sign);
        Map<String, String> queryMap = getQueryMap("", params);
        Call<MuseumEventApiEnvelope> call = apiService.getMuseumEvent(String.valueOf(museum_id), queryMap);
        call.enqueue(callback);
    }

    /**
     * Combines the base map with the request-specific params; the later putAll means the request
     * params take precedence.
     */
    private static Map<String, String> getQueryMap(String timePreference, Map<String, String> additionalParams) {
        Map<String, String> queryMap = getQueryMap(timePreference);
        queryMap.putAll(additionalParams);
        return queryMap;
    }

    /**
     * Creates the base query map and saves the current timestamp under the given preference name
     *
     * @param timePreference preference name of last call timestamp if needed
     * @return HashMap containing necessary params
     */
    private static Map<String, String> getQueryMap(String timePreference) {
        // installation_id is the same ANDROID_ID that the calling method put into its signature.
        String uuid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Coordinates come from the location saved in preferences, not from a live fix.
        LatLng coordinate = PreferenceHelper.getLocation(mContext);
        // Coordinates are sent as the default string form of the double, for example 53.7 becomes
        // "53.7".
        String lat = String.valueOf(coordinate.latitude);
        String lng = String.valueOf(coordinate.longitude);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("lat", lat);
        queryMap.put("lng", lng);
        queryMap.put("installation_id", uuid);
        // Milliseconds since the epoch are stored under timePreference on every call, including
        // calls that pass "" as the key.
        long time = System.currentTimeMillis();
        PreferenceHelper.saveString(mContext, timePreference, String.valueOf(time));
        return queryMap;
    }

}
