/*
 * Carries a MastersDto read from or written to the JSON key "data", on top of whatever
 * GenericResponse declares.
 */
package com.fenvora.finnsys.model.nse.v2.response;

import com.fenvora.finnsys.model.nse.v2.dto.master.MastersDto;
import com.fenvora.finnsys.model.response.GenericResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MastersResponse extends GenericResponse {

    /**
     * When Gson reads a body with no "data" key, this stays null and getData returns null.
     */
    @Expose
    @SerializedName("data")
    private MastersDto data;

    public MastersDto getData() {
        return data;
    }

    public void setData(MastersDto data) {
        this.data = data;
    }
}
