package com.fenvora.finnsys.model.request;

import com.fenvora.finnsys.model.response.IpApiJsonResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User-forensics form data sent as the "data" of an UpdateFormRequest: the IP geolocation
 * recorded for each KYC page (address, bank account, video).
 */
public class UserForensicsFormData {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("userData")
    private UserData userData;

    public void setType(String type) {
        this.type = type;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * One Data entry per KYC page.
     */
    public static class UserData {

        @Expose
        @SerializedName("address")
        private Data address;

        @Expose
        @SerializedName("bankaccount")
        private Data bankaccount;

        @Expose
        @SerializedName("video")
        private Data video;

        public void setAddress(Data address) {
            this.address = address;
        }

        public void setBankaccount(Data bankaccount) {
            this.bankaccount = bankaccount;
        }

        public void setVideo(Data video) {
            this.video = video;
        }
    }

    /**
     * The page name and the geolocation reply recorded for it.
     */
    public static class Data {

        @Expose
        @SerializedName("geoLocationData")
        private IpApiJsonResponse geoLocationData;

        @Expose
        @SerializedName("pageName")
        private String pageName;

        public void setGeoLocationData(IpApiJsonResponse geoLocationData) {
            this.geoLocationData = geoLocationData;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }
    }
}
