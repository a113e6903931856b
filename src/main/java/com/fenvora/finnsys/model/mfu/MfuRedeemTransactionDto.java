/*
 * Builds one CAN's redemption order for Gson. Unlike the purchase, SIP and switch bodies, it has
 * no arn or euin fields. It carries payoutFlag alongside the list of MfuRedemptionSchemeDto lines.
 */
package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the MFU redeem call for one CAN. holders is set only when jointHolderFlag is "Y".
 */
public class MfuRedeemTransactionDto {

    @SerializedName("can")
    @Expose
    private String can;

    @SerializedName("payoutFlag")
    @Expose
    private String payoutFlag;

    @SerializedName("jointHolderFlag")
    @Expose
    private String jointHolderFlag;

    @SerializedName("holders")
    @Expose
    private List<MfuTransactionHolderDto> holders;

    /**
     * Each MfuRedemptionSchemeDto sets its own txnVolumeType, so one order can mix amount, unit
     * and all-unit lines.
     */
    @SerializedName("schemes")
    @Expose
    private List<MfuRedemptionSchemeDto> schemes;

    public void setCan(String can) {
        this.can = can;
    }

    public void setPayoutFlag(String payoutFlag) {
        this.payoutFlag = payoutFlag;
    }

    public void setJointHolderFlag(String jointHolderFlag) {
        this.jointHolderFlag = jointHolderFlag;
    }

    /**
     * The list is stored by reference, so changes made after this setter still reach the JSON.
     */
    public void setHolders(List<MfuTransactionHolderDto> holders) {
        this.holders = holders;
    }

    public void setSchemes(List<MfuRedemptionSchemeDto> schemes) {
        this.schemes = schemes;
    }
}
