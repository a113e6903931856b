/*
 * Holds one instant redemption for Gson to write as JSON, each field under its @SerializedName
 * key. The class has setters only, so its values are read back only by Gson's reflection. bankId
 * and ifscCode use the same keys as the fields of GetRedeemBankDetailsResponse.BankDto, and otpId
 * uses the same key as SendTransactionOtpResponse's otpId.
 */
package com.fenvora.finnsys.model.icici.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the ICICI redeemSubmit call: an instant redemption to one bank, confirmed by the
 * validated OTP's id.
 */
public class RedeemSubmitRequest {

    @SerializedName("arn")
    @Expose
    private String arn;

    @SerializedName("folioNo")
    @Expose
    private String folioNo;

    @SerializedName("schemeCode")
    @Expose
    private String schemeCode;

    /**
     * The amount is a String, so Gson writes it as a JSON string exactly as set, with no rounding
     * or number formatting. Any formatting has to happen before the setter is called.
     */
    @SerializedName("redemptionAmount")
    @Expose
    private String redemptionAmount;

    @SerializedName("bankId")
    @Expose
    private String bankId;

    @SerializedName("ifscCode")
    @Expose
    private String ifscCode;

    /**
     * Under Gson's default settings a null field is left out of the JSON, so skipping setOtpId
     * sends no otpId key at all rather than an empty one.
     */
    @SerializedName("otpId")
    @Expose
    private String otpId;

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public void setRedemptionAmount(String redemptionAmount) {
        this.redemptionAmount = redemptionAmount;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public void setOtpId(String otpId) {
        this.otpId = otpId;
    }
}
