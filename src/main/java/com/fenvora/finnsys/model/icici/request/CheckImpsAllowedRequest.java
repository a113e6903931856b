package com.fenvora.finnsys.model.icici.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the ICICI checkImpsAllowed call, which returns the folio's balance and the amount
 * that can be redeemed instantly.
 */
public class CheckImpsAllowedRequest {

    @SerializedName("arn")
    @Expose
    private String arn;

    @SerializedName("folioNo")
    @Expose
    private String folioNo;

    @SerializedName("schemeCode")
    @Expose
    private String schemeCode;

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }
}
