package com.fenvora.finnsys.model.mfu.mandates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the MFU create-mandate call. Code 1: the mandate is registered under mmrn and waits for
 * the investor to authorise it at approveLink (MfuPaymentGatewayActivity's "approveLink" and "mmrn"
 * extras); otherwise message and errors say why not.
 */
public class MfuCreateMandateResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("errors")
    @Expose
    private List<String> errors;

    @SerializedName("mmrn")
    @Expose
    private String mmrn;

    @SerializedName("approveLink")
    @Expose
    private String approveLink;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getMmrn() {
        return mmrn;
    }

    public String getApproveLink() {
        return approveLink;
    }
}
