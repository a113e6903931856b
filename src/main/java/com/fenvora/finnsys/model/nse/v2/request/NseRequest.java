package com.fenvora.finnsys.model.nse.v2.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * NSE v2 request whose "data" is a free-form JSON object, used for the masters call.
 */
public class NseRequest extends GenericRequest {

    @SerializedName("data")
    @Expose
    private JSONObject data;

    public void setData(JSONObject data) {
        this.data = data;
    }
}
