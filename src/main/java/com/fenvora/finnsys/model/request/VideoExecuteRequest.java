package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the onboardings/execute call that verifies the recorded KYC video. inputData and its
 * data are created with the request, so callers fill them through getInputData() and getData().
 */
public class VideoExecuteRequest {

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
     * Service, type and task select the operation; data holds the video details.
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
        private Data data = new Data();

        public void setService(String service) {
            this.service = service;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTask(String task) {
            this.task = task;
        }

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }

    /**
     * URL of the uploaded video, the transaction id from the video start call, the URL of the
     * user photo to match against, and the data type.
     */
    public static class Data {

        @Expose
        @SerializedName("video")
        private String video;

        @Expose
        @SerializedName("transactionId")
        private String transactionId;

        @Expose
        @SerializedName("matchImage")
        private String matchImage;

        @Expose
        @SerializedName("type")
        private String type;

        public void setVideo(String video) {
            this.video = video;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public void setMatchImage(String matchImage) {
            this.matchImage = matchImage;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
