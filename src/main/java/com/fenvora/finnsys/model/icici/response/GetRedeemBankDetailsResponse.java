/*
 * Gson fills this reply from JSON by the @SerializedName keys, and the class has only getters. The
 * nested BankDto holds one element of the "banks" array.
 */
package com.fenvora.finnsys.model.icici.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to getRedeemBankDetails. Code 1 means success; then banks lists the accounts the
 * folio can redeem to.
 */
public class GetRedeemBankDetailsResponse {

    /**
     * The code is a primitive int, so a reply without a code key leaves it at 0 rather than null.
     * Compare it with 1 before reading banks.
     */
    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * This stays null when the reply has no banks key, and it is empty when the key holds an empty
     * array, so check both cases before indexing. getBanks returns this list itself, so a caller
     * that changes the list also changes this response.
     */
    @SerializedName("banks")
    @Expose
    private List<BankDto> banks;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<BankDto> getBanks() {
        return banks;
    }

    /**
     * One bank the folio can redeem to.
     */
    public static class BankDto {

        /**
         * bankId and ifscCode use the same JSON keys that RedeemSubmitRequest sends for the bank
         * it redeems to.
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

        @SerializedName("ifscCode")
        @Expose
        private String ifscCode;

        public String getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankAccountNo() {
            return bankAccountNo;
        }

        public String getIfscCode() {
            return ifscCode;
        }
    }
}
