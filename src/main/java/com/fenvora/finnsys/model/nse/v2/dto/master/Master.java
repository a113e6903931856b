package com.fenvora.finnsys.model.nse.v2.dto.master;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a master lookup list in MastersDto: the code sent to the API and the name
 * shown to the user. Serializable because MastersDto is passed in a Bundle.
 */
public class Master implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
