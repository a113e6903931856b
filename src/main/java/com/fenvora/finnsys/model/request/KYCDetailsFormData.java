package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Personal details form data sent as the "data" of an UpdateFormRequest: gender (M, F or O),
 * place of birth and the annual income code (31 to 36) entered in KYCDetailsFragment.
 */
public class KYCDetailsFormData {

    @Expose
    @SerializedName("gender")
    private String gender;

    @Expose
    @SerializedName("birthPlace")
    private String birthPlace;

    @Expose
    @SerializedName("income")
    private String income;

    @Expose
    @SerializedName("type")
    private String type;

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setType(String type) {
        this.type = type;
    }
}
