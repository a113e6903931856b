/*
 * Request body for SIP registration: the SipRegistrationDetailsDto goes under the key data, along
 * with any fields inherited from GenericRequest. With Gson's default settings, a null data is
 * simply omitted.
 */
package com.fenvora.finnsys.model.nse.v2.request.registration;

import com.fenvora.finnsys.model.nse.v2.dto.registration.SipRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SipRegistrationRequest extends GenericRequest{

    @SerializedName("data")
    @Expose
    private SipRegistrationDetailsDto data;

    public SipRegistrationDetailsDto getData() {
        return data;
    }

    public void setData(SipRegistrationDetailsDto data) {
        this.data = data;
    }
}
