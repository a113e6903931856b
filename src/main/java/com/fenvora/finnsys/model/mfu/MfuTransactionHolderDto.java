package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One joint holder in an MFU transaction: its type (PRI, SEC, THR or POA) and PAN.
 */
public class MfuTransactionHolderDto {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("pan")
    @Expose
    private String pan;

    public void setType(String type) {
        this.type = type;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }
}
