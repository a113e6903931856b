/*
 * Request body for an order payment: Gson writes the OrderPaymentDataDto under the key data, next
 * to any fields inherited from GenericRequest. When data is left null, Gson's default settings
 * omit it from the output.
 */
package com.fenvora.finnsys.model.nse.v2.request.payments;

import com.fenvora.finnsys.model.nse.v2.dto.payments.OrderPaymentDataDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPaymentRequest extends GenericRequest {

    @SerializedName("data")
    @Expose
    private OrderPaymentDataDto data;

    public OrderPaymentDataDto getData() {
        return data;
    }

    public void setData(OrderPaymentDataDto data) {
        this.data = data;
    }
}
