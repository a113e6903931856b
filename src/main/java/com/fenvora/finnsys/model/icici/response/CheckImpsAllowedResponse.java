package com.fenvora.finnsys.model.icici.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to checkImpsAllowed. Code 1 means success; then the balance units and the amount
 * redeemable today are filled.
 */
public class CheckImpsAllowedResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("balanceUnits")
    @Expose
    private Double balanceUnits;

    @SerializedName("redeemableAmount")
    @Expose
    private Double redeemableAmount;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Double getBalanceUnits() {
        return balanceUnits;
    }

    public Double getRedeemableAmount() {
        return redeemableAmount;
    }
}
