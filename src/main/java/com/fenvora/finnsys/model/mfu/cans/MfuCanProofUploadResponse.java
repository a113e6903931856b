package com.fenvora.finnsys.model.mfu.cans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the MFU CAN proof upload call. Code 1 means the proof was accepted.
 */
public class MfuCanProofUploadResponse {

    @SerializedName("code")
    @Expose
    private int code;

    public int getCode() {
        return code;
    }
}
