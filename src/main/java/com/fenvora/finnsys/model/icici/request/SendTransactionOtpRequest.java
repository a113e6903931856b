/*
 * One class serves all three OTP steps, and mode tells them apart. The fields that are set depend
 * on the step; any field left null is, under Gson's defaults, not written at all.
 */
package com.fenvora.finnsys.model.icici.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the ICICI sendTransactionOtp call. The mode (an OtpModeEnum value) says whether
 * the OTP is sent, resent or validated.
 */
public class SendTransactionOtpRequest {

    @SerializedName("arn")
    @Expose
    private String arn;

    @SerializedName("otp")
    @Expose
    private String otp;

    @SerializedName("otpId")
    @Expose
    private String otpId;

    /**
     * This is a plain String rather than an OtpModeEnum, so any text is accepted. Passing an
     * OtpModeEnum value's getValue() limits what is sent to SEND, RESEND or VALIDATE.
     */
    @SerializedName("mode")
    @Expose
    private String mode;

    @SerializedName("folioNo")
    @Expose
    private String folioNo;

    @SerializedName("panNo")
    @Expose
    private String panNo;

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setOtpId(String otpId) {
        this.otpId = otpId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }

    public void setPanNo(String panNo) {
        this.panNo = panNo;
    }
}
