/*
 * A write-only Gson body for the onboarding login: setters fill eight string fields with no
 * getters, and each goes out under its @SerializedName key.
 */
package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the KYC onboardings/login call: the investor's profile details and credentials, the
 * channel id from channel login, the ARN and the investor id.
 */
public class OnboardingLoginRequest {

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * userName and password sit beside email and phone here, while ChannelLoginRequest carries
     * credentials but no email or phone.
     */
    @Expose
    @SerializedName("userName")
    private String userName;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * ChannelLoginResponse says its userId is used as this channel id, so the channel login has to
     * finish before this body can be completed.
     */
    @Expose
    @SerializedName("channelId")
    private String channelId;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("arn")
    private String arn;

    @Expose
    @SerializedName("investorId")
    private String investorId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setInvestorId(String investorId) {
        this.investorId = investorId;
    }
}
