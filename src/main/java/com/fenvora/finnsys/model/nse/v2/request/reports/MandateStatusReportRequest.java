/*
 * Request body for the mandate status report: Gson nests the MandateStatusReportDataDto, with its
 * mandate, client and date filter, under data, beside any fields inherited from GenericRequest.
 */
package com.fenvora.finnsys.model.nse.v2.request.reports;

import com.fenvora.finnsys.model.nse.v2.dto.reports.MandateStatusReportDataDto;
import com.fenvora.finnsys.model.nse.v2.request.GenericRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MandateStatusReportRequest extends GenericRequest {

    @SerializedName("data")
    @Expose
    private MandateStatusReportDataDto data;

    public MandateStatusReportDataDto getData() {
        return data;
    }

    public void setData(MandateStatusReportDataDto data) {
        this.data = data;
    }
}
