/*
 * Holds one mandate record as plain strings, with Gson names equal to the field names. Most fields
 * are write-only; bank name, account number, maximum amount, mmrn and status are the ones that can
 * be read back.
 */
package com.fenvora.finnsys.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One OTM (one-time mandate) of an MFU account, built by InvestorIinBean from an OTMLIST
 * entry. Serializable because the list travels as the "otmList" intent extra.
 */
public class OtmBean implements Serializable {

    /**
     * How the mandate was registered, stored as received.
     */
    @SerializedName("registrationMode")
    @Expose
    private String registrationMode;

    /**
     * These bank fields repeat the ones in BankBean, so the mandate carries its own copy of the
     * account it debits.
     */
    @SerializedName("bankId")
    @Expose
    private String bankId;

    @SerializedName("bankName")
    @Expose
    private String bankName;

    @SerializedName("bankAccountNo")
    @Expose
    private String bankAccountNo;

    @SerializedName("bankAccountType")
    @Expose
    private String bankAccountType;

    @SerializedName("bankMicr")
    @Expose
    private String bankMicr;

    @SerializedName("bankIfsc")
    @Expose
    private String bankIfsc;

    /**
     * The maximum amount is text, so callers must parse it before any arithmetic, and an absent
     * value stays null.
     */
    @SerializedName("maxAmount")
    @Expose
    private String maxAmount;

    /**
     * The perpetual flag and the start and end dates are kept as strings with no check that the
     * dates agree with the flag.
     */
    @SerializedName("perpetualFlag")
    @Expose
    private String perpetualFlag;

    @SerializedName("startDate")
    @Expose
    private String startDate;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    @SerializedName("mmrn")
    @Expose
    private String mmrn;

    /**
     * Three separate status values are kept (registration, aggregator and general); only the
     * general status has a getter.
     */
    @SerializedName("registrationStatus")
    @Expose
    private String registrationStatus;

    @SerializedName("aggregatorStatus")
    @Expose
    private String aggregatorStatus;

    @SerializedName("prn")
    @Expose
    private String prn;

    @SerializedName("status")
    @Expose
    private String status;

    public void setRegistrationMode(String registrationMode) {
        this.registrationMode = registrationMode;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public void setBankAccountType(String bankAccountType) {
        this.bankAccountType = bankAccountType;
    }

    public void setBankMicr(String bankMicr) {
        this.bankMicr = bankMicr;
    }

    public void setBankIfsc(String bankIfsc) {
        this.bankIfsc = bankIfsc;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setPerpetualFlag(String perpetualFlag) {
        this.perpetualFlag = perpetualFlag;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setMmrn(String mmrn) {
        this.mmrn = mmrn;
    }

    public void setRegistrationStatus(String registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public void setAggregatorStatus(String aggregatorStatus) {
        this.aggregatorStatus = aggregatorStatus;
    }

    public void setPrn(String prn) {
        this.prn = prn;
    }

    /**
     * The general status is the only status that can be read back from this class.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    /**
     * One of the identifiers the class exposes for reading; prn has a setter only.
     */
    public String getMmrn() {
        return mmrn;
    }
}
