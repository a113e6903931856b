/*
 * Holds one nominee as three strings whose Gson names match the field names. Only the name can be
 * read back; relation and percentage are set but have no getter here.
 */
package com.fenvora.finnsys.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One nominee of an MFU account, built by InvestorIinBean from a NOMINEELIST entry.
 */
public class NomineeBean implements Serializable {

    @SerializedName("nomineeName")
    @Expose
    private String nomineeName;

    @SerializedName("nomineeRelation")
    @Expose
    private String nomineeRelation;

    /**
     * A string, not a number, so the percentage keeps the source's text and nothing here checks
     * its range.
     */
    @SerializedName("nomineePercentage")
    @Expose
    private String nomineePercentage;

    public String getNomineeName() {
        return nomineeName;
    }

    public void setNomineeName(String nomineeName) {
        this.nomineeName = nomineeName;
    }

    public void setNomineeRelation(String nomineeRelation) {
        this.nomineeRelation = nomineeRelation;
    }

    public void setNomineePercentage(String nomineePercentage) {
        this.nomineePercentage = nomineePercentage;
    }
}
