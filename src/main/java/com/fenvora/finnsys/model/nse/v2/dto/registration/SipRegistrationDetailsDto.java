/*
 * Wraps SipRegistrationDto entries under reg_data, the same key the mandate wrapper uses, so only
 * the declared element type decides what Gson builds from each array item.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SipRegistrationDetailsDto {

    /**
     * Null when reg_data is absent from the input, so callers must check it before iterating.
     */
    @SerializedName("reg_data")
    @Expose
    private List<SipRegistrationDto> sipRegistrationDtos;

    public List<SipRegistrationDto> getSipRegistrationDtos() {
        return sipRegistrationDtos;
    }

    public void setSipRegistrationDtos(List<SipRegistrationDto> sipRegistrationDtos) {
        this.sipRegistrationDtos = sipRegistrationDtos;
    }
}
