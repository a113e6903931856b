package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the penny-transfer amount check execute call.
 */
public class VerifyBankAccountExecuteResponse {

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
     * Whether the entered amount matched the credited one. A missing key reads as false.
     */
    public static class Result {

        @Expose
        @SerializedName("amountMatch")
        private boolean amountMatch;

        public boolean getAmountMatch() {
            return amountMatch;
        }
    }
}
