/*
 * Wraps a PurchaseRedemptionTransactionDetailsDto under the JSON key "data", added to whatever
 * GenericRequest declares, so that Gson writes it as one nested object.
 */
package com.fenvora.finnsys.model.nse.v2.request.transaction;

import com.fenvora.finnsys.model.nse.v2.dto.transaction.PurchaseRedemptionTransactionDetailsDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseRedemptionOrderRequest extends GenericRequest {

    /**
     * Null until setData is called, and by default Gson leaves a null field out of the JSON
     * entirely.
     */
    @Expose
    @SerializedName("data")
    private PurchaseRedemptionTransactionDetailsDto data;

    public PurchaseRedemptionTransactionDetailsDto getData() {
        return data;
    }

    public void setData(PurchaseRedemptionTransactionDetailsDto data) {
        this.data = data;
    }
}
