package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the onboardings/updateForm call. T is the form-data class for the form being saved
 * (POIFormData, CancelledChequeFormData, SignatureFormData, UserForensicsFormData); Gson writes
 * data using its runtime class.
 */
public class UpdateFormRequest<T> {

    @Expose
    @SerializedName("merchantId")
    private String merchantId;

    @Expose
    @SerializedName("save")
    private String save;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("data")
    private T data;

    @Expose
    @SerializedName("arn")
    private String arn;

    @Expose
    @SerializedName("investorId")
    private String investorId;

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public void setInvestorId(String investorId) {
        this.investorId = investorId;
    }
}
