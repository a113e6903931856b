/*
 * Describes one scheme line of an MFU purchase, which Gson writes under the @SerializedName keys.
 * MfuSipSchemeDto extends this class, so these five fields also appear in every SIP scheme entry.
 */
package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One scheme to buy in an MFU purchase; folioNo is empty for a new folio.
 */
public class MfuPurchaseSchemeDto {

    @SerializedName("schemeCode")
    @Expose
    private String schemeCode;

    /**
     * For a new folio, set an empty string here rather than leaving the field null. Under Gson's
     * defaults a null field is omitted, so the key would disappear instead of being sent empty.
     */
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
     * The amount is kept as text and sent exactly as set; nothing here checks that it is numeric.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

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

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
