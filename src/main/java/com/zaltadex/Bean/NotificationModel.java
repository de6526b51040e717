/*
 * Holds one notification as seven strings, each starting as "" so a getter returns empty text, not
 * null, until a setter passes null. notification_type and record_id are plain text: nothing here
 * ties record_id to a type or checks either value, so any dispatch on them happens in callers.
 */
package com.zaltadex.Bean;

import java.io.Serializable;

public class NotificationModel implements Serializable {

    private String id = "";
    private String notification_user_id = "";
    private String title = "";
    private String message = "";
    /**
     * date is kept as received; parsing and time-zone handling are left to callers.
     */
    private String date = "";
    private String notification_type = "";
    private String record_id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNotification_user_id() {
        return notification_user_id;
    }

    public void setNotification_user_id(String notification_user_id) {
        this.notification_user_id = notification_user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }
}
