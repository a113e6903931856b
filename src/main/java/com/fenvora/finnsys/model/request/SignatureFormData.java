package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Signature form data sent as the "data" of an UpdateFormRequest: the consent flag as text, the
 * URL of the uploaded signature image and the form type.
 */
public class SignatureFormData {

    @Expose
    @SerializedName("consent")
    private String consent;

    @Expose
    @SerializedName("signatureImageUrl")
    private String signatureImageUrl;

    @Expose
    @SerializedName("type")
    private String type;

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public void setSignatureImageUrl(String signatureImageUrl) {
        this.signatureImageUrl = signatureImageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
