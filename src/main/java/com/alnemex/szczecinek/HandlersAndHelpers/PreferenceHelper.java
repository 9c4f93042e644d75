/*
 * Stores and reads app settings as key/value pairs in one private SharedPreferences file, with
 * typed helpers for ints, strings, booleans, a long timestamp and a latitude/longitude pair. Every
 * method first re-fetches the preferences through getPreferences and keeps them in the shared
 * static field, so callers need no setup and no call order. Missing keys fall back to per-type
 * defaults: 0 for ints and the timestamp, true for booleans, "pl" for general strings and "0" for
 * last-call strings. Screen size is read from the display once and then cached under its own keys.
 */
package com.alnemex.szczecinek.HandlersAndHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;

public class PreferenceHelper {

    /**
     * Overwritten by each method before use, so it holds whichever preferences object the most
     * recent call fetched.
     */
    public static SharedPreferences appPreference;
    public static final String MUSEUM_LAST_CALL = "GUIDES_4_ART2.0_GET_MUSEUM_LAST_CALL";
    public static final String MUSEUM_LAST_CALL_CRACOW = "GUIDES_4_ART_CRACOW_GET_MUSEUM_LAST_CALL";

    public static final String APP_LANGUAGE = "APP_LANGUAGE";
    public static final String LANGUAGE_LIST_POSITION = "LANGUAGE_LIST_POSITION";
    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public static final String CURRENT_LOCATION_X = "CURRENT_LOCATION_X";
    public static final String CURRENT_LOCATION_Y = "CURRENT_LOCATION_Y";
    /**
     * Also serves as the "not stored yet" marker for the screen size getters, so a stored 0 cannot
     * be told apart from a missing key.
     */
    public static final int DEFAULT_INT_VALUE = 0;
    private static final float DEFAULT_LOCATION_VALUE = 0;
    public static final String TRANSLATION_CHOOSE = "TRANSLATION_CHOOSER";
    public static final String HEADSET = "HEADSET_REQUIRED";
    public static final String NOTIFICATIONS = "NOTIFICATION";
    private static final long DEFAULT_WIFI_TIMESTAMP = 0;
    private static final String WIFI_TIMESTAMP = "WIFI_TIMESTAMP";
    private static final String UPCOMING_EVENTS_COUNTER = "UPCOMING_EVENTS_COUNTER";
    public static final String UPCOMING_EVENT_LAST_CALL = "UPCOMING_EVENT_LAST_CALL";
    /**
     * Default for last-call strings when nothing has been saved, the same text a saved zero would
     * give.
     */
    private static final String NO_LAST_CALL = "0" ;
    public static final String RATE_ART_LAST_CALL = "RATE_ART_LAST_CALL";
    public static final String GET_SINGLE_MUSEUM_LAST_CALL = "MUSEUM_LAST_CALL";
    public static final String ART_WORK_LAST_CALL = "ART_WORK_LAST_CALL";
    public static final String DEFAULT_LANG_STRING_VALUE = "pl";
    public static final String PREFERENCES_NAME_CRACOW = "GUIDES_4_ART_CRACOW_USER_PREFERENCES";
    public static final String PREFERENCES_NAME = "GUIDES_4_ART_SZCZECINEK_PREFERENCES";


    /**
     * Stores the long as decimal text, so 1500 becomes "1500" and readers must parse it back.
     * apply() queues the write, and the following commit() on the same editor also writes it
     * synchronously.
     */
    public static void saveUpcomingEventLastCall(Context context, long lastCall){
        appPreference = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = appPreference.edit();
        editor.putString(UPCOMING_EVENT_LAST_CALL, String.valueOf(lastCall)).apply();
        editor.commit();
    }

    /**
     * Returns "0" when no time has been saved.
     */
    public static String getUpcomingEventLastCall(Context context){
        appPreference = PreferenceHelper.getPreferences(context);
        return appPreference.getString(UPCOMING_EVENT_LAST_CALL, NO_LAST_CALL);
    }

    public static void saveBoolean(Context context, String boolPreference, boolean value){
        appPreference = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = appPreference.edit();
        editor.putBoolean(boolPreference, value).apply();
        editor.commit();
    }


    /**
     * Opened in MODE_PRIVATE under one fixed name, which all helpers here share.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }



    public static int getScreenWidth(Context context){
        int screenWidth = getIntPreferences(context, SCREEN_WIDTH);
        // A stored 0 counts as unset, so the first call reads the current width in pixels and
        // saves it. Later calls return that saved number even if the display metrics change, for
        // example after rotation.
        if(screenWidth == DEFAULT_INT_VALUE){
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            PreferenceHelper.saveInt(context, SCREEN_WIDTH, screenWidth);
        }
        return screenWidth;
    }

    /**
     * Same caching as getScreenWidth, using heightPixels under its own key.
     */
    public static int getScreenHeight(Context context){
        int screenHeight = getIntPreferences(context, SCREEN_HEIGHT);
        if(screenHeight == DEFAULT_INT_VALUE){
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenHeight = displayMetrics.heightPixels;
            PreferenceHelper.saveInt(context, SCREEN_HEIGHT, screenHeight);
        }
        return screenHeight;
    }

    public static void saveEventCounter(Context context, int counter) {
        saveInt(context, UPCOMING_EVENTS_COUNTER, counter);
    }

    public static int getEventCounter(Context context) {
        return getIntPreferences(context, UPCOMING_EVENTS_COUNTER);
    }

    /**
     * Any key works despite the parameter name, and a key that was never saved reads as true.
     */
    public static boolean getBooleanPreferences(Context context, String headset) {
        appPreference = PreferenceHelper.getPreferences(context);
        return appPreference.getBoolean(headset, true);
    }

    public static int getIntPreferences(Context context, String preferencesName){
        appPreference = PreferenceHelper.getPreferences(context);
        return appPreference.getInt(preferencesName, DEFAULT_INT_VALUE);
    }


    public static void saveInt(Context context, String preferenceName, int value){
        appPreference = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = appPreference.edit();
        editor.putInt(preferenceName, value).apply();
        editor.commit();
    }

    /**
     * Every missing key reads as "pl", not only the language key, so callers never get null from
     * this method.
     */
    public static String getStringPreferences(Context context, String preferencesName){
        appPreference = PreferenceHelper.getPreferences(context);
        return appPreference.getString(preferencesName, DEFAULT_LANG_STRING_VALUE);
    }


    /**
     * Use this instead of getStringPreferences for timestamp-like keys, so that a missing key
     * reads as "0".
     */
    public static String getLastCallPreferences(Context context, String preferencesName){
        appPreference = PreferenceHelper.getPreferences(context);
        return appPreference.getString(preferencesName, NO_LAST_CALL);
    }

    public static void saveString(Context context, String preferenceName, String value){
        appPreference = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = appPreference.edit();
        editor.putString(preferenceName, value).apply();
        editor.commit();
    }




    /**
     * Latitude is stored under the X key and longitude under the Y key. With nothing saved, this
     * returns LatLng(0, 0).
     */
    public static LatLng getLocation(Context context){
        appPreference = PreferenceHelper.getPreferences(context);
        float x = appPreference.getFloat(CURRENT_LOCATION_X, DEFAULT_LOCATION_VALUE );
        float y = appPreference.getFloat(CURRENT_LOCATION_Y, DEFAULT_LOCATION_VALUE );
        return new LatLng(x,y);
    }

    public static void saveLocation(Context context, LatLng position){
        appPreference = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = appPreference.edit();
        // Both doubles are narrowed to float, which keeps about seven significant digits, so a
        // latitude such as 53.7071234 comes back slightly rounded.
        editor.putFloat(CURRENT_LOCATION_X, (float) position.latitude).apply();
        editor.putFloat(CURRENT_LOCATION_Y, (float) position.longitude).apply();
        editor.commit();
    }

    /**
     * Returns 0 until saveWifiTimestamp has run once.
     */
    public static long getNoWifiTimestamp(Context context) {
        appPreference = PreferenceHelper.getPreferences(context);
        return appPreference.getLong(WIFI_TIMESTAMP, DEFAULT_WIFI_TIMESTAMP );
    }

    public static void saveWifiTimestamp(Context context, long currentTime) {
        appPreference = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = appPreference.edit();
        editor.putLong(WIFI_TIMESTAMP, currentTime).apply();
        editor.commit();
    }
}
