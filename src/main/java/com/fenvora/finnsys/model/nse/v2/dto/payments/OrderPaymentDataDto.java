/*
 * Holds payment request fields as plain strings that Gson maps to and from snake_case JSON keys
 * via SerializedName, and the accessors only read and write them without checks or conversion.
 * Expose on each field matters only if the Gson instance is built to exclude unannotated fields.
 * Unset fields stay null, and Gson omits null fields unless serializeNulls is enabled.
 */
package com.fenvora.finnsys.model.nse.v2.dto.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPaymentDataDto {

    @Expose
    @SerializedName("payment_mode")
    private String paymentMode;

    @Expose
    @SerializedName("client_code")
    private String clientCode;

    /**
     * All order ids share this single string, so several ids have to be packed into it by the
     * caller.
     */
    @Expose
    @SerializedName("order_ids")
    private String orderIds;

    @Expose
    @SerializedName("mandate_id")
    private String mandateId;

    @Expose
    @SerializedName("bank_account_no")
    private String bankAccountNo;

    /**
     * The JSON key comes from SerializedName, so renaming this field leaves the key as ifsc.
     */
    @Expose
    @SerializedName("ifsc")
    private String ifscCode;

    @Expose
    @SerializedName("vpa")
    private String vpa;

    @Expose
    @SerializedName("callback_url")
    private String callbackUrl;

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public String getMandateId() {
        return mandateId;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
