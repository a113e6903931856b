package com.fenvora.finnsys.model.mfu.transactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the MFU order status call; status is e.g. Approved, Rejected or Canceled.
 */
public class MfuOrderStatusResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("status")
    @Expose
    private String status;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
