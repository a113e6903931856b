package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the cancelled cheque auto-recognition execute call: the details read from the cheque image.
 */
public class CancelledChequeExecuteResponse {

    @Expose
    @SerializedName("object")
    private ResponseObject object;

    public ResponseObject getObject() {
        return object;
    }

    /**
     * The "object" part of the reply; its "result" holds the data.
     */
    public static class ResponseObject {

        @Expose
        @SerializedName("result")
        private Result result;

        public Result getResult() {
            return result;
        }
    }

    /**
     * Details read from the cheque.
     */
    public static class Result {

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("accountNumber")
        private String accountNumber;

        @Expose
        @SerializedName("ifsc")
        private String ifsc;

        public String getName() {
            return name;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getIfsc() {
            return ifsc;
        }
    }
}
