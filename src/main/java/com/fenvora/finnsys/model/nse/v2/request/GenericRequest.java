package com.fenvora.finnsys.model.nse.v2.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields every NSE v2 request carries: the ARN and, when the session has them, the login
 * credentials. Subclasses add their payload under "data".
 */
public class GenericRequest {

    @SerializedName("arn")
    @Expose
    private String arn;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("password")
    @Expose
    private String password;

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
