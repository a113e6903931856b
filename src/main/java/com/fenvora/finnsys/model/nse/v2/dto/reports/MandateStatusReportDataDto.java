/*
 * Carries the filter for a mandate status report: a mandate id, a client code and a date range,
 * which Gson writes under mandate_id, client_code, from_date and to_date. It holds plain state
 * with no checks, and MandateStatusReportRequest sends it as its data payload.
 */
package com.fenvora.finnsys.model.nse.v2.dto.reports;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MandateStatusReportDataDto {

    @SerializedName("mandate_id")
    @Expose
    private String mandateId;

    @SerializedName("client_code")
    @Expose
    private String clientCode;

    /**
     * Both dates are raw strings, so nothing here checks their format or that fromDate comes
     * before toDate.
     */
    @SerializedName("from_date")
    @Expose
    private String fromDate;

    @SerializedName("to_date")
    @Expose
    private String toDate;

    public String getMandateId() {
        return mandateId;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}
