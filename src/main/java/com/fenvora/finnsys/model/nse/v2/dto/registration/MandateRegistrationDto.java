/*
 * Describes one mandate registration row for Gson, with snake_case JSON keys set by
 * @SerializedName. The class has only setters, so it is only ever written out by Gson's reflection
 * and never read back in code.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One mandate inside MandateRegistrationDetailsDto's "reg_data" list. Every value, dates
 * (dd/MM/yyyy) and amount included, is sent as the text the caller set.
 */
public class MandateRegistrationDto {

    @SerializedName("client_code")
    @Expose
    private String clientCode;

    /**
     * The amount is text, so Gson writes it in quotes: "5000" rather than 5000. Any number
     * formatting must be done before setAmount is called.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("mandate_type")
    @Expose
    private String mandateType;

    @SerializedName("account_no")
    @Expose
    private String accountNo;

    @SerializedName("account_type")
    @Expose
    private String accountType;

    @SerializedName("ifsc_code")
    @Expose
    private String ifscCode;

    /**
     * Dates are not parsed or checked here. A date in another pattern, such as the dd-MM-yyyy that
     * MfuCreateMandateDto uses, reaches the API unchanged.
     */
    @SerializedName("start_date")
    @Expose
    private String startDate;

    @SerializedName("end_date")
    @Expose
    private String endDate;

    /**
     * With Gson's defaults, any setter left uncalled means its key is omitted from the row, not
     * sent as null.
     */
    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMandateType(String mandateType) {
        this.mandateType = mandateType;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
