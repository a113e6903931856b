package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the e-sign data execute call. Callers treat a non-null esignedFile as a completed
 * e-verification.
 */
public class SaveEsignedContractResponse {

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
     * The e-signed file reference, null while e-verification is not done.
     */
    public static class Result {

        @Expose
        @SerializedName("esignedFile")
        private String esignedFile;

        public String getEsignedFile() {
            return esignedFile;
        }
    }
}
