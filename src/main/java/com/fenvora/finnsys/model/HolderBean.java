package com.fenvora.finnsys.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One holder of an MFU account (type PRI, SEC, THR or POA), built by InvestorIinBean.
 * Serializable because the list travels as the "holderList" intent extra.
 */
public class HolderBean implements Serializable {

    @SerializedName("holderType")
    @Expose
    private String holderType;

    @SerializedName("holderName")
    @Expose
    private String holderName;

    @SerializedName("holderPan")
    @Expose
    private String holderPan;

    @SerializedName("holderDate")
    @Expose
    private String holderDate;

    public String getHolderType() {
        return holderType;
    }

    public void setHolderType(String holderType) {
        this.holderType = holderType;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getHolderPan() {
        return holderPan;
    }

    public void setHolderPan(String holderPan) {
        this.holderPan = holderPan;
    }

    public void setHolderDate(String holderDate) {
        this.holderDate = holderDate;
    }
}
