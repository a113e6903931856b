package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Body of the onboardings/execute calls for documents (PAN and cheque recognition, penny transfer,
 * amount check, video start, e-sign data). inputData and its data map are created with the
 * request, so callers fill them through getInputData() and getData().
 */
public class DocumentExecuteRequest {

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

    public void setInputData(InputData inputData) {
        this.inputData = inputData;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setInvestorId(String investorId) {
        this.investorId = investorId;
    }

    /**
     * Service, type and task select the operation; data holds its parameters.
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

        /**
         * Starts as an empty Data. Some callers treat it as Data, others as a plain
         * HashMap&lt;String, Object&gt;, which is why Data is a map.
         */
        @Expose
        @SerializedName("data")
        private HashMap<String, Object> data = new Data();

        public void setService(String service) {
            this.service = service;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTask(String task) {
            this.task = task;
        }

        /**
         * Throws ClassCastException if setData was given a map that is not a Data.
         */
        public Data getData() {
            return (Data) data;
        }

        public void setData(HashMap<String, Object> data) {
            this.data = data;
        }
    }

    /**
     * Operation parameters. It is a map, so Gson writes its entries; each setter stores one entry
     * under the key named in it. Keys never set are left out of the JSON.
     */
    public static class Data extends HashMap<String, Object> {

        public void setImages(List<String> images) {
            put("images", images);
        }

        public void setProofType(String proofType) {
            put("proofType", proofType);
        }

        public void setToVerifyData(Object toVerifyData) {
            put("toVerifyData", toVerifyData);
        }

        public void setSearchParam(Map<String, String> searchParam) {
            put("searchParam", searchParam);
        }
    }
}
