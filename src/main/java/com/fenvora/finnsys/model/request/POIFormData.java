package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Proof-of-identity (PAN) form data sent as the "data" of an UpdateFormRequest. Values are the
 * text the user confirmed, including the date of birth as typed.
 */
public class POIFormData {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("fatherName")
    private String fatherName;

    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("dob")
    private String dob;

    @Expose
    @SerializedName("type")
    private String type;

    public void setName(String name) {
        this.name = name;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setType(String type) {
        this.type = type;
    }
}
