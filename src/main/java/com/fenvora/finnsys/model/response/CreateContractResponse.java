package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the onboardings/contract call; the result URL is the e-sign page opened in the browser.
 */
public class CreateContractResponse {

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
     * The e-sign page URL.
     */
    public static class Result {

        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
