/*
 * Carries the title and body of a received notification, fixed when it is made, plus an icon, tag
 * and color that can be set afterwards.
 */
package com.alnemex.szczecinek.PushNotifications;

/**
 * The parts of a received notification that the app shows.
 */
public class PushNotificationItem {

    private final String title;
    private final String body;
    private String icon;
    private String tag;
    private String color;

    /**
     * Title and body cannot change later; the other three parts stay null until set.
     */
    public PushNotificationItem(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
