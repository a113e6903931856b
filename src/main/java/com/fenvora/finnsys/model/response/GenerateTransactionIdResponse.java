package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the video start execute call. "object" is a list; its first entry gives the number
 * the user reads out in the video and the transaction id sent with the video.
 */
public class GenerateTransactionIdResponse {

    @Expose
    @SerializedName("object")
    private List<Transaction> object;

    public List<Transaction> getObject() {
        return object;
    }

    /**
     * One video transaction.
     */
    public static class Transaction {

        @Expose
        @SerializedName("randNumber")
        private String randNumber;

        @Expose
        @SerializedName("transactionId")
        private String transactionId;

        public String getRandNumber() {
            return randNumber;
        }

        public String getTransactionId() {
            return transactionId;
        }
    }
}
