/*
 * Wraps a SwitchTransactionDetailsDto under the JSON key "data", added to whatever GenericRequest
 * declares, for Gson serialization.
 */
package com.fenvora.finnsys.model.nse.v2.request.transaction;

import com.fenvora.finnsys.model.nse.v2.dto.transaction.SwitchTransactionDetailsDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SwitchOrderRequest extends GenericRequest {

    /**
     * Null until setData is called, and default Gson output then has no "data" key.
     */
    @Expose
    @SerializedName("data")
    private SwitchTransactionDetailsDto data;

    public SwitchTransactionDetailsDto getData() {
        return data;
    }

    public void setData(SwitchTransactionDetailsDto data) {
        this.data = data;
    }
}
