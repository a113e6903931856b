package com.fenvora.finnsys.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the file upload call; "file" describes the stored file, whose direct URL is passed to
 * the later execute and form calls.
 */
public class UploadDocumentResponse {

    @Expose
    @SerializedName("file")
    private File file;

    public File getFile() {
        return file;
    }

    /**
     * The uploaded file.
     */
    public static class File {

        @Expose
        @SerializedName("directURL")
        private String directURL;

        public String getDirectURL() {
            return directURL;
        }
    }
}
