/*
 * Request body for FATCA registration: the FatcaRegistrationDetailsDto goes under the key data,
 * beside any fields inherited from GenericRequest. Gson's default settings drop the key when data
 * is null, and nothing here prevents that.
 */
package com.fenvora.finnsys.model.nse.v2.request.registration;

import com.fenvora.finnsys.model.nse.v2.dto.registration.FatcaRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FatcaRegistrationRequest extends GenericRequest {

    @SerializedName("data")
    @Expose
    private FatcaRegistrationDetailsDto data;

    public FatcaRegistrationDetailsDto getData() {
        return data;
    }

    public void setData(FatcaRegistrationDetailsDto data) {
        this.data = data;
    }
}
