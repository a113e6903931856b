package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the onboardings/execute call that runs the verification engine at the end of the video
 * KYC flow. inputData is created with the request, so callers fill it through getInputData().
 */
public class ExecuteVerificationRequest {

    @Expose
    @SerializedName("merchantId")
    private String merchantId;

    @Expose
    @SerializedName("inputData")
    private InputData inputData = new InputData();

    @Expose
    @SerializedName("arn")
    private String arn;

    @Expose
    @SerializedName("investorId")
    private String investorId;

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public InputData getInputData() {
        return inputData;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setInvestorId(String investorId) {
        this.investorId = investorId;
    }

    /**
     * The service to run and the merchant id it runs for.
     */
    public static class InputData {

        @Expose
        @SerializedName("service")
        private String service;

        @Expose
        @SerializedName("merchantId")
        private String merchantId;

        public void setService(String service) {
            this.service = service;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }
    }
}
