/*
 * Holds one investor's tax-declaration registration record, which Gson reads and writes under the
 * snake_case JSON keys named in each @SerializedName. Callers fill it through the setters and pass
 * it to Gson, and nothing here validates the fields or ties them to each other. Ten of the
 * nineteen fields start with fixed codes, so a new instance already carries those values. The
 * other nine start null, and with Gson's default settings a null field is left out of the output
 * until a setter gives it a value.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson builds instances through the implicit no-argument constructor, so the field defaults stay
 * in place when a JSON read omits their key. A key that is present with an explicit null value
 * replaces the default with null.
 */
public class FatcaRegistrationDto {

    /**
     * Starts null, so with Gson's default settings log_name is sent only after setLogName gives it
     * a value.
     */
    @SerializedName("log_name")
    @Expose
    private String logName;
    /**
     * The Java name pan maps to the key pan_rp, so JSON for this class must use pan_rp, not pan,
     * or the value is not picked up on read.
     */
    @SerializedName("pan_rp")
    @Expose
    private String pan;
    @SerializedName("inv_name")
    @Expose
    private String investorName;
    @SerializedName("tax_status")
    @Expose
    private String taxStatus;
    /**
     * The default E is sent unless setDataSource replaces it. The setter accepts any string, null
     * included.
     */
    @SerializedName("data_src")
    @Expose
    private String dataSource = "E";
    @SerializedName("addr_type")
    @Expose
    private String addressType = "1";
    @SerializedName("po_bir_inc")
    @Expose
    private String placeOfBirth;

    /**
     * co_bir_inc and tax_res1 both default to IN but are separate fields, so changing one leaves
     * the other at IN and each must be set on its own.
     */
    @SerializedName("co_bir_inc")
    @Expose
    private String countryOfBirth = "IN";

    @SerializedName("tax_res1")
    @Expose
    private String taxResidency1 = "IN";
    /**
     * tpin1 starts null while id1_type starts at C, so a new instance carries a type with no
     * number until setTaxId1No is called.
     */
    @SerializedName("tpin1")
    @Expose
    private String taxId1No;

    @SerializedName("id1_type")
    @Expose
    private String taxId1Type = "C";

    /**
     * Kept as the string 01, not a number, so the leading zero is written exactly as shown.
     */
    @SerializedName("srce_wealt")
    @Expose
    private String sourceOfWealth = "01";
    @SerializedName("inc_slab")
    @Expose
    private String incomeSlab;

    /**
     * pep_flag, exch_name, ubo_appl and ubo_df all start non-null, so a new instance always writes
     * them unless a setter sets them to null.
     */
    @SerializedName("pep_flag")
    @Expose
    private String pepFlag = "N";

    @SerializedName("occ_code")
    @Expose
    private String occupationCode;
    @SerializedName("occ_type")
    @Expose
    private String occupationType;
    @SerializedName("exch_name")
    @Expose
    private String exchName = "O";
    @SerializedName("ubo_appl")
    @Expose
    private String uboApplication = "N";
    @SerializedName("ubo_df")
    @Expose
    private String uboDf = "N";

    /**
     * The accessors copy values in and out without trimming, checking or changing case, so each
     * setter's argument is exactly what Gson writes for the matching key.
     */
    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getInvestorName() {
        return investorName;
    }

    public void setInvestorName(String investorName) {
        this.investorName = investorName;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public void setCountryOfBirth(String countryOfBirth) {
        this.countryOfBirth = countryOfBirth;
    }

    public String getTaxResidency1() {
        return taxResidency1;
    }

    public void setTaxResidency1(String taxResidency1) {
        this.taxResidency1 = taxResidency1;
    }

    public String getTaxId1No() {
        return taxId1No;
    }

    public void setTaxId1No(String taxId1No) {
        this.taxId1No = taxId1No;
    }

    public String getTaxId1Type() {
        return taxId1Type;
    }

    public void setTaxId1Type(String taxId1Type) {
        this.taxId1Type = taxId1Type;
    }

    public String getSourceOfWealth() {
        return sourceOfWealth;
    }

    public void setSourceOfWealth(String sourceOfWealth) {
        this.sourceOfWealth = sourceOfWealth;
    }

    public String getIncomeSlab() {
        return incomeSlab;
    }

    public void setIncomeSlab(String incomeSlab) {
        this.incomeSlab = incomeSlab;
    }

    public String getPepFlag() {
        return pepFlag;
    }

    public void setPepFlag(String pepFlag) {
        this.pepFlag = pepFlag;
    }

    public String getOccupationCode() {
        return occupationCode;
    }

    public void setOccupationCode(String occupationCode) {
        this.occupationCode = occupationCode;
    }

    public String getOccupationType() {
        return occupationType;
    }

    public void setOccupationType(String occupationType) {
        this.occupationType = occupationType;
    }

    public String getExchName() {
        return exchName;
    }

    public void setExchName(String exchName) {
        this.exchName = exchName;
    }

    public String getUboApplication() {
        return uboApplication;
    }

    public void setUboApplication(String uboApplication) {
        this.uboApplication = uboApplication;
    }

    public String getUboDf() {
        return uboDf;
    }

    public void setUboDf(String uboDf) {
        this.uboDf = uboDf;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }
}
