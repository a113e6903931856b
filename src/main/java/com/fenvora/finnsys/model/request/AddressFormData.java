/*
 * A write-only Gson body: setters fill five string fields with no getters, and each field is
 * written under the JSON key in its @SerializedName, so renaming a Java field leaves the wire
 * format unchanged.
 */
package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Address form data sent as the "data" of an UpdateFormRequest: the address the investor entered
 * in AddressKYCFragment.
 */
public class AddressFormData {

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("pincode")
    private String pincode;

    /**
     * This form-level type is kept apart from the address fields; UpdateFormRequest also carries
     * its own type field alongside this data.
     */
    @Expose
    @SerializedName("type")
    private String type;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setType(String type) {
        this.type = type;
    }
}
