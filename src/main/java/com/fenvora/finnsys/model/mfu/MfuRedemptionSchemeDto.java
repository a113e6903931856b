/*
 * Describes one scheme to redeem; the txnVolume and txnVolumeType pair sets how much. Every field
 * is a String, so Gson writes each value as a JSON string.
 */
package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One scheme to redeem in an MFU redemption. txnVolumeType is A (amount), U (units) or
 * E (all units, with an empty txnVolume).
 */
public class MfuRedemptionSchemeDto {

    @SerializedName("schemeCode")
    @Expose
    private String schemeCode;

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
     * For type E, set this to an empty string rather than leaving it null, so the key is still
     * written under Gson's default null handling. For A it holds an amount and for U a unit count,
     * both as text.
     */
    @SerializedName("txnVolume")
    @Expose
    private String txnVolume;

    /**
     * This is stored as free text, and nothing here rejects values other than A, U or E. The
     * caller must pass one of those three.
     */
    @SerializedName("txnVolumeType")
    @Expose
    private String txnVolumeType;

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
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
