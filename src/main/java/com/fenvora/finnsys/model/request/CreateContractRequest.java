package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Body of the onboardings/contract call that creates the e-sign contract. inputData is created
 * with the request, so callers fill it through getInputData().
 */
public class CreateContractRequest {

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
     * Service, type and task select the contract operation; data is a free-form map.
     */
    public static class InputData {

        @Expose
        @SerializedName("service")
        private String service;

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("task")
        private String task;

        @Expose
        @SerializedName("data")
        private HashMap<String, Object> data;

        public void setService(String service) {
            this.service = service;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTask(String task) {
            this.task = task;
        }

        public void setData(HashMap<String, Object> data) {
            this.data = data;
        }
    }
}
