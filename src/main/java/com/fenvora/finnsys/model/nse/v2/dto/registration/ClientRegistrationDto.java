/*
 * Holds one client registration record as flat strings that Gson maps to and from JSON, each field
 * bound by @SerializedName to a snake_case key. The fields cover a primary holder, optional second
 * and third holders, a guardian, one bank account, Indian and foreign addresses, contact
 * declarations and a single nominee. Some fields start with preset values, so a record made with
 * new and only partly filled still sends them. Every getter and setter only reads or replaces its
 * field, so all format and consistency rules are left to callers.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Only the implicit no-argument constructor exists, and Gson uses it when reading JSON, so the
 * field presets are applied first and then kept for any key the JSON does not contain.
 */
public class ClientRegistrationDto {

    /**
     * There is no preset and no check, so an unset code stays null, and Gson's default settings
     * leave null fields out of the output unless serializeNulls is enabled.
     */
    @SerializedName("client_code")
    @Expose
    private String clientCode;

    /**
     * First and last names go out as separate keys; nothing in this class joins, trims or
     * upper-cases them.
     */
    @SerializedName("primary_holder_first_name")
    @Expose
    private String primaryHolderFirstName;

    @SerializedName("primary_holder_last_name")
    @Expose
    private String primaryHolderLastName;

    @SerializedName("tax_status")
    @Expose
    private String taxStatus;

    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * The date is held as a raw string in whatever format the caller gives; this class never
     * parses or validates it, so a malformed date passes through unchanged.
     */
    @SerializedName("primary_holder_dob_incorporation")
    @Expose
    private String primaryHolderDobIncorporation;

    @SerializedName("occupation_code")
    @Expose
    private String occupationCode;

    @SerializedName("holding_nature")
    @Expose
    private String holdingNature;

    /**
     * The second and third holder fields are independent of holdingNature and of each other, so
     * any mix of filled and null values can be sent without complaint here.
     */
    @SerializedName("second_holder_first_name")
    @Expose
    private String secondHolderFirstName;

    @SerializedName("second_holder_last_name")
    @Expose
    private String secondHolderLastName;

    @SerializedName("third_holder_first_name")
    @Expose
    private String thirdHolderFirstName;

    @SerializedName("third_holder_last_name")
    @Expose
    private String thirdHolderLastName;

    @SerializedName("second_holder_dob")
    @Expose
    private String secondHolderDob;

    @SerializedName("third_holder_dob")
    @Expose
    private String thirdHolderDob;

    /**
     * Guardian names and date of birth have no presets and are omitted from default Gson output
     * while null.
     */
    @SerializedName("guardian_first_name")
    @Expose
    private String guardianFirstName;

    @SerializedName("guardian_last_name")
    @Expose
    private String guardianLastName;

    @SerializedName("guardian_dob")
    @Expose
    private String guardianDob;

    /**
     * Each of the four PAN-exempt flags starts as "N", so all four keys appear in serialized
     * output even for a second holder, third holder or guardian that is never filled in.
     */
    @SerializedName("primary_holder_pan_exempt")
    @Expose
    private String primaryHolderPanExempt = "N";

    @SerializedName("second_holder_pan_exempt")
    @Expose
    private String secondHolderPanExempt = "N";

    @SerializedName("third_holder_pan_exempt")
    @Expose
    private String thirdHolderPanExempt = "N";

    @SerializedName("guardian_pan_exempt")
    @Expose
    private String guardianPanExempt = "N";

    /**
     * Nothing here checks that a PAN is present when its exempt flag stays "N", or absent when the
     * flag is changed.
     */
    @SerializedName("primary_holder_pan")
    @Expose
    private String primaryHolderPan;

    @SerializedName("second_holder_pan")
    @Expose
    private String secondHolderPan;

    @SerializedName("third_holder_pan")
    @Expose
    private String thirdHolderPan;

    @SerializedName("guardian_pan")
    @Expose
    private String guardianPan;

    /**
     * The client type starts as "P" and is sent with that value unless a caller replaces it.
     */
    @SerializedName("client_type")
    @Expose
    private String clientType = "P";

    /**
     * The bank fields carry the suffix 1 to match the _1 JSON keys, and this class has only that
     * one account slot.
     */
    @SerializedName("account_type_1")
    @Expose
    private String accountType1;

    @SerializedName("account_no_1")
    @Expose
    private String accountNo1;

    @SerializedName("ifsc_code_1")
    @Expose
    private String ifscCode1;

    /**
     * The default-bank flag starts as "Y", which suits the single account slot above.
     */
    @SerializedName("default_bank_flag_1")
    @Expose
    private String defaultBankFlag1 = "Y";

    /**
     * The preset is the two-character string "02". Because it is held as a String, the leading
     * zero is sent as written instead of becoming the number 2.
     */
    @SerializedName("div_pay_mode")
    @Expose
    private String divPayMode = "02";

    /**
     * The two address lines are kept separate; no length limit or wrapping is applied here.
     */
    @SerializedName("address_1")
    @Expose
    private String address1;

    @SerializedName("address_2")
    @Expose
    private String address2;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * Held as a String, so a pincode with a leading zero keeps it and non-digit input is not
     * rejected.
     */
    @SerializedName("pincode")
    @Expose
    private String pincode;

    /**
     * The preset is upper-case "INDIA", while foreignAddressCountry has no preset, so only the
     * domestic country key is sent by default.
     */
    @SerializedName("country")
    @Expose
    private String country = "INDIA";

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * The communication mode starts as "M" and is included in output unless replaced.
     */
    @SerializedName("communication_mode")
    @Expose
    private String communicationMode = "M";

    /**
     * The foreign address fields sit beside the domestic ones with no rule between them, so both
     * sets can be filled at once and country still reads "INDIA" unless changed.
     */
    @SerializedName("foreign_address_1")
    @Expose
    private String foreignAddress1;

    @SerializedName("foreign_address_2")
    @Expose
    private String foreignAddress2;

    @SerializedName("foreign_address_city")
    @Expose
    private String foreignAddressCity;

    @SerializedName("foreign_address_pincode")
    @Expose
    private String foreignAddressPincode;

    @SerializedName("foreign_address_state")
    @Expose
    private String foreignAddressState;

    @SerializedName("foreign_address_country")
    @Expose
    private String foreignAddressCountry;

    /**
     * The Java name differs from its JSON key: mobileNo is written and read as indian_mobile_no.
     * Search payloads by that key when tracing this value.
     */
    @SerializedName("indian_mobile_no")
    @Expose
    private String mobileNo;

    /**
     * Only the primary holder's KYC type has a preset, "K"; the second holder, third holder and
     * guardian types stay null and are left out of default output until set.
     */
    @SerializedName("primary_holder_kyc_type")
    @Expose
    private String primaryHolderKycType = "K";

    @SerializedName("second_holder_kyc_type")
    @Expose
    private String secondHolderKycType;

    @SerializedName("third_holder_kyc_type")
    @Expose
    private String thirdHolderKycType;

    @SerializedName("guardian_kyc_type")
    @Expose
    private String guardianKycType;

    /**
     * The paperless flag starts as "Z" and is always sent unless a caller overwrites it, or sets
     * it to null so that it is dropped.
     */
    @SerializedName("paperless_flag")
    @Expose
    private String paperlessFlag = "Z";

    /**
     * The mobile and email declaration flags for the primary holder both start as "SE", unlike the
     * second and third holder declaration fields below, which have no preset.
     */
    @SerializedName("mobile_declaration_flag")
    @Expose
    private String mobileDeclarationFlag = "SE";

    @SerializedName("email_declaration_flag")
    @Expose
    private String emailDeclarationFlag = "SE";

    /**
     * The second holder's email, mobile and their declarations are all optional strings with no
     * link to whether second holder names are set.
     */
    @SerializedName("second_holder_email")
    @Expose
    private String secondHolderEmail;

    @SerializedName("second_holder_email_declaration")
    @Expose
    private String secondHolderEmailDeclaration;

    @SerializedName("second_holder_mobile")
    @Expose
    private String secondHolderMobile;

    @SerializedName("second_holder_mobile_declaration")
    @Expose
    private String secondHolderMobileDeclaration;

    @SerializedName("third_holder_email")
    @Expose
    private String thirdHolderEmail;

    @SerializedName("third_holder_email_declaration")
    @Expose
    private String thirdHolderEmailDeclaration;

    @SerializedName("third_holder_mobile")
    @Expose
    private String thirdHolderMobile;

    @SerializedName("third_holder_mobile_declaration")
    @Expose
    private String thirdHolderMobileDeclaration;

    /**
     * The guardian relation is independent of the guardian name fields; nothing requires them to
     * be filled together.
     */
    @SerializedName("guardian_relation")
    @Expose
    private String guardianRelation;

    /**
     * Neither nomination option nor authentication has a preset, and nothing ties them to whether
     * the nominee fields are filled.
     */
    @SerializedName("nomination_opt")
    @Expose
    private String nominationOpt;

    @SerializedName("nomination_authentication")
    @Expose
    private String nominationAuthentication;

    @SerializedName("nominee_1_name")
    @Expose
    private String nominee1Name;

    @SerializedName("nominee_1_relationship")
    @Expose
    private String nominee1Relationship;

    /**
     * The Java name differs from its key: nominee1Percent maps to nominee_1_applicable. It is a
     * String, so "100" is sent as the JSON string "100", not a number, and no range check applies.
     */
    @SerializedName("nominee_1_applicable")
    @Expose
    private String nominee1Percent;

    /**
     * The minor flag is a free string; nothing here looks at it against the nominee's identity or
     * the guardian fields.
     */
    @SerializedName("nominee_1_minor_flag")
    @Expose
    private String nominee1MinorFlag;

    @SerializedName("nominee_1_identity_type")
    @Expose
    private String nominee1IdentityType;

    /**
     * The identity number is stored as given, with no check against nominee1IdentityType.
     */
    @SerializedName("nominee_1_identity_number")
    @Expose
    private String nominee1IdentityNumber;

    @SerializedName("nominee_1_email")
    @Expose
    private String nominee1Email;

    @SerializedName("nominee_1_mobile")
    @Expose
    private String nominee1Mobile;

    @SerializedName("nominee_1_address1")
    @Expose
    private String nominee1Address1;

    @SerializedName("nominee_1_address2")
    @Expose
    private String nominee1Address2;

    @SerializedName("nominee_1_city")
    @Expose
    private String nominee1City;

    /**
     * The nominee pin is a String, so leading zeros survive and no length check is made.
     */
    @SerializedName("nominee_1_pin")
    @Expose
    private String nominee1Pin;

    @SerializedName("nominee_1_country")
    @Expose
    private String nominee1Country;

    /**
     * This key has no _1 index, unlike the other nominee keys, so it is not tied to a particular
     * nominee slot.
     */
    @SerializedName("nominee_soa")
    @Expose
    private String nomineeSoa;

    /**
     * The accessors that follow are plain reads and writes: none validates, trims or converts, and
     * each setter accepts null.
     */
    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getPrimaryHolderFirstName() {
        return primaryHolderFirstName;
    }

    public void setPrimaryHolderFirstName(String primaryHolderFirstName) {
        this.primaryHolderFirstName = primaryHolderFirstName;
    }

    public String getPrimaryHolderLastName() {
        return primaryHolderLastName;
    }

    public void setPrimaryHolderLastName(String primaryHolderLastName) {
        this.primaryHolderLastName = primaryHolderLastName;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPrimaryHolderDobIncorporation() {
        return primaryHolderDobIncorporation;
    }

    public void setPrimaryHolderDobIncorporation(String primaryHolderDobIncorporation) {
        this.primaryHolderDobIncorporation = primaryHolderDobIncorporation;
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

    public String getSecondHolderFirstName() {
        return secondHolderFirstName;
    }

    public void setSecondHolderFirstName(String secondHolderFirstName) {
        this.secondHolderFirstName = secondHolderFirstName;
    }

    public String getSecondHolderLastName() {
        return secondHolderLastName;
    }

    public void setSecondHolderLastName(String secondHolderLastName) {
        this.secondHolderLastName = secondHolderLastName;
    }

    public String getThirdHolderFirstName() {
        return thirdHolderFirstName;
    }

    public void setThirdHolderFirstName(String thirdHolderFirstName) {
        this.thirdHolderFirstName = thirdHolderFirstName;
    }

    public String getThirdHolderLastName() {
        return thirdHolderLastName;
    }

    public void setThirdHolderLastName(String thirdHolderLastName) {
        this.thirdHolderLastName = thirdHolderLastName;
    }

    public String getSecondHolderDob() {
        return secondHolderDob;
    }

    public void setSecondHolderDob(String secondHolderDob) {
        this.secondHolderDob = secondHolderDob;
    }

    public String getThirdHolderDob() {
        return thirdHolderDob;
    }

    public void setThirdHolderDob(String thirdHolderDob) {
        this.thirdHolderDob = thirdHolderDob;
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

    /**
     * Returns "N" until a setter call replaces it, even for a record whose other primary holder
     * fields are empty.
     */
    public String getPrimaryHolderPanExempt() {
        return primaryHolderPanExempt;
    }

    /**
     * Passing null removes this key from default Gson output instead of sending "N", because the
     * preset is overwritten.
     */
    public void setPrimaryHolderPanExempt(String primaryHolderPanExempt) {
        this.primaryHolderPanExempt = primaryHolderPanExempt;
    }

    public String getSecondHolderPanExempt() {
        return secondHolderPanExempt;
    }

    public void setSecondHolderPanExempt(String secondHolderPanExempt) {
        this.secondHolderPanExempt = secondHolderPanExempt;
    }

    public String getThirdHolderPanExempt() {
        return thirdHolderPanExempt;
    }

    public void setThirdHolderPanExempt(String thirdHolderPanExempt) {
        this.thirdHolderPanExempt = thirdHolderPanExempt;
    }

    public String getGuardianPanExempt() {
        return guardianPanExempt;
    }

    public void setGuardianPanExempt(String guardianPanExempt) {
        this.guardianPanExempt = guardianPanExempt;
    }

    public String getPrimaryHolderPan() {
        return primaryHolderPan;
    }

    public void setPrimaryHolderPan(String primaryHolderPan) {
        this.primaryHolderPan = primaryHolderPan;
    }

    public String getSecondHolderPan() {
        return secondHolderPan;
    }

    public void setSecondHolderPan(String secondHolderPan) {
        this.secondHolderPan = secondHolderPan;
    }

    public String getThirdHolderPan() {
        return thirdHolderPan;
    }

    public void setThirdHolderPan(String thirdHolderPan) {
        this.thirdHolderPan = thirdHolderPan;
    }

    public String getGuardianPan() {
        return guardianPan;
    }

    public void setGuardianPan(String guardianPan) {
        this.guardianPan = guardianPan;
    }

    public String getClientType() {
        return clientType;
    }

    /**
     * Replacing the preset "P" with null drops client_type from default output rather than sending
     * a blank value.
     */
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

    /**
     * Pass a two-character string such as "02" to keep the leading zero, since no padding is
     * applied here.
     */
    public void setDivPayMode(String divPayMode) {
        this.divPayMode = divPayMode;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The preset "INDIA" is replaced as given, so case and spelling are the caller's to keep
     * consistent.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCommunicationMode() {
        return communicationMode;
    }

    public void setCommunicationMode(String communicationMode) {
        this.communicationMode = communicationMode;
    }

    public String getForeignAddress1() {
        return foreignAddress1;
    }

    public void setForeignAddress1(String foreignAddress1) {
        this.foreignAddress1 = foreignAddress1;
    }

    public String getForeignAddress2() {
        return foreignAddress2;
    }

    public void setForeignAddress2(String foreignAddress2) {
        this.foreignAddress2 = foreignAddress2;
    }

    public String getForeignAddressCity() {
        return foreignAddressCity;
    }

    public void setForeignAddressCity(String foreignAddressCity) {
        this.foreignAddressCity = foreignAddressCity;
    }

    public String getForeignAddressPincode() {
        return foreignAddressPincode;
    }

    public void setForeignAddressPincode(String foreignAddressPincode) {
        this.foreignAddressPincode = foreignAddressPincode;
    }

    public String getForeignAddressState() {
        return foreignAddressState;
    }

    public void setForeignAddressState(String foreignAddressState) {
        this.foreignAddressState = foreignAddressState;
    }

    public String getForeignAddressCountry() {
        return foreignAddressCountry;
    }

    public void setForeignAddressCountry(String foreignAddressCountry) {
        this.foreignAddressCountry = foreignAddressCountry;
    }

    /**
     * This value is read and written under the JSON key indian_mobile_no, not mobile_no.
     */
    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPrimaryHolderKycType() {
        return primaryHolderKycType;
    }

    /**
     * Setting null here removes the "K" preset, and with it the key, from default output.
     */
    public void setPrimaryHolderKycType(String primaryHolderKycType) {
        this.primaryHolderKycType = primaryHolderKycType;
    }

    public String getSecondHolderKycType() {
        return secondHolderKycType;
    }

    public void setSecondHolderKycType(String secondHolderKycType) {
        this.secondHolderKycType = secondHolderKycType;
    }

    public String getThirdHolderKycType() {
        return thirdHolderKycType;
    }

    public void setThirdHolderKycType(String thirdHolderKycType) {
        this.thirdHolderKycType = thirdHolderKycType;
    }

    public String getGuardianKycType() {
        return guardianKycType;
    }

    public void setGuardianKycType(String guardianKycType) {
        this.guardianKycType = guardianKycType;
    }

    public String getPaperlessFlag() {
        return paperlessFlag;
    }

    /**
     * Overwrites the "Z" preset; a null argument leaves paperless_flag out of default output.
     */
    public void setPaperlessFlag(String paperlessFlag) {
        this.paperlessFlag = paperlessFlag;
    }

    public String getMobileDeclarationFlag() {
        return mobileDeclarationFlag;
    }

    /**
     * Overwrites the "SE" preset for the primary holder only; the second and third holder
     * declarations have their own setters.
     */
    public void setMobileDeclarationFlag(String mobileDeclarationFlag) {
        this.mobileDeclarationFlag = mobileDeclarationFlag;
    }

    public String getEmailDeclarationFlag() {
        return emailDeclarationFlag;
    }

    public void setEmailDeclarationFlag(String emailDeclarationFlag) {
        this.emailDeclarationFlag = emailDeclarationFlag;
    }

    public String getSecondHolderEmail() {
        return secondHolderEmail;
    }

    public void setSecondHolderEmail(String secondHolderEmail) {
        this.secondHolderEmail = secondHolderEmail;
    }

    public String getSecondHolderEmailDeclaration() {
        return secondHolderEmailDeclaration;
    }

    public void setSecondHolderEmailDeclaration(String secondHolderEmailDeclaration) {
        this.secondHolderEmailDeclaration = secondHolderEmailDeclaration;
    }

    public String getSecondHolderMobile() {
        return secondHolderMobile;
    }

    public void setSecondHolderMobile(String secondHolderMobile) {
        this.secondHolderMobile = secondHolderMobile;
    }

    public String getSecondHolderMobileDeclaration() {
        return secondHolderMobileDeclaration;
    }

    public void setSecondHolderMobileDeclaration(String secondHolderMobileDeclaration) {
        this.secondHolderMobileDeclaration = secondHolderMobileDeclaration;
    }

    public String getThirdHolderEmail() {
        return thirdHolderEmail;
    }

    public void setThirdHolderEmail(String thirdHolderEmail) {
        this.thirdHolderEmail = thirdHolderEmail;
    }

    public String getThirdHolderEmailDeclaration() {
        return thirdHolderEmailDeclaration;
    }

    public void setThirdHolderEmailDeclaration(String thirdHolderEmailDeclaration) {
        this.thirdHolderEmailDeclaration = thirdHolderEmailDeclaration;
    }

    public String getThirdHolderMobile() {
        return thirdHolderMobile;
    }

    public void setThirdHolderMobile(String thirdHolderMobile) {
        this.thirdHolderMobile = thirdHolderMobile;
    }

    public String getThirdHolderMobileDeclaration() {
        return thirdHolderMobileDeclaration;
    }

    public void setThirdHolderMobileDeclaration(String thirdHolderMobileDeclaration) {
        this.thirdHolderMobileDeclaration = thirdHolderMobileDeclaration;
    }

    public String getGuardianRelation() {
        return guardianRelation;
    }

    public void setGuardianRelation(String guardianRelation) {
        this.guardianRelation = guardianRelation;
    }

    public String getNominationOpt() {
        return nominationOpt;
    }

    public void setNominationOpt(String nominationOpt) {
        this.nominationOpt = nominationOpt;
    }

    public String getNominationAuthentication() {
        return nominationAuthentication;
    }

    public void setNominationAuthentication(String nominationAuthentication) {
        this.nominationAuthentication = nominationAuthentication;
    }

    public String getNominee1Name() {
        return nominee1Name;
    }

    public void setNominee1Name(String nominee1Name) {
        this.nominee1Name = nominee1Name;
    }

    public String getNominee1Relationship() {
        return nominee1Relationship;
    }

    public void setNominee1Relationship(String nominee1Relationship) {
        this.nominee1Relationship = nominee1Relationship;
    }

    /**
     * The value goes out under nominee_1_applicable, and as a String no numeric conversion is
     * done.
     */
    public String getNominee1Percent() {
        return nominee1Percent;
    }

    public void setNominee1Percent(String nominee1Percent) {
        this.nominee1Percent = nominee1Percent;
    }

    public String getNominee1MinorFlag() {
        return nominee1MinorFlag;
    }

    public void setNominee1MinorFlag(String nominee1MinorFlag) {
        this.nominee1MinorFlag = nominee1MinorFlag;
    }

    public String getNominee1IdentityType() {
        return nominee1IdentityType;
    }

    public void setNominee1IdentityType(String nominee1IdentityType) {
        this.nominee1IdentityType = nominee1IdentityType;
    }

    public String getNominee1IdentityNumber() {
        return nominee1IdentityNumber;
    }

    public void setNominee1IdentityNumber(String nominee1IdentityNumber) {
        this.nominee1IdentityNumber = nominee1IdentityNumber;
    }

    public String getNominee1Email() {
        return nominee1Email;
    }

    public void setNominee1Email(String nominee1Email) {
        this.nominee1Email = nominee1Email;
    }

    public String getNominee1Mobile() {
        return nominee1Mobile;
    }

    public void setNominee1Mobile(String nominee1Mobile) {
        this.nominee1Mobile = nominee1Mobile;
    }

    public String getNominee1Address1() {
        return nominee1Address1;
    }

    public void setNominee1Address1(String nominee1Address1) {
        this.nominee1Address1 = nominee1Address1;
    }

    public String getNominee1Address2() {
        return nominee1Address2;
    }

    public void setNominee1Address2(String nominee1Address2) {
        this.nominee1Address2 = nominee1Address2;
    }

    public String getNominee1City() {
        return nominee1City;
    }

    public void setNominee1City(String nominee1City) {
        this.nominee1City = nominee1City;
    }

    public String getNominee1Pin() {
        return nominee1Pin;
    }

    public void setNominee1Pin(String nominee1Pin) {
        this.nominee1Pin = nominee1Pin;
    }

    public String getNominee1Country() {
        return nominee1Country;
    }

    public void setNominee1Country(String nominee1Country) {
        this.nominee1Country = nominee1Country;
    }

    public String getNomineeSoa() {
        return nomineeSoa;
    }

    /**
     * Sets the nominee_soa value, which is not tied to a numbered nominee slot.
     */
    public void setNomineeSoa(String nomineeSoa) {
        this.nomineeSoa = nomineeSoa;
    }
}
