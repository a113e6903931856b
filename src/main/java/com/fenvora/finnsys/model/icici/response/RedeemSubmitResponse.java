package com.fenvora.finnsys.model.icici.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to redeemSubmit. Code 1 means the redemption was accepted; message is shown either way.
 */
public class RedeemSubmitResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
