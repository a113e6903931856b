package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the verification-engine execute call. Callers treat a non-empty "object" text as
 * success.
 */
public class ExecuteVerificationResponse {

    @Expose
    @SerializedName("object")
    private String object;

    public String getObject() {
        return object;
    }
}
