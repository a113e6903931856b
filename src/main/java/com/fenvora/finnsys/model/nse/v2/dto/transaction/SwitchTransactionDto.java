/*
 * Describes one switch order for Gson with snake_case keys. Each order names a from scheme and a
 * to scheme for one client and folio. It also carries the quantity, the EUIN details and contact
 * data. Every value is a String and is sent exactly as set.
 */
package com.fenvora.finnsys.model.nse.v2.dto.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One switch order inside SwitchTransactionDetailsDto's "transaction_details" list. Every
 * value, amounts and units included, is sent as the text the caller set.
 */
public class SwitchTransactionDto {

    @SerializedName("from_scheme_code")
    @Expose
    private String fromSchemeCode;

    @SerializedName("to_scheme_code")
    @Expose
    private String toSchemeCode;

    @SerializedName("client_code")
    @Expose
    private String clientCode;

    /**
     * amount, units and all_units are three separate strings. Nothing here enforces that only one
     * of them is filled, so the caller decides which applies.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("units")
    @Expose
    private String units;

    /**
     * all_units is text like the other fields, so its value is whatever the caller passes. With
     * Gson's defaults, leaving it null drops the key.
     */
    @SerializedName("all_units")
    @Expose
    private String allUnits;

    @SerializedName("folio_no")
    @Expose
    private String folioNo;

    @SerializedName("remarks")
    @Expose
    private String remarks;

    /**
     * euin_number and euin_declaration are independent strings, and no check ties the declaration
     * to whether a number is given.
     */
    @SerializedName("euin_number")
    @Expose
    private String euinNumber;

    @SerializedName("euin_declaration")
    @Expose
    private String euinDeclaration;

    /**
     * This goes under the key sub_broker_arn, which is separate from the top-level arn key that
     * GenericRequest sends.
     */
    @SerializedName("sub_broker_arn")
    @Expose
    private String subBrokerArn;

    /**
     * mobile_no and email are sent with each order, so every list entry can carry its own contact
     * values.
     */
    @SerializedName("mobile_no")
    @Expose
    private String mobileNo;

    @SerializedName("email")
    @Expose
    private String email;

    public void setFromSchemeCode(String fromSchemeCode) {
        this.fromSchemeCode = fromSchemeCode;
    }

    public void setToSchemeCode(String toSchemeCode) {
        this.toSchemeCode = toSchemeCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setAllUnits(String allUnits) {
        this.allUnits = allUnits;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setEuinNumber(String euinNumber) {
        this.euinNumber = euinNumber;
    }

    public void setEuinDeclaration(String euinDeclaration) {
        this.euinDeclaration = euinDeclaration;
    }

    public void setSubBrokerArn(String subBrokerArn) {
        this.subBrokerArn = subBrokerArn;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
