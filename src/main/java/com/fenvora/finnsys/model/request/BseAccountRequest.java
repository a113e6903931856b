/*
 * Holds the data for one account request as plain String fields. These cover a first, second and
 * third applicant, a guardian, a home address and an NRI address, one nominee and one bank
 * account, along with baseUrl, userName and password. Each field carries @Expose and a
 * @SerializedName that matches its own name, so Gson maps it to the same JSON key when reading and
 * writing. The getters and setters only read and replace a field: nothing is checked, converted or
 * derived, and any field left unset stays null. No code links related fields, so keeping them
 * consistent is up to the caller.
 */
package com.fenvora.finnsys.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Declares no constructor, so the implicit no-argument one is what Gson uses to create an instance
 * before it fills the fields by reflection.
 */
public class BseAccountRequest {

    /**
     * The JSON key repeats the field name. Renaming only the field leaves the wire format
     * unchanged, while editing the annotation string changes the key that readers and writers must
     * use.
     */
    @Expose
    @SerializedName("applicantEmail")
    private String applicantEmail;

    /**
     * Stored exactly as given: nothing here trims the value, counts its digits or adds a country
     * prefix.
     */
    @Expose
    @SerializedName("applicantMobile")
    private String applicantMobile;

    @Expose
    @SerializedName("applicantFirstName")
    private String applicantFirstName;

    /**
     * Every date in this class is a String, so its format is whatever the producer sends, and a
     * malformed date is accepted and passed on unchanged.
     */
    @Expose
    @SerializedName("applicantDob")
    private String applicantDob;

    /**
     * Paired with applicantEmail only by name, and nothing requires it to be set when an email is
     * present.
     */
    @Expose
    @SerializedName("applicantEmailRelation")
    private String applicantEmailRelation;

    @Expose
    @SerializedName("applicantMobileRelation")
    private String applicantMobileRelation;

    public String getApplicantEmailRelation() {
        return applicantEmailRelation;
    }

    /**
     * Accepts null, which returns the field to its initial state, and like every setter here it
     * neither validates nor trims.
     */
    public void setApplicantEmailRelation(String applicantEmailRelation) {
        this.applicantEmailRelation = applicantEmailRelation;
    }

    public String getApplicantMobileRelation() {
        return applicantMobileRelation;
    }

    public void setApplicantMobileRelation(String applicantMobileRelation) {
        this.applicantMobileRelation = applicantMobileRelation;
    }

    /**
     * This field and the two exemption fields are independent: setting applicantPanExempt does not
     * clear or check applicantPan. The same holds for the second-applicant, third-applicant and
     * guardian sets.
     */
    @Expose
    @SerializedName("applicantPan")
    private String applicantPan;

    /**
     * One KYC type field exists per person: this one for the first applicant, with matching fields
     * for the second applicant, the third applicant and the guardian.
     */
    @Expose
    @SerializedName("applicantKycType")
    private String applicantKycType;

    /**
     * A String flag rather than a boolean, so any text is accepted and the meaning of each value
     * is left to whoever reads the JSON.
     */
    @Expose
    @SerializedName("applicantPanExempt")
    private String applicantPanExempt;

    @Expose
    @SerializedName("applicantPanExemptCategory")
    private String applicantPanExemptCategory;

    @Expose
    @SerializedName("applicantLastName")
    private String applicantLastName;

    @Expose
    @SerializedName("applicantGender")
    private String applicantGender;

    /**
     * Carried as a String, so leading zeros and letters survive serialization untouched.
     */
    @Expose
    @SerializedName("clientCode")
    private String clientCode;

    /**
     * Stored verbatim, and whether a given status needs other groups of fields to be filled is not
     * checked in this class.
     */
    @Expose
    @SerializedName("taxStatus")
    private String taxStatus;

    /**
     * The connection settings travel in the same object as the applicant data and, being exposed,
     * are serialized with it whenever the whole object is written to JSON.
     */
    @Expose
    @SerializedName("baseUrl")
    private String baseUrl;

    @Expose
    @SerializedName("userName")
    private String userName;

    /**
     * Like every other field, it is read and written through a plain getter and setter with no
     * masking.
     */
    @Expose
    @SerializedName("password")
    private String password;

    /**
     * The field, its JSON key and its accessors all use the spelling thirdApplicatEmail, unlike
     * thirdApplicantMobile. A JSON reader or writer must use that exact key, otherwise this value
     * stays null on read.
     */
    @Expose
    @SerializedName("thirdApplicatEmail")
    private String thirdApplicatEmail;

    @Expose
    @SerializedName("thirdApplicantMobile")
    private String thirdApplicantMobile;

    /**
     * The second- and third-applicant fields stay null unless set, and Gson omits null fields by
     * default, so a request with a single holder carries no keys for them.
     */
    @Expose
    @SerializedName("secondApplicantEmail")
    private String secondApplicantEmail;

    @Expose
    @SerializedName("secondApplicantMobile")
    private String secondApplicantMobile;

    /**
     * occupationCode and occupationType are separate keys, and neither is derived from the other.
     */
    @Expose
    @SerializedName("occupationCode")
    private String occupationCode;

    /**
     * Nothing here ties holdingNature to whether the second- or third-applicant fields are filled;
     * keeping them in step is left to the caller.
     */
    @Expose
    @SerializedName("holdingNature")
    private String holdingNature;

    @Expose
    @SerializedName("thirdApplicantPanExempt")
    private String thirdApplicantPanExempt;

    @Expose
    @SerializedName("secondApplicantPanExempt")
    private String secondApplicantPanExempt;

    @Expose
    @SerializedName("thirdApplicantPanExemptCategory")
    private String thirdApplicantPanExemptCategory;

    @Expose
    @SerializedName("secondApplicantPanExemptCategory")
    private String secondApplicantPanExemptCategory;

    /**
     * Each person has separate first-name and last-name fields and no full-name field, so any
     * joining of the two is left to whoever reads the JSON.
     */
    @Expose
    @SerializedName("secondApplicantFirstName")
    private String secondApplicantFirstName;

    @Expose
    @SerializedName("secondApplicantLastName")
    private String secondApplicantLastName;

    @Expose
    @SerializedName("secondApplicantKycType")
    private String secondApplicantKycType;

    @Expose
    @SerializedName("thirdApplicantKycType")
    private String thirdApplicantKycType;

    @Expose
    @SerializedName("secondApplicantPan")
    private String secondApplicantPan;

    @Expose
    @SerializedName("thirdApplicantPan")
    private String thirdApplicantPan;

    @Expose
    @SerializedName("thirdApplicantFirstName")
    private String thirdApplicantFirstName;

    @Expose
    @SerializedName("thirdApplicantLastName")
    private String thirdApplicantLastName;

    @Expose
    @SerializedName("secondApplicantDob")
    private String secondApplicantDob;

    @Expose
    @SerializedName("thirdApplicantDob")
    private String thirdApplicantDob;

    /**
     * The guardian fields form their own set, mirroring the first applicant's name, birth date,
     * PAN, exemption and KYC type, plus guardianRelation. They are separate from the nominee's
     * nomineeGuardian1.
     */
    @Expose
    @SerializedName("guardianFirstName")
    private String guardianFirstName;

    @Expose
    @SerializedName("guardianLastName")
    private String guardianLastName;

    @Expose
    @SerializedName("guardianDob")
    private String guardianDob;

    @Expose
    @SerializedName("guardianPanExempt")
    private String guardianPanExempt;

    @Expose
    @SerializedName("guardianPan")
    private String guardianPan;

    @Expose
    @SerializedName("guardianPanExemptCategory")
    private String guardianPanExemptCategory;

    /**
     * applicantState and applicantStateText are two separate keys, and setting one leaves the
     * other as it was, so a caller changing the state should set both.
     */
    @Expose
    @SerializedName("applicantState")
    private String applicantState;

    @Expose
    @SerializedName("guardianKycType")
    private String guardianKycType;

    @Expose
    @SerializedName("guardianRelation")
    private String guardianRelation;

    @Expose
    @SerializedName("applicantStateText")
    private String applicantStateText;

    /**
     * The home address spans three line fields plus city, state and pin code, and nothing splits
     * or merges text across the three lines.
     */
    @Expose
    @SerializedName("applicantAddLine1")
    private String applicantAddLine1;

    @Expose
    @SerializedName("applicantAddLine2")
    private String applicantAddLine2;

    @Expose
    @SerializedName("applicantAddLine3")
    private String applicantAddLine3;

    @Expose
    @SerializedName("applicantCity")
    private String applicantCity;

    /**
     * A String, so the pin code is sent as a JSON string rather than a number and keeps any
     * leading zero.
     */
    @Expose
    @SerializedName("applicantPinCode")
    private String applicantPinCode;

    /**
     * Free text: this class defines no list of allowed communication modes.
     */
    @Expose
    @SerializedName("applicantCommunicationMode")
    private String applicantCommunicationMode;

    /**
     * A second address block, separate from the applicant address, with a country field that the
     * applicant address lacks. It is never filled from the applicant fields.
     */
    @Expose
    @SerializedName("nriAddLine1")
    private String nriAddLine1;

    @Expose
    @SerializedName("nriAddLine2")
    private String nriAddLine2;

    @Expose
    @SerializedName("nriAddLine3")
    private String nriAddLine3;

    @Expose
    @SerializedName("nriCity")
    private String nriCity;

    @Expose
    @SerializedName("nriPinCode")
    private String nriPinCode;

    @Expose
    @SerializedName("nriState")
    private String nriState;

    @Expose
    @SerializedName("nriCountry")
    private String nriCountry;

    /**
     * No default is supplied, so the field stays null, and is omitted from default Gson output,
     * until it is set.
     */
    @Expose
    @SerializedName("divPayMode")
    private String divPayMode;

    /**
     * A String rather than a number: nothing here parses it, checks its range or checks a total.
     * Values such as "100", "50.5" or an empty string all pass through unchanged.
     */
    @Expose
    @SerializedName("nomineePercent1")
    private String nomineePercent1;

    @Expose
    @SerializedName("nomineeDob1")
    private String nomineeDob1;

    @Expose
    @SerializedName("nomineeId1")
    private String nomineeId1;

    @Expose
    @SerializedName("nomineeGuardian1")
    private String nomineeGuardian1;

    /**
     * A String flag; the class does not require nomineeGuardian1 or nomineeDob1 to be set whatever
     * this holds.
     */
    @Expose
    @SerializedName("nomineeMinorFlag1")
    private String nomineeMinorFlag1;

    @Expose
    @SerializedName("nomineeRelation1")
    private String nomineeRelation1;

    @Expose
    @SerializedName("nomineeName1")
    private String nomineeName1;

    /**
     * Stored as given; nothing in the class reads clientType to decide which other fields apply.
     */
    @Expose
    @SerializedName("clientType")
    private String clientType;

    /**
     * The suffix 1 marks a single bank slot. Only accountType1, accountNo1, ifscCode1 and
     * defaultBankFlag1 exist, so this class cannot carry a second account.
     */
    @Expose
    @SerializedName("accountType1")
    private String accountType1;

    /**
     * Kept as a String, which preserves leading zeros and holds numbers with more digits than a
     * long can represent.
     */
    @Expose
    @SerializedName("accountNo1")
    private String accountNo1;

    @Expose
    @SerializedName("ifscCode1")
    private String ifscCode1;

    /**
     * A String rather than a boolean, so with a single bank slot its value is passed through as
     * given and never inferred.
     */
    @Expose
    @SerializedName("defaultBankFlag1")
    private String defaultBankFlag1;

    /**
     * placeOfBirth, countryOfBirth, sourceOfWealth, incomeSlab and occupationType are declared
     * together. Each is a free String checked against no code list here.
     */
    @Expose
    @SerializedName("placeOfBirth")
    private String placeOfBirth;

    @Expose
    @SerializedName("countryOfBirth")
    private String countryOfBirth;

    @Expose
    @SerializedName("sourceOfWealth")
    private String sourceOfWealth;

    @Expose
    @SerializedName("incomeSlab")
    private String incomeSlab;

    @Expose
    @SerializedName("occupationType")
    private String occupationType;

    /**
     * Independent of the nominee fields above: leaving it unset does not clear nomineeName1 and
     * the rest, and setting those does not fill it in.
     */
    @Expose
    @SerializedName("nomineeOpted")
    private String nomineeOpted;

    public String getNomineeOpted() {
        return nomineeOpted;
    }

    public void setNomineeOpted(String nomineeOpted) {
        this.nomineeOpted = nomineeOpted;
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

    public String getOccupationType() {
        return occupationType;
    }

    public void setOccupationType(String occupationType) {
        this.occupationType = occupationType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored text as is; nothing masks or hides it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the stored text; no URL parsing or format check is applied.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getApplicantFirstName() {
        return applicantFirstName;
    }

    public void setApplicantFirstName(String applicantFirstName) {
        this.applicantFirstName = applicantFirstName;
    }

    public String getApplicantLastName() {
        return applicantLastName;
    }

    public void setApplicantLastName(String applicantLastName) {
        this.applicantLastName = applicantLastName;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public String getApplicantGender() {
        return applicantGender;
    }

    public void setApplicantGender(String applicantGender) {
        this.applicantGender = applicantGender;
    }

    /**
     * Returns the date text exactly as it was set, so callers that need a date value must parse it
     * and handle null themselves.
     */
    public String getApplicantDob() {
        return applicantDob;
    }

    public void setApplicantDob(String applicantDob) {
        this.applicantDob = applicantDob;
    }

    public String getOccupationCode() {
        return occupationCode;
    }

    public void setOccupationCode(String occupationCode) {
        this.occupationCode = occupationCode;
    }

    public String getHoldingNature() {
        return holdingNature;
    }

    public void setHoldingNature(String holdingNature) {
        this.holdingNature = holdingNature;
    }

    public String getSecondApplicantFirstName() {
        return secondApplicantFirstName;
    }

    public void setSecondApplicantFirstName(String secondApplicantFirstName) {
        this.secondApplicantFirstName = secondApplicantFirstName;
    }

    public String getSecondApplicantLastName() {
        return secondApplicantLastName;
    }

    public void setSecondApplicantLastName(String secondApplicantLastName) {
        this.secondApplicantLastName = secondApplicantLastName;
    }

    public String getThirdApplicantFirstName() {
        return thirdApplicantFirstName;
    }

    public void setThirdApplicantFirstName(String thirdApplicantFirstName) {
        this.thirdApplicantFirstName = thirdApplicantFirstName;
    }

    public String getThirdApplicantLastName() {
        return thirdApplicantLastName;
    }

    public void setThirdApplicantLastName(String thirdApplicantLastName) {
        this.thirdApplicantLastName = thirdApplicantLastName;
    }

    public String getSecondApplicantDob() {
        return secondApplicantDob;
    }

    public void setSecondApplicantDob(String secondApplicantDob) {
        this.secondApplicantDob = secondApplicantDob;
    }

    public String getThirdApplicantDob() {
        return thirdApplicantDob;
    }

    public void setThirdApplicantDob(String thirdApplicantDob) {
        this.thirdApplicantDob = thirdApplicantDob;
    }

    public String getGuardianFirstName() {
        return guardianFirstName;
    }

    public void setGuardianFirstName(String guardianFirstName) {
        this.guardianFirstName = guardianFirstName;
    }

    public String getGuardianLastName() {
        return guardianLastName;
    }

    public void setGuardianLastName(String guardianLastName) {
        this.guardianLastName = guardianLastName;
    }

    public String getGuardianDob() {
        return guardianDob;
    }

    public void setGuardianDob(String guardianDob) {
        this.guardianDob = guardianDob;
    }

    public String getApplicantPanExempt() {
        return applicantPanExempt;
    }

    public void setApplicantPanExempt(String applicantPanExempt) {
        this.applicantPanExempt = applicantPanExempt;
    }

    public String getSecondApplicantPanExempt() {
        return secondApplicantPanExempt;
    }

    public void setSecondApplicantPanExempt(String secondApplicantPanExempt) {
        this.secondApplicantPanExempt = secondApplicantPanExempt;
    }

    public String getThirdApplicantPanExempt() {
        return thirdApplicantPanExempt;
    }

    public void setThirdApplicantPanExempt(String thirdApplicantPanExempt) {
        this.thirdApplicantPanExempt = thirdApplicantPanExempt;
    }

    public String getGuardianPanExempt() {
        return guardianPanExempt;
    }

    public void setGuardianPanExempt(String guardianPanExempt) {
        this.guardianPanExempt = guardianPanExempt;
    }

    public String getApplicantPan() {
        return applicantPan;
    }

    public void setApplicantPan(String applicantPan) {
        this.applicantPan = applicantPan;
    }

    public String getSecondApplicantPan() {
        return secondApplicantPan;
    }

    public void setSecondApplicantPan(String secondApplicantPan) {
        this.secondApplicantPan = secondApplicantPan;
    }

    public String getThirdApplicantPan() {
        return thirdApplicantPan;
    }

    public void setThirdApplicantPan(String thirdApplicantPan) {
        this.thirdApplicantPan = thirdApplicantPan;
    }

    public String getGuardianPan() {
        return guardianPan;
    }

    public void setGuardianPan(String guardianPan) {
        this.guardianPan = guardianPan;
    }

    public String getApplicantPanExemptCategory() {
        return applicantPanExemptCategory;
    }

    public void setApplicantPanExemptCategory(String applicantPanExemptCategory) {
        this.applicantPanExemptCategory = applicantPanExemptCategory;
    }

    public String getSecondApplicantPanExemptCategory() {
        return secondApplicantPanExemptCategory;
    }

    public void setSecondApplicantPanExemptCategory(String secondApplicantPanExemptCategory) {
        this.secondApplicantPanExemptCategory = secondApplicantPanExemptCategory;
    }

    public String getThirdApplicantPanExemptCategory() {
        return thirdApplicantPanExemptCategory;
    }

    public void setThirdApplicantPanExemptCategory(String thirdApplicantPanExemptCategory) {
        this.thirdApplicantPanExemptCategory = thirdApplicantPanExemptCategory;
    }

    public String getGuardianPanExemptCategory() {
        return guardianPanExemptCategory;
    }

    public void setGuardianPanExemptCategory(String guardianPanExemptCategory) {
        this.guardianPanExemptCategory = guardianPanExemptCategory;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getAccountType1() {
        return accountType1;
    }

    public void setAccountType1(String accountType1) {
        this.accountType1 = accountType1;
    }

    public String getAccountNo1() {
        return accountNo1;
    }

    public void setAccountNo1(String accountNo1) {
        this.accountNo1 = accountNo1;
    }

    public String getIfscCode1() {
        return ifscCode1;
    }

    public void setIfscCode1(String ifscCode1) {
        this.ifscCode1 = ifscCode1;
    }

    public String getDefaultBankFlag1() {
        return defaultBankFlag1;
    }

    public void setDefaultBankFlag1(String defaultBankFlag1) {
        this.defaultBankFlag1 = defaultBankFlag1;
    }

    public String getDivPayMode() {
        return divPayMode;
    }

    public void setDivPayMode(String divPayMode) {
        this.divPayMode = divPayMode;
    }

    public String getApplicantAddLine1() {
        return applicantAddLine1;
    }

    public void setApplicantAddLine1(String applicantAddLine1) {
        this.applicantAddLine1 = applicantAddLine1;
    }

    public String getApplicantAddLine2() {
        return applicantAddLine2;
    }

    public void setApplicantAddLine2(String applicantAddLine2) {
        this.applicantAddLine2 = applicantAddLine2;
    }

    public String getApplicantAddLine3() {
        return applicantAddLine3;
    }

    public void setApplicantAddLine3(String applicantAddLine3) {
        this.applicantAddLine3 = applicantAddLine3;
    }

    public String getApplicantCity() {
        return applicantCity;
    }

    public void setApplicantCity(String applicantCity) {
        this.applicantCity = applicantCity;
    }

    /**
     * Reads only applicantState; applicantStateText is never consulted or updated alongside it.
     */
    public String getApplicantState() {
        return applicantState;
    }

    public void setApplicantState(String applicantState) {
        this.applicantState = applicantState;
    }

    public String getApplicantStateText() {
        return applicantStateText;
    }

    public void setApplicantStateText(String applicantStateText) {
        this.applicantStateText = applicantStateText;
    }

    public String getApplicantPinCode() {
        return applicantPinCode;
    }

    public void setApplicantPinCode(String applicantPinCode) {
        this.applicantPinCode = applicantPinCode;
    }

    public String getApplicantEmail() {
        return applicantEmail;
    }

    public void setApplicantEmail(String applicantEmail) {
        this.applicantEmail = applicantEmail;
    }

    public String getApplicantCommunicationMode() {
        return applicantCommunicationMode;
    }

    public void setApplicantCommunicationMode(String applicantCommunicationMode) {
        this.applicantCommunicationMode = applicantCommunicationMode;
    }

    public String getNriAddLine1() {
        return nriAddLine1;
    }

    public void setNriAddLine1(String nriAddLine1) {
        this.nriAddLine1 = nriAddLine1;
    }

    public String getNriAddLine2() {
        return nriAddLine2;
    }

    public void setNriAddLine2(String nriAddLine2) {
        this.nriAddLine2 = nriAddLine2;
    }

    public String getNriAddLine3() {
        return nriAddLine3;
    }

    public void setNriAddLine3(String nriAddLine3) {
        this.nriAddLine3 = nriAddLine3;
    }

    public String getNriCity() {
        return nriCity;
    }

    public void setNriCity(String nriCity) {
        this.nriCity = nriCity;
    }

    public String getNriPinCode() {
        return nriPinCode;
    }

    public void setNriPinCode(String nriPinCode) {
        this.nriPinCode = nriPinCode;
    }

    public String getNriState() {
        return nriState;
    }

    public void setNriState(String nriState) {
        this.nriState = nriState;
    }

    public String getNriCountry() {
        return nriCountry;
    }

    public void setNriCountry(String nriCountry) {
        this.nriCountry = nriCountry;
    }

    public String getApplicantMobile() {
        return applicantMobile;
    }

    public void setApplicantMobile(String applicantMobile) {
        this.applicantMobile = applicantMobile;
    }

    /**
     * Returns whatever text was set, and null when the field was never filled or was cleared.
     */
    public String getApplicantKycType() {
        return applicantKycType;
    }

    public void setApplicantKycType(String applicantKycType) {
        this.applicantKycType = applicantKycType;
    }

    public String getSecondApplicantKycType() {
        return secondApplicantKycType;
    }

    public void setSecondApplicantKycType(String secondApplicantKycType) {
        this.secondApplicantKycType = secondApplicantKycType;
    }

    public String getThirdApplicantKycType() {
        return thirdApplicantKycType;
    }

    public void setThirdApplicantKycType(String thirdApplicantKycType) {
        this.thirdApplicantKycType = thirdApplicantKycType;
    }

    public String getGuardianKycType() {
        return guardianKycType;
    }

    public void setGuardianKycType(String guardianKycType) {
        this.guardianKycType = guardianKycType;
    }

    public String getSecondApplicantEmail() {
        return secondApplicantEmail;
    }

    public void setSecondApplicantEmail(String secondApplicantEmail) {
        this.secondApplicantEmail = secondApplicantEmail;
    }

    public String getSecondApplicantMobile() {
        return secondApplicantMobile;
    }

    public void setSecondApplicantMobile(String secondApplicantMobile) {
        this.secondApplicantMobile = secondApplicantMobile;
    }

    /**
     * The accessor names follow the field's spelling, so callers use getThirdApplicatEmail and
     * setThirdApplicatEmail.
     */
    public String getThirdApplicatEmail() {
        return thirdApplicatEmail;
    }

    public void setThirdApplicatEmail(String thirdApplicatEmail) {
        this.thirdApplicatEmail = thirdApplicatEmail;
    }

    public String getThirdApplicantMobile() {
        return thirdApplicantMobile;
    }

    public void setThirdApplicantMobile(String thirdApplicantMobile) {
        this.thirdApplicantMobile = thirdApplicantMobile;
    }

    public String getGuardianRelation() {
        return guardianRelation;
    }

    public void setGuardianRelation(String guardianRelation) {
        this.guardianRelation = guardianRelation;
    }

    public String getNomineeName1() {
        return nomineeName1;
    }

    public void setNomineeName1(String nomineeName1) {
        this.nomineeName1 = nomineeName1;
    }

    public String getNomineeRelation1() {
        return nomineeRelation1;
    }

    public void setNomineeRelation1(String nomineeRelation1) {
        this.nomineeRelation1 = nomineeRelation1;
    }

    /**
     * Returns the text as stored, so a caller that needs a number must parse it and handle a null
     * or non-numeric value itself.
     */
    public String getNomineePercent1() {
        return nomineePercent1;
    }

    public void setNomineePercent1(String nomineePercent1) {
        this.nomineePercent1 = nomineePercent1;
    }

    public String getNomineeMinorFlag1() {
        return nomineeMinorFlag1;
    }

    public void setNomineeMinorFlag1(String nomineeMinorFlag1) {
        this.nomineeMinorFlag1 = nomineeMinorFlag1;
    }

    public String getNomineeDob1() {
        return nomineeDob1;
    }

    public void setNomineeDob1(String nomineeDob1) {
        this.nomineeDob1 = nomineeDob1;
    }

    public String getNomineeGuardian1() {
        return nomineeGuardian1;
    }

    public void setNomineeGuardian1(String nomineeGuardian1) {
        this.nomineeGuardian1 = nomineeGuardian1;
    }

    public String getNomineeId1() {
        return nomineeId1;
    }

    /**
     * The nominee accessors follow a different order from the field declarations, which affects
     * neither behaviour nor the JSON keys.
     */
    public void setNomineeId1(String nomineeId1) {
        this.nomineeId1 = nomineeId1;
    }
}
