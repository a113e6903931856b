package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Photograph form data sent as the "data" of an UpdateFormRequest: the URL of the uploaded photo
 * of the user (UserPhotoKYCFragment).
 */
public class UserPhotoFormData {

    @Expose
    @SerializedName("photoImageUrl")
    private String photoImageUrl;

    @Expose
    @SerializedName("type")
    private String type;

    public void setPhotoImageUrl(String photoImageUrl) {
        this.photoImageUrl = photoImageUrl;
    }

    public void setType(String type) {
        this.type = type;
    }
}
