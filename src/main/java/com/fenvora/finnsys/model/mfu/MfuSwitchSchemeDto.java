/*
 * Describes one switch line for Gson. It moves holdings from sourceSchemeCode to targetSchemeCode
 * for the folio named by folioNo and folioCheckDigit. The quantity comes from txnVolume and
 * txnVolumeType, which work the same way as in MfuRedemptionSchemeDto. Every value is text and is
 * sent exactly as set.
 */
package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One source-to-target scheme pair in an MFU switch. txnVolumeType is A (amount), U (units)
 * or E (all units); dividendOption is N, R or P.
 */
public class MfuSwitchSchemeDto {

    /**
     * Source and target are separate keys, so nothing here stops the same code from being set in
     * both.
     */
    @SerializedName("sourceSchemeCode")
    @Expose
    private String sourceSchemeCode;

    @SerializedName("targetSchemeCode")
    @Expose
    private String targetSchemeCode;

    /**
     * dividendOption is free text, and this class does not limit it to N, R or P. A wrong letter
     * reaches the API unchanged.
     */
    @SerializedName("dividendOption")
    @Expose
    private String dividendOption;

    @SerializedName("folioNo")
    @Expose
    private String folioNo;

    @SerializedName("folioCheckDigit")
    @Expose
    private String folioCheckDigit;

    @SerializedName("amcCode")
    @Expose
    private String amcCode;

    /**
     * For type E no amount or unit count is given. An empty string keeps the key in the JSON,
     * whereas null would drop it under Gson's defaults.
     */
    @SerializedName("txnVolume")
    @Expose
    private String txnVolume;

    @SerializedName("txnVolumeType")
    @Expose
    private String txnVolumeType;

    public void setSourceSchemeCode(String sourceSchemeCode) {
        this.sourceSchemeCode = sourceSchemeCode;
    }

    public void setTargetSchemeCode(String targetSchemeCode) {
        this.targetSchemeCode = targetSchemeCode;
    }

    public void setDividendOption(String dividendOption) {
        this.dividendOption = dividendOption;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }

    public void setFolioCheckDigit(String folioCheckDigit) {
        this.folioCheckDigit = folioCheckDigit;
    }

    public void setAmcCode(String amcCode) {
        this.amcCode = amcCode;
    }

    public void setTxnVolume(String txnVolume) {
        this.txnVolume = txnVolume;
    }

    public void setTxnVolumeType(String txnVolumeType) {
        this.txnVolumeType = txnVolumeType;
    }
}
