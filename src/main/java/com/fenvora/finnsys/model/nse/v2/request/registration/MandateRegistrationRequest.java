/*
 * Request body for mandate registration: Gson writes the MandateRegistrationDetailsDto under data,
 * next to any fields inherited from GenericRequest. The setter keeps whatever reference it
 * receives, null included, without checks.
 */
package com.fenvora.finnsys.model.nse.v2.request.registration;

import com.fenvora.finnsys.model.nse.v2.dto.registration.MandateRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MandateRegistrationRequest extends GenericRequest {

    @SerializedName("data")
    @Expose
    private MandateRegistrationDetailsDto data;

    public MandateRegistrationDetailsDto getData() {
        return data;
    }

    public void setData(MandateRegistrationDetailsDto data) {
        this.data = data;
    }
}
