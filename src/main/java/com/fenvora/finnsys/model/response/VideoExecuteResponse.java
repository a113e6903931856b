package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the video verify execute call. Callers only check that "object" is present, so it is
 * kept untyped (whatever JSON value Gson reads, or null when absent).
 */
public class VideoExecuteResponse {

    @Expose
    @SerializedName("object")
    private Object object;

    public Object getObject() {
        return object;
    }
}
