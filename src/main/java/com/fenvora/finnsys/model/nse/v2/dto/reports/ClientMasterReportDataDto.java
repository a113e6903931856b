package com.fenvora.finnsys.model.nse.v2.dto.reports;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Filter of a client master report request: the client code (IIN) whose details are wanted.
 */
public class ClientMasterReportDataDto {

    @SerializedName("client_code")
    @Expose
    private String clientCode;

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }
}
