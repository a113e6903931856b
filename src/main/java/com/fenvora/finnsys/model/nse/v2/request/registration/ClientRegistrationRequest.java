/*
 * Request body for client registration: Gson writes the ClientRegistrationDetailsDto under the key
 * data, together with any fields inherited from GenericRequest. The setter performs no validation,
 * so an empty or null payload is sent as is.
 */
package com.fenvora.finnsys.model.nse.v2.request.registration;

import com.fenvora.finnsys.model.nse.v2.dto.registration.ClientRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientRegistrationRequest extends GenericRequest{

    @SerializedName("data")
    @Expose
    private ClientRegistrationDetailsDto data;

    public ClientRegistrationDetailsDto getData() {
        return data;
    }

    public void setData(ClientRegistrationDetailsDto data) {
        this.data = data;
    }
}
