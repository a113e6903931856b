/*
 * Request body for the client master report: Gson nests the ClientMasterReportDataDto filter under
 * data, alongside any fields inherited from GenericRequest. The filter is stored by reference,
 * with no checks.
 */
package com.fenvora.finnsys.model.nse.v2.request.reports;

import com.fenvora.finnsys.model.nse.v2.dto.reports.ClientMasterReportDataDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientMasterReportRequest extends GenericRequest{

    @SerializedName("data")
    @Expose
    private ClientMasterReportDataDto data;

    public ClientMasterReportDataDto getData() {
        return data;
    }

    public void setData(ClientMasterReportDataDto data) {
        this.data = data;
    }
}
