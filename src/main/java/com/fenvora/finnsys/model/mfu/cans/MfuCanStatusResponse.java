package com.fenvora.finnsys.model.mfu.cans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the MFU CAN status call. A non-empty nominee link means that holder still has to
 * verify the nomination there.
 */
public class MfuCanStatusResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("primaryHolderNomineeLink")
    @Expose
    private String primaryHolderNomineeLink;

    @SerializedName("secondHolderNomineeLink")
    @Expose
    private String secondHolderNomineeLink;

    @SerializedName("thirdHolderNomineeLink")
    @Expose
    private String thirdHolderNomineeLink;

    public int getCode() {
        return code;
    }

    public String getPrimaryHolderNomineeLink() {
        return primaryHolderNomineeLink;
    }

    public String getSecondHolderNomineeLink() {
        return secondHolderNomineeLink;
    }

    public String getThirdHolderNomineeLink() {
        return thirdHolderNomineeLink;
    }
}
