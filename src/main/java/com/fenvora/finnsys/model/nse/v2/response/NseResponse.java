package com.fenvora.finnsys.model.nse.v2.response;

import com.fenvora.finnsys.model.response.GenericResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply shared by every NSE v2 call but masters: code and message from GenericResponse, plus an
 * untyped "data" that Gson fills with maps and lists, which callers cast.
 */
public class NseResponse extends GenericResponse {

    @Expose
    @SerializedName("data")
    private Object data;

    public Object getData() {
        return data;
    }
}
