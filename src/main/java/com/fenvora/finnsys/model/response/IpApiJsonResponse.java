package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the ipapi.co /json IP geolocation call: the two-letter country code (e.g. "IN") and
 * the country name. The keys are the ones ipapi.co uses. The same object is sent back as the
 * geolocation data of the user-forensics form.
 */
public class IpApiJsonResponse {

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("country_name")
    private String countryName;

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }
}
