/*
 * Holds one museum event row for ORMLite; the API's id is the key, so a second copy of the same
 * event replaces the first. It keeps the event's text, image address, link and start and end times
 * as long seconds, plus a lastCall stamp that callers set before storing.
 */
package com.alnemex.szczecinek.Database.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event of a museum in one language, as api/museum-event sends it. The API's id is the primary
 * key; start and end times are in seconds.
 */
@DatabaseTable
public class MuseumEvent {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int museum_id;
    @DatabaseField
    private String language;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private String image;
    @DatabaseField
    private String url;
    /**
     * Seconds, not milliseconds, so compare it with System.currentTimeMillis() / 1000.
     */
    @DatabaseField
    private long event_start_time;
    @DatabaseField
    private long event_end_time;
    @DatabaseField
    private int active;
    @DatabaseField
    private int deleted;
    /**
     * Its column is named lastCall, unlike Museum's last_call, so queries have to use this
     * spelling.
     */
    @DatabaseField
    private String lastCall;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    /**
     * Changes only this object; the stored row keeps its old image until the object is saved
     * again.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public long getEvent_start_time() {
        return event_start_time;
    }

    public long getEvent_end_time() {
        return event_end_time;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }
}
