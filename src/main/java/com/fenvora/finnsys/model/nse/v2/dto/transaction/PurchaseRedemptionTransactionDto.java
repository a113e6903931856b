/*
 * Describes one purchase or redemption order that Gson maps to snake_case JSON keys, with every
 * value, including amounts and units, held as a String. Five fields start with preset values, so a
 * freshly built instance already carries buy_sell_type FRESH, demat_physical P, kyc_flag Y,
 * min_redemption_flag N and dpc_flag Y until a setter replaces them. All other fields stay null
 * until set. Instances are gathered into PurchaseRedemptionTransactionDetailsDto before being
 * sent.
 */
package com.fenvora.finnsys.model.nse.v2.dto.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseRedemptionTransactionDto {

    @SerializedName("scheme_code")
    @Expose
    private String schemeCode;

    /**
     * Nothing in this class links this value to orderAmount, allUnits or redemptionUnits, so any
     * combination of them can be built and sent without complaint.
     */
    @SerializedName("trxn_type")
    @Expose
    private String transactionType;

    /**
     * Field initializers run in the implicit no-arg constructor, which Gson also uses when reading
     * JSON. A response that lacks this key therefore still yields FRESH, while setting null drops
     * the key from output under Gson's default of skipping nulls.
     */
    @SerializedName("buy_sell_type")
    @Expose
    private String buySellType = "FRESH";

    @SerializedName("client_code")
    @Expose
    private String clientCode;

    /**
     * Preset to P, so callers sending another holding mode must override it explicitly.
     */
    @SerializedName("demat_physical")
    @Expose
    private String dematPhysical = "P";

    /**
     * Kept as text, so no parsing, rounding or scale check happens here, and a value such as
     * "5000.00" is sent exactly as given.
     */
    @SerializedName("order_amount")
    @Expose
    private String orderAmount;

    @SerializedName("remarks")
    @Expose
    private String remarks;

    @SerializedName("folio_no")
    @Expose
    private String folioNo;

    /**
     * Preset to Y like dpcFlag, so an order for a client without that flag goes out as Y unless
     * the setter is called.
     */
    @SerializedName("kyc_flag")
    @Expose
    private String kycFlag = "Y";

    @SerializedName("sub_broker_code")
    @Expose
    private String subBrokerCode;

    @SerializedName("euin_number")
    @Expose
    private String euinNumber;

    @SerializedName("euin_declaration")
    @Expose
    private String euinDeclaration;

    /**
     * Preset to N, which is the only preset among the redemption-related fields, since allUnits
     * and redemptionUnits start null.
     */
    @SerializedName("min_redemption_flag")
    @Expose
    private String minRedemptionFlag = "N";

    @SerializedName("dpc_flag")
    @Expose
    private String dpcFlag = "Y";

    /**
     * allUnits and redemptionUnits have no defaults and no cross-check, so both can be null, or
     * both can be set, on the same order.
     */
    @SerializedName("all_units")
    @Expose
    private String allUnits;

    @SerializedName("redemption_units")
    @Expose
    private String redemptionUnits;

    @SerializedName("sub_broker_arn")
    @Expose
    private String subBrokerArn;

    /**
     * Account and contact fields are optional here. They stay null unless set and are then omitted
     * from Gson output unless the Gson instance serializes nulls.
     */
    @SerializedName("account_no")
    @Expose
    private String accountNo;

    @SerializedName("mobile_no")
    @Expose
    private String mobileNo;

    @SerializedName("email")
    @Expose
    private String email;

    public String getSchemeCode() {
        return schemeCode;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getBuySellType() {
        return buySellType;
    }

    public void setBuySellType(String buySellType) {
        this.buySellType = buySellType;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getDematPhysical() {
        return dematPhysical;
    }

    public void setDematPhysical(String dematPhysical) {
        this.dematPhysical = dematPhysical;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getFolioNo() {
        return folioNo;
    }

    public void setFolioNo(String folioNo) {
        this.folioNo = folioNo;
    }

    public String getKycFlag() {
        return kycFlag;
    }

    public void setKycFlag(String kycFlag) {
        this.kycFlag = kycFlag;
    }

    public String getSubBrokerCode() {
        return subBrokerCode;
    }

    public void setSubBrokerCode(String subBrokerCode) {
        this.subBrokerCode = subBrokerCode;
    }

    public String getEuinNumber() {
        return euinNumber;
    }

    public void setEuinNumber(String euinNumber) {
        this.euinNumber = euinNumber;
    }

    public String getEuinDeclaration() {
        return euinDeclaration;
    }

    public void setEuinDeclaration(String euinDeclaration) {
        this.euinDeclaration = euinDeclaration;
    }

    public String getMinRedemptionFlag() {
        return minRedemptionFlag;
    }

    public void setMinRedemptionFlag(String minRedemptionFlag) {
        this.minRedemptionFlag = minRedemptionFlag;
    }

    public String getDpcFlag() {
        return dpcFlag;
    }

    public void setDpcFlag(String dpcFlag) {
        this.dpcFlag = dpcFlag;
    }

    public String getAllUnits() {
        return allUnits;
    }

    public void setAllUnits(String allUnits) {
        this.allUnits = allUnits;
    }

    public String getRedemptionUnits() {
        return redemptionUnits;
    }

    public void setRedemptionUnits(String redemptionUnits) {
        this.redemptionUnits = redemptionUnits;
    }

    public String getSubBrokerArn() {
        return subBrokerArn;
    }

    public void setSubBrokerArn(String subBrokerArn) {
        this.subBrokerArn = subBrokerArn;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
