package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply shared by the MFU purchase, SIP, redeem and switch calls. Code 1 means the order was
 * posted; otherwise message and errors say why not.
 */
public class MfuTransactionResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("errors")
    @Expose
    private List<String> errors;

    @SerializedName("primaryHolderLink")
    @Expose
    private String primaryHolderLink;

    @SerializedName("orderReferenceNumber")
    @Expose
    private String orderReferenceNumber;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getPrimaryHolderLink() {
        return primaryHolderLink;
    }

    public String getOrderReferenceNumber() {
        return orderReferenceNumber;
    }
}
