package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the onboardings/updateForm call. Callers treat a non-empty "object" text as a saved
 * form.
 */
public class UpdateFormResponse {

    @Expose
    @SerializedName("object")
    private String object;

    public String getObject() {
        return object;
    }
}
