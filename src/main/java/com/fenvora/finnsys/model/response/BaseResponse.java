package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply carrying a success flag and a message. A missing "success" key reads as false. On the BSE
 * account call the message holds the client code when success is true, or the error otherwise.
 */
public class BaseResponse {

    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
