package com.fenvora.finnsys.model.icici.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to sendTransactionOtp. Code 1 means success; after a send it carries the id of the
 * OTP, which later calls pass back.
 */
public class SendTransactionOtpResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("otpId")
    @Expose
    private String otpId;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getOtpId() {
        return otpId;
    }
}
