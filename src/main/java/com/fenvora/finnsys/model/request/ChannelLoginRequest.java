/*
 * A write-only Gson body for the channel login: callers fill it only through setters, and each
 * field goes out under the key in its @SerializedName, so the JSON keys stay fixed even if the
 * Java names change.
 */
package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the KYC channels/login call: the app user's credentials, ARN and investor id, plus the
 * platform and app name/version making the call.
 */
public class ChannelLoginRequest {

    @Expose
    @SerializedName("userName")
    private String userName;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("arn")
    private String arn;

    @Expose
    @SerializedName("investorId")
    private String investorId;

    /**
     * platform, appName and appVersion describe the calling app rather than the user, and nothing
     * here fills them in, so the caller must set each one.
     */
    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("appName")
    private String appName;

    @Expose
    @SerializedName("appVersion")
    private String appVersion;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setInvestorId(String investorId) {
        this.investorId = investorId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
