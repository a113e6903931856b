package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the penny-transfer execute call: the reference id of the transfer and its audit trail.
 */
public class PennyTransferExecuteResponse {

    @Expose
    @SerializedName("object")
    private ResponseObject object;

    public ResponseObject getObject() {
        return object;
    }

    /**
     * The "object" part of the reply; its "result" holds the data.
     */
    public static class ResponseObject {

        @Expose
        @SerializedName("result")
        private Result result;

        public Result getResult() {
            return result;
        }
    }

    /**
     * The transfer reference id (sent back with the amount check) and the audit trail.
     */
    public static class Result {

        @Expose
        @SerializedName("signzyReferenceId")
        private String signzyReferenceId;

        @Expose
        @SerializedName("auditTrail")
        private AuditTrail auditTrail;

        public String getSignzyReferenceId() {
            return signzyReferenceId;
        }

        public AuditTrail getAuditTrail() {
            return auditTrail;
        }
    }

    /**
     * Audit record of the transfer; callers only check that its value is present.
     */
    public static class AuditTrail {

        @Expose
        @SerializedName("value")
        private String value;

        public String getValue() {
            return value;
        }
    }
}
