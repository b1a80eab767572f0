package com.velvirio.edmc;

import com.google.gson.annotations.SerializedName;

//One row of the server's JSON array, read with Gson
public class CommentList {

    @SerializedName("login_id")
    private String loginId;
    private String name;
    private String status;
    @SerializedName("user_type")
    private String userType;
    private String photo;
    @SerializedName("created_at")
    private String createdAt;
    private String comments;

    public String getLoginId() {
        return loginId;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUserType() {
        return userType;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getComments() {
        return comments;
    }
}
