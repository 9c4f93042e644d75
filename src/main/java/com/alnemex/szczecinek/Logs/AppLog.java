package com.alnemex.szczecinek.Logs;

import android.content.Context;

import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;

/**
 * One usage log entry, sent as JSON inside ApiLogEnvelope. timestamp is in seconds, the unit the
 * screens compare it with.
 */
public class AppLog {

    private long timestamp;
    private boolean user_action;
    private String screen;
    private String target_action;
    private String source_action;
    private String source;
    private int source_id;
    private String target;
    private int target_id;
    private double lat;
    private double lng;
    private long time_since_last_action;

    /**
     * @param userAction   true for an entry the user's tap made, false for a screen shown
     * @param targetAction what the entry asks for, e.g. "newsScreen"
     */
    public AppLog(Context context, boolean userAction, String targetAction) {
        this.timestamp = System.currentTimeMillis() / 1000;
        this.user_action = userAction;
        this.screen = context.getClass().getSimpleName();
        this.target_action = targetAction;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimeSinceLastAction(long seconds) {
        this.time_since_last_action = seconds;
    }

    public void setSourceAction(String sourceAction) {
        this.source_action = sourceAction;
    }

    public void setSource(String objectName, int objectId) {
        this.source = objectName;
        this.source_id = objectId;
    }

    public void setTarget(String objectName, int objectId) {
        this.target = objectName;
        this.target_id = objectId;
    }

    /**
     * Records the location stored in the preferences.
     */
    public void setLocation(Context context) {
        LatLng location = PreferenceHelper.getLocation(context);
        this.lat = location.latitude;
        this.lng = location.longitude;
    }
}
