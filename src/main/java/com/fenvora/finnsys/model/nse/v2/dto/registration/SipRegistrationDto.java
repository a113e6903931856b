/*
 * Holds one SIP registration entry, which Gson maps to and from the snake_case keys in each
 * @SerializedName and which SipRegistrationDetailsDto carries in its reg_data list. Every field is
 * a string, including the dates, amounts and counts, so no parsing or format checking happens here
 * and values pass through exactly as the caller set them. Six of the twenty-four fields start with
 * fixed codes and the rest start null. With Gson's default settings, the null fields are left out
 * of the output until a setter fills them.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson creates instances through the implicit no-argument constructor, so the six defaults survive
 * when their keys are missing from the input. An explicit null in the JSON replaces them with
 * null.
 */
public class SipRegistrationDto {

    @SerializedName("amc_code")
    @Expose
    private String amcCode;

    @SerializedName("sch_code")
    @Expose
    private String schemeCode;

    @SerializedName("client_code")
    @Expose
    private String clientCode;

    /**
     * trans_mode and dp_txn_mode both start as P and are independent, so changing one leaves the
     * other at P.
     */
    @SerializedName("trans_mode")
    @Expose
    private String transactionMode = "P";

    @SerializedName("dp_txn_mode")
    @Expose
    private String dpTransactionMode = "P";

    /**
     * start_date and end_date are plain strings with no parsing, so their format is whatever the
     * caller supplies. Any ordering between the two dates is left to the caller.
     */
    @SerializedName("start_date")
    @Expose
    private String startDate;

    @SerializedName("frequency_type")
    @Expose
    private String frequencyType;

    /**
     * frequency_allowed starts at 1. frequency_type next to it starts null, so it is sent only
     * once the caller sets it.
     */
    @SerializedName("frequency_allowed")
    @Expose
    private String frequencyAllowed = "1";

    /**
     * The amount is text, so a value such as 500.00 is sent exactly as written, trailing zeros
     * included, with no rounding.
     */
    @SerializedName("installment_amount")
    @Expose
    private String installmentAmount;

    /**
     * Starts at 1. Reading JSON that carries a status key overwrites this default, and the getter
     * returns whatever was last set or read.
     */
    @SerializedName("status")
    @Expose
    private String status = "1";

    @SerializedName("member_code")
    @Expose
    private String memberCode;

    @SerializedName("folio_no")
    @Expose
    private String folioNo;

    @SerializedName("sip_remarks")
    @Expose
    private String sipRemarks;

    /**
     * Like the amount, installment_no is text, so a count such as 12 travels as the string 12.
     */
    @SerializedName("installment_no")
    @Expose
    private String installmentNo;

    /**
     * Holds the mandate identifier only as text. No link to any MandateRegistrationDto entry is
     * kept here, so matching the two is up to the caller.
     */
    @SerializedName("sip_mandate_id")
    @Expose
    private String sipMandateId;

    @SerializedName("sub_broker_code")
    @Expose
    private String subBrokerCode;

    @SerializedName("euin_number")
    @Expose
    private String euinNumber;

    @SerializedName("euin_declaration")
    @Expose
    private String euinDeclaration;

    /**
     * dpc_flag and first_order_today both default to Y, so a new instance writes Y for each unless
     * a setter overrides it.
     */
    @SerializedName("dpc_flag")
    @Expose
    private String dpcFlag = "Y";

    @SerializedName("first_order_today")
    @Expose
    private String firstOrderToday = "Y";

    @SerializedName("sub_broker_arn")
    @Expose
    private String subBrokerArn;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    /**
     * The contact fields are stored as given, with no format check on the mobile number or email
     * address.
     */
    @SerializedName("primary_holder_mobile")
    @Expose
    private String primaryHolderMobile;
    @SerializedName("primary_holder_email")
    @Expose
    private String primaryHolderEmail;


    /**
     * The accessors neither trim nor validate, so each setter's argument is exactly what Gson
     * writes for the matching key.
     */
    public String getAmcCode() {
        return amcCode;
    }

    public void setAmcCode(String amcCode) {
        this.amcCode = amcCode;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getDpTransactionMode() {
        return dpTransactionMode;
    }

    public void setDpTransactionMode(String dpTransactionMode) {
        this.dpTransactionMode = dpTransactionMode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(String frequencyType) {
        this.frequencyType = frequencyType;
    }

    public String getFrequencyAllowed() {
        return frequencyAllowed;
    }

    public void setFrequencyAllowed(String frequencyAllowed) {
        this.frequencyAllowed = frequencyAllowed;
    }

    public String getInstallmentAmount() {
        return installmentAmount;
    }

    public void setInstallmentAmount(String installmentAmount) {
        this.installmentAmount = installmentAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getFolioNo() {
        return folioNo;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }

    public String getSipRemarks() {
        return sipRemarks;
    }

    public void setSipRemarks(String sipRemarks) {
        this.sipRemarks = sipRemarks;
    }

    public String getInstallmentNo() {
        return installmentNo;
    }

    public void setInstallmentNo(String installmentNo) {
        this.installmentNo = installmentNo;
    }

    public String getSipMandateId() {
        return sipMandateId;
    }

    public void setSipMandateId(String sipMandateId) {
        this.sipMandateId = sipMandateId;
    }

    public String getSubBrokerCode() {
        return subBrokerCode;
    }

    public void setSubBrokerCode(String subBrokerCode) {
        this.subBrokerCode = subBrokerCode;
    }

    public String getEuinNumber() {
        return euinNumber;
    }

    public void setEuinNumber(String euinNumber) {
        this.euinNumber = euinNumber;
    }

    public String getEuinDeclaration() {
        return euinDeclaration;
    }

    public void setEuinDeclaration(String euinDeclaration) {
        this.euinDeclaration = euinDeclaration;
    }

    public String getDpcFlag() {
        return dpcFlag;
    }

    public void setDpcFlag(String dpcFlag) {
        this.dpcFlag = dpcFlag;
    }

    public String getFirstOrderToday() {
        return firstOrderToday;
    }

    public void setFirstOrderToday(String firstOrderToday) {
        this.firstOrderToday = firstOrderToday;
    }

    public String getSubBrokerArn() {
        return subBrokerArn;
    }

    public void setSubBrokerArn(String subBrokerArn) {
        this.subBrokerArn = subBrokerArn;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPrimaryHolderMobile() {
        return primaryHolderMobile;
    }

    public void setPrimaryHolderMobile(String primaryHolderMobile) {
        this.primaryHolderMobile = primaryHolderMobile;
    }

    public String getPrimaryHolderEmail() {
        return primaryHolderEmail;
    }

    public void setPrimaryHolderEmail(String primaryHolderEmail) {
        this.primaryHolderEmail = primaryHolderEmail;
    }
}
