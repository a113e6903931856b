/*
 * Builds one CAN's SIP order for Gson. Instead of a bankId it names the mandate through mmrn. Its
 * schemes are MfuSipSchemeDto, which adds frequency and start and end dates to the purchase scheme
 * fields.
 */
package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the MFU SIP call for one CAN, debited through the approved OTM mmrn. holders is set only
 * when jointHolderFlag is "Y".
 */
public class MfuSipTransactionDto {

    @SerializedName("arn")
    @Expose
    private String arn;

    @SerializedName("euin")
    @Expose
    private String euin;

    @SerializedName("can")
    @Expose
    private String can;

    /**
     * mmrn has the same name as the value that MfuCreateMandateResponse returns and whose status
     * MfuGetMandateStatusResponse reports. Nothing here checks that the mandate is approved before
     * it is sent.
     */
    @SerializedName("mmrn")
    @Expose
    private String mmrn;

    @SerializedName("jointHolderFlag")
    @Expose
    private String jointHolderFlag;

    @SerializedName("holders")
    @Expose
    private List<MfuTransactionHolderDto> holders;

    @SerializedName("schemes")
    @Expose
    private List<MfuSipSchemeDto> schemes;

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setEuin(String euin) {
        this.euin = euin;
    }

    public void setCan(String can) {
        this.can = can;
    }

    public void setMmrn(String mmrn) {
        this.mmrn = mmrn;
    }

    public void setJointHolderFlag(String jointHolderFlag) {
        this.jointHolderFlag = jointHolderFlag;
    }

    public void setHolders(List<MfuTransactionHolderDto> holders) {
        this.holders = holders;
    }

    /**
     * Declared as List<MfuSipSchemeDto>, so only SIP scheme entries can be set. Each entry carries
     * the purchase fields plus frequency and dates.
     */
    public void setSchemes(List<MfuSipSchemeDto> schemes) {
        this.schemes = schemes;
    }
}
