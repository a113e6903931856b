/*
 * Gson data holder for reference lists sent under upper-case keys such as TAX_STATUS and COUNTRY,
 * each parsed into a list of Master entries. Nothing here transforms the data: each field is the
 * list Gson assigns or whatever a setter stores.
 */
package com.fenvora.finnsys.model.nse.v2.dto.master;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MastersDto implements Serializable {

    @Expose
    @SerializedName("TAX_STATUS")
    private List<Master> taxStatusList;

    @Expose
    @SerializedName("HOLDING_NATURE")
    private List<Master> holdingNatureList;

    @Expose
    @SerializedName("OCCUPATION")
    private List<Master> occupationList;

    @Expose
    @SerializedName("BANK_ACCOUNT_TYPE")
    private List<Master> bankAccountTypeList;

    @Expose
    @SerializedName("NOMINEE_RELATION")
    private List<Master> nomineeRelationList;

    @Expose
    @SerializedName("GUARDIAN_RELATION")
    private List<Master> guardianRelationList;

    @Expose
    @SerializedName("STATE")
    private List<Master> stateList;

    @Expose
    @SerializedName("COUNTRY")
    private List<Master> countryList;

    /**
     * Getters return null, not an empty list, when the JSON omitted the matching key, since Gson
     * leaves missing fields at their default.
     */
    public List<Master> getTaxStatusList() {
        return taxStatusList;
    }

    public void setTaxStatusList(List<Master> taxStatusList) {
        this.taxStatusList = taxStatusList;
    }

    public List<Master> getHoldingNatureList() {
        return holdingNatureList;
    }

    public void setHoldingNatureList(List<Master> holdingNatureList) {
        this.holdingNatureList = holdingNatureList;
    }

    public List<Master> getOccupationList() {
        return occupationList;
    }

    public void setOccupationList(List<Master> occupationList) {
        this.occupationList = occupationList;
    }

    public List<Master> getBankAccountTypeList() {
        return bankAccountTypeList;
    }

    public void setBankAccountTypeList(List<Master> bankAccountTypeList) {
        this.bankAccountTypeList = bankAccountTypeList;
    }

    public List<Master> getNomineeRelationList() {
        return nomineeRelationList;
    }

    public void setNomineeRelationList(List<Master> nomineeRelationList) {
        this.nomineeRelationList = nomineeRelationList;
    }

    public List<Master> getGuardianRelationList() {
        return guardianRelationList;
    }

    public void setGuardianRelationList(List<Master> guardianRelationList) {
        this.guardianRelationList = guardianRelationList;
    }

    public List<Master> getStateList() {
        return stateList;
    }

    public void setStateList(List<Master> stateList) {
        this.stateList = stateList;
    }

    public List<Master> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<Master> countryList) {
        this.countryList = countryList;
    }
}
