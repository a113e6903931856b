package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the PAN auto-recognition execute call: the details read from the PAN image.
 */
public class ExecutePOIResponse {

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
     * Details read from the PAN card; the date of birth is the text as returned.
     */
    public static class Result {

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("fatherName")
        private String fatherName;

        @Expose
        @SerializedName("number")
        private String number;

        @Expose
        @SerializedName("dob")
        private String dob;

        public String getName() {
            return name;
        }

        public String getFatherName() {
            return fatherName;
        }

        public String getNumber() {
            return number;
        }

        public String getDob() {
            return dob;
        }
    }
}
