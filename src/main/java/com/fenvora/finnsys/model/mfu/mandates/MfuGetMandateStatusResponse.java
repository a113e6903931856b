package com.fenvora.finnsys.model.mfu.mandates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the MFU mandate status call: the mandate's registration and aggregator status
 * codes (e.g. PA, AK, CL, PR, RA, PF, AC).
 */
public class MfuGetMandateStatusResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("mmrnRegStatus")
    @Expose
    private String mmrnRegStatus;

    @SerializedName("mmrnAggrStatus")
    @Expose
    private String mmrnAggrStatus;

    public int getCode() {
        return code;
    }

    public String getMmrnRegStatus() {
        return mmrnRegStatus;
    }

    public String getMmrnAggrStatus() {
        return mmrnAggrStatus;
    }
}
