/*
 * Groups one CAN's purchase order for Gson. It holds header fields, a list of MfuPurchaseSchemeDto
 * lines and, for joint accounts, a list of MfuTransactionHolderDto. The setters store the lists
 * they are given without copying them, so any change made to a list before serialization shows up
 * in the JSON.
 */
package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the MFU purchase call for one CAN, paid from the CAN's bank bankId. holders is set only
 * when jointHolderFlag is "Y".
 */
public class MfuPurchaseTransactionDto {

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

    /**
     * jointHolderFlag is a plain String, and nothing here checks it against holders. Only the
     * caller keeps the flag and the holders list consistent.
     */
    @SerializedName("jointHolderFlag")
    @Expose
    private String jointHolderFlag;

    @SerializedName("holders")
    @Expose
    private List<MfuTransactionHolderDto> holders;

    @SerializedName("schemes")
    @Expose
    private List<MfuPurchaseSchemeDto> schemes;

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

    public void setJointHolderFlag(String jointHolderFlag) {
        this.jointHolderFlag = jointHolderFlag;
    }

    /**
     * For a single holder, leave holders null. Under Gson's defaults the holders key is then
     * omitted rather than sent as an empty array.
     */
    public void setHolders(List<MfuTransactionHolderDto> holders) {
        this.holders = holders;
    }

    public void setSchemes(List<MfuPurchaseSchemeDto> schemes) {
        this.schemes = schemes;
    }
}
