package com.velvirio.edmc;

import com.google.gson.annotations.SerializedName;

//One row of the server's JSON array, read with Gson
public class NotificationList {

    private String id;
    private String type;
    private String key;
    private String title;
    private String text;
    private String status;
    @SerializedName("notify_after")
    private String notifyAfter;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getStatus() {
        return status;
    }

    public String getNotifyAfter() {
        return notifyAfter;
    }
}
