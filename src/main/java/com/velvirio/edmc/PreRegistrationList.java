/*
 * Holds one pre-registration record as Gson fills it from a JSON object. The @SerializedName
 * fields take the server's snake_case keys and the rest match their own names. Every value stays a
 * String and has a read-only getter. A key missing from the JSON leaves its field null, so callers
 * of the getters must allow for null.
 */
package com.velvirio.edmc;

import com.google.gson.annotations.SerializedName;

//One row of the server's JSON array, read with Gson
public class PreRegistrationList {

    /**
     * There are no setters; Gson writes these private fields directly by reflection.
     */
    private String id;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("reference_number")
    private String referenceNumber;
    @SerializedName("passport_number")
    private String passportNumber;
    private String name;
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

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public String getName() {
        return name;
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
