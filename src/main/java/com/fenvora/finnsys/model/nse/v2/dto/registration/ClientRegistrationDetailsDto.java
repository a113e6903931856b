/*
 * Wraps the client registration list that Gson reads from or writes to the reg_details JSON key,
 * and the accessors pass the list reference through unchanged.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClientRegistrationDetailsDto {

    /**
     * Stays null rather than empty when reg_details is absent from parsed JSON.
     */
    @Expose
    @SerializedName("reg_details")
    private List<ClientRegistrationDto> clientRegistrationDtos;

    public List<ClientRegistrationDto> getClientRegistrationDtos() {
        return clientRegistrationDtos;
    }

    public void setClientRegistrationDtos(List<ClientRegistrationDto> clientRegistrationDtos) {
        this.clientRegistrationDtos = clientRegistrationDtos;
    }
}
