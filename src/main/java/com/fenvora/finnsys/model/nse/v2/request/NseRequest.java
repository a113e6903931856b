package com.fenvora.finnsys.model.nse.v2.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * NSE v2 request whose "data" is a free-form JSON object, used for the masters call.
 */
public class NseRequest extends GenericRequest {

    /**
     * Held as Gson's own tree: Gson would write an org.json JSONObject as its inner map
     * ("nameValuePairs") instead of its keys.
     */
    @SerializedName("data")
    @Expose
    private JsonObject data;

    public void setData(JSONObject data) {
        this.data = JsonParser.parseString(data.toString()).getAsJsonObject();
    }
}
