package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the KYC onboardings/login call. id is saved as the authorization token and userId as
 * the merchant id for the later onboarding calls.
 */
public class OnboardingLoginResponse {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("userId")
    private String userId;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
