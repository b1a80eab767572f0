package com.velvirio.edmc;

import com.google.gson.annotations.SerializedName;

//One row of the server's JSON array, read with Gson
public class IntroducerList {

    private String number;
    private String name;
    @SerializedName("contact_person")
    private String contactPerson;
    private String phone;
    private String email;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
