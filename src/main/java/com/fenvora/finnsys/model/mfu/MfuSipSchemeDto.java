package com.fenvora.finnsys.model.mfu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One scheme of an MFU SIP: the instalment amount, its frequency (as the cart holds it, e.g. OM)
 * and the first and last instalment dates.
 */
public class MfuSipSchemeDto extends MfuPurchaseSchemeDto {

    @SerializedName("frequency")
    @Expose
    private String frequency;

    @SerializedName("startDate")
    @Expose
    private String startDate;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
