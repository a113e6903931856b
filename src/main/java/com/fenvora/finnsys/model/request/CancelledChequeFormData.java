package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Bank-account form data sent as the "data" of an UpdateFormRequest: the account number and IFSC
 * read from (or corrected after) the cancelled cheque recognition.
 */
public class CancelledChequeFormData {

    @Expose
    @SerializedName("accountNumber")
    private String accountNumber;

    @Expose
    @SerializedName("ifsc")
    private String ifsc;

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}
