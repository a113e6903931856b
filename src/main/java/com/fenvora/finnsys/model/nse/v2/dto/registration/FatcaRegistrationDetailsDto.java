/*
 * Wraps a list of FatcaRegistrationDto records under the JSON key reg_details, so one payload
 * carries several registrations; the list reference is stored and returned as given.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FatcaRegistrationDetailsDto {

    @SerializedName("reg_details")
    @Expose
    private List<FatcaRegistrationDto> fatcaRegistrationDtos;

    public List<FatcaRegistrationDto> getFatcaRegistrationDtos() {
        return fatcaRegistrationDtos;
    }

    public void setFatcaRegistrationDtos(List<FatcaRegistrationDto> fatcaRegistrationDtos) {
        this.fatcaRegistrationDtos = fatcaRegistrationDtos;
    }
}
