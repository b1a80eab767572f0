package com.velvirio.edmc;

import com.google.gson.annotations.SerializedName;

//One row of the server's JSON array, read with Gson
public class MedicalResultList {

    private String id;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("tracking_number")
    private String trackingNumber;
    @SerializedName("account_number")
    private String accountNumber;
    @SerializedName("account_name")
    private String accountName;
    @SerializedName("introducer_number")
    private String introducerNumber;
    @SerializedName("introducer_name")
    private String introducerName;
    private String country;
    private String status;
    private String photo;

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getAccountnumber() {
        return accountNumber;
    }

    public String getAccountname() {
        return accountName;
    }

    public String getIntroducernumber() {
        return introducerNumber;
    }

    public String getIntroducername() {
        return introducerName;
    }

    public String getCountry() {
        return country;
    }

    public String getStatus() {
        return status;
    }

    public String getPhoto() {
        return photo;
    }
}
