package com.fenvora.finnsys.model.icici.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the ICICI getRedeemBankDetails call, which lists the banks a folio can redeem to.
 */
public class GetRedeemBankDetailsRequest {

    @SerializedName("arn")
    @Expose
    private String arn;

    @SerializedName("folioNo")
    @Expose
    private String folioNo;

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }
}
