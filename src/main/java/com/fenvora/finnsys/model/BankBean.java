/*
 * Holds one bank account as plain strings, and the Gson names match the field names one to one.
 * Only the id, name and account number can be read back; MICR, IFSC and account type have setters
 * only.
 */
package com.fenvora.finnsys.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One bank account of an MFU account, built by InvestorIinBean from a BANKLIST entry.
 * Serializable because the list travels as the "bankList" intent extra.
 */
public class BankBean implements Serializable {

    /**
     * Identifier of the account as given by its source; nothing here checks its form.
     */
    @SerializedName("bankId")
    @Expose
    private String bankId;

    @SerializedName("bankName")
    @Expose
    private String bankName;

    @SerializedName("bankMicr")
    @Expose
    private String bankMicr;

    @SerializedName("bankIfsc")
    @Expose
    private String bankIfsc;

    /**
     * Kept as a string, so leading zeros and any non-digit characters stay as received.
     */
    @SerializedName("bankAccountNo")
    @Expose
    private String bankAccountNo;

    @SerializedName("bankAccountType")
    @Expose
    private String bankAccountType;

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankMicr(String bankMicr) {
        this.bankMicr = bankMicr;
    }

    public void setBankIfsc(String bankIfsc) {
        this.bankIfsc = bankIfsc;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public void setBankAccountType(String bankAccountType) {
        this.bankAccountType = bankAccountType;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }
}
