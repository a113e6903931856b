package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the KYC status check: the success flag and message from BaseResponse, plus "data"
 * holding the KYC status text (compared by callers against KycStatusEnum names).
 */
public class CheckKycResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The KYC status of the PAN, e.g. "SUBMITTED" or "UNKNOWN".
     */
    public static class Data {

        @Expose
        @SerializedName("kycStatus")
        private String kycStatus;

        public String getKycStatus() {
            return kycStatus;
        }
    }
}
