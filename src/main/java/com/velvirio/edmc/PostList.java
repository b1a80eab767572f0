package com.velvirio.edmc;

import com.google.gson.annotations.SerializedName;

//One row of the server's JSON array, read with Gson
public class PostList {

    private String id;
    @SerializedName("login_id")
    private String loginId;
    private String name;
    private String status;
    @SerializedName("user_type")
    private String userType;
    private String photo;
    @SerializedName("created_at")
    private String createdAt;
    private String post;
    @SerializedName("file_path")
    private String filePath;
    @SerializedName("file_height")
    private String fileHeight;
    @SerializedName("file_width")
    private String fileWidth;
    @SerializedName("post_status")
    private String postStatus;
    private String reaction;
    private String comment;

    public String getId() {
        return id;
    }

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

    public String getPost() {
        return post;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileHeight() {
        return fileHeight;
    }

    public String getFileWidth() {
        return fileWidth;
    }

    public String getPoststatus() {
        return postStatus;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
