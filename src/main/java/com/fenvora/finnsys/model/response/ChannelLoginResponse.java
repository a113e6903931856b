package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the KYC channels/login call. id is sent as the Authorization value of the onboarding
 * login, and userId as its channel id.
 */
public class ChannelLoginResponse {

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
