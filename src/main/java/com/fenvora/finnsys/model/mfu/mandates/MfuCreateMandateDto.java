package com.fenvora.finnsys.model.mfu.mandates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the MFU create-mandate (OTM) call: the CAN, which of its bank accounts (BANK_ID of its
 * BANKLIST) and the mandate's limit and period (dates dd-MM-yyyy; perpetualFlag Y leaves the
 * end date open).
 */
public class MfuCreateMandateDto {

    @SerializedName("arn")
    @Expose
    private String arn;

    @SerializedName("euin")
    @Expose
    private String euin;

    @SerializedName("can")
    @Expose
    private String can;

    @SerializedName("bankId")
    @Expose
    private String bankId;

    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("startDate")
    @Expose
    private String startDate;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    @SerializedName("perpetualFlag")
    @Expose
    private String perpetualFlag;

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setEuin(String euin) {
        this.euin = euin;
    }

    public void setCan(String can) {
        this.can = can;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPerpetualFlag(String perpetualFlag) {
        this.perpetualFlag = perpetualFlag;
    }
}
