/*
 * Builds one investor account record from a JSON object and holds it for display through getters
 * and setters. The access mode string decides which keys are read. "MFU" also fills holder, bank,
 * OTM and nominee sub-lists from the same object. "NSE" reads only the id, name and status, and
 * any other mode reads a code, PAN and bank number. setAdditionalData can later overwrite holding,
 * PAN, tax status and bank fields from a flat string map, so whichever runs last decides those
 * values.
 */
package com.fenvora.finnsys.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestorIinBean implements Serializable {

    private Long investorId;
    private String investorName;
    /**
     * Holds the account identifier whatever the mode: IIN for NSE, CAN_ID for MFU, CODE otherwise.
     */
    private String iin;
    /**
     * True when the account is reported active: NSE compares IS_IIN_ACTIVE to "Y", MFU checks that
     * ACT_STATUS equals "1", and every other mode sets it without checking.
     */
    private boolean isIinActive;
    /**
     * View state only; the constructor resets it to false and nothing in this class reads it.
     */
    private boolean isExpanded;

    // additional data
    private String holding;
    private String pan;
    private String taxStatus;
    private String nominee;
    private String bankAccount;
    private String branchCity;

    private String iinTag;
    private String codeTag;
    private String canTag;

    /**
     * After an MFU parse, holderList is always non-null, while bankList and nomineeList stay null
     * unless their array keys were present; in other modes all four lists stay null.
     */
    private List<BankBean> bankList;
    private List<HolderBean> holderList;
    private List<OtmBean> otmList;
    private List<NomineeBean> nomineeList;

    /**
     * Any JSONException, from a missing key read with getString or getLong or a wrong value type,
     * is caught and printed, and parsing stops at that point. Fields not yet reached keep their
     * defaults, so a bean can come back with only investorId set, or with nothing. accessMode is
     * compared ignoring case, and a null mode falls to the last branch.
     */
    public InvestorIinBean(String accessMode, JSONObject investor) {
        try {
            this.investorId = investor.getLong("INV_ID");
            if (investor.has("INV_NAME")) {
                this.investorName = investor.getString("INV_NAME");
            }

            if ("NSE".equalsIgnoreCase(accessMode)) {
                this.iin = investor.getString("IIN");
                this.isIinActive = "Y".equals(investor.getString("IS_IIN_ACTIVE"));
            } else if ("MFU".equalsIgnoreCase(accessMode)) {
                this.iin = investor.getString("CAN_ID");
                // In MFU mode CAN_TAG replaces any INV_NAME read above.
                this.investorName = investor.getString("CAN_TAG");
                this.holding = investor.getString("HOLDING");
                this.pan = investor.getString("1ST_APPL_PAN");
                this.taxStatus = investor.getString("RESI_STATUS");
                // optString with a default avoids an exception when ACT_STATUS is absent; any
                // value other than "1", such as "0" or "Y", leaves the flag false.
                if (investor.optString("ACT_STATUS", "").equals("1")) {
                    this.isIinActive = true;
                }

                //Holder List
                this.holderList = new ArrayList<>();
                // Each holder slot is added only when its name is non-empty, in the order PRI,
                // SEC, THR, POA. Its PAN and date keys must then exist, or getString throws and
                // the rest of the parse is skipped. Example: with only 1ST_APPL_NAME and JH2_NAME
                // set, the list gets two entries, PRI then THR.
                if (!investor.optString("1ST_APPL_NAME", "").equals("")) {
                    HolderBean holderBean = new HolderBean();
                    holderBean.setHolderType("PRI");
                    holderBean.setHolderName(investor.getString("1ST_APPL_NAME"));
                    holderBean.setHolderPan(investor.getString("1ST_APPL_PAN"));
                    holderBean.setHolderDate(investor.getString("1ST_APPL_DATE"));
                    holderList.add(holderBean);
                }

                if (!investor.optString("JH1_NAME", "").equals("")) {
                    HolderBean holderBean = new HolderBean();
                    holderBean.setHolderType("SEC");
                    holderBean.setHolderName(investor.getString("JH1_NAME"));
                    holderBean.setHolderPan(investor.getString("JH1_PAN"));
                    holderBean.setHolderDate(investor.getString("JH1_DATE"));
                    holderList.add(holderBean);
                }

                if (!investor.optString("JH2_NAME", "").equals("")) {
                    HolderBean holderBean = new HolderBean();
                    holderBean.setHolderType("THR");
                    holderBean.setHolderName(investor.getString("JH2_NAME"));
                    holderBean.setHolderPan(investor.getString("JH2_PAN"));
                    holderBean.setHolderDate(investor.getString("JH2_DATE"));
                    holderList.add(holderBean);
                }

                if (!investor.optString("GUARD_NAME", "").equals("")) {
                    HolderBean holderBean = new HolderBean();
                    holderBean.setHolderType("POA");
                    holderBean.setHolderName(investor.getString("GUARD_NAME"));
                    holderBean.setHolderPan(investor.getString("GUARD_PAN"));
                    holderBean.setHolderDate(investor.getString("GUARD_DATE"));
                    holderList.add(holderBean);
                }
                //Holder List

                //Bank List
                if (investor.has("BANKLIST")) {
                    // Array order is kept. The length check and the i <= length-1 bound cover the
                    // same indexes as i < length, so an empty array gives an empty list.
                    JSONArray BankArray = investor.getJSONArray("BANKLIST");
                    this.bankList = new ArrayList<>();
                    if (BankArray.length() > 0) {
                        for (int i = 0; i <= BankArray.length() - 1; i++) {
                            JSONObject bankObject = BankArray.getJSONObject(i);
                            BankBean bankBean = new BankBean();
                            bankBean.setBankId(bankObject.getString("BANK_ID"));
                            bankBean.setBankName(bankObject.getString("BANK_NAME"));
                            bankBean.setBankMicr(bankObject.getString("BANK_MICR"));
                            bankBean.setBankIfsc(bankObject.getString("BANK_IFSC"));
                            bankBean.setBankAccountNo(bankObject.getString("BANK_AC_NO"));
                            bankBean.setBankAccountType(bankObject.getString("BANK_AC_TYPE"));
                            bankList.add(bankBean);
                        }
                    }
                }
                //Bank List

                //OTM List
                this.otmList = new ArrayList<>();
                // Unlike the bank and nominee lists, this list is created before the key check, so
                // callers get an empty list rather than null when OTMLIST is missing.
                if (investor.has("OTMLIST")) {
                    JSONArray OtmArray = investor.getJSONArray("OTMLIST");
                    if (OtmArray.length() > 0) {
                        for (int i = 0; i <= OtmArray.length() - 1; i++) {
                            JSONObject otmObject = OtmArray.getJSONObject(i);
                            OtmBean otmBean = new OtmBean();
                            otmBean.setRegistrationMode(otmObject.getString("REG_MODE"));
                            otmBean.setBankId(otmObject.getString("BANK_ID"));
                            otmBean.setBankName(otmObject.getString("BANK_NAME"));
                            otmBean.setBankAccountNo(otmObject.getString("BANK_AC_NO"));
                            otmBean.setBankAccountType(otmObject.getString("BANK_AC_TYPE"));
                            otmBean.setBankMicr(otmObject.getString("BANK_MICR"));
                            otmBean.setBankIfsc(otmObject.getString("BANK_IFSC"));
                            otmBean.setMaxAmount(otmObject.getString("MAX_AMT"));
                            otmBean.setPerpetualFlag(otmObject.getString("PREP_FLAG"));
                            otmBean.setStartDate(otmObject.getString("ST_DATE"));
                            otmBean.setEndDate(otmObject.getString("EN_DATE"));
                            otmBean.setMmrn(otmObject.getString("MMRN"));
                            otmBean.setRegistrationStatus(otmObject.getString("REG_STATUS"));
                            otmBean.setAggregatorStatus(otmObject.getString("AGGR_STATUS"));
                            otmBean.setPrn(otmObject.getString("PRN"));
                            otmBean.setStatus(otmObject.getString("ACT_STATUS"));
                            otmList.add(otmBean);
                        }
                    }
                }
                //OTM List

                //Nominee List
                if (investor.has("NOMINEELIST")) {
                    JSONArray nomineeArray = investor.getJSONArray("NOMINEELIST");
                    this.nomineeList = new ArrayList<>();
                    if (nomineeArray.length() > 0) {
                        for (int i = 0; i <= nomineeArray.length() - 1; i++) {
                            JSONObject nomineeObject = nomineeArray.getJSONObject(i);
                            NomineeBean nomineeBean = new NomineeBean();
                            // Only the NOM1_* keys are read from each array element, giving one
                            // NomineeBean per element.
                            nomineeBean.setNomineeName(nomineeObject.getString("NOM1_NAME"));
                            nomineeBean.setNomineeRelation(nomineeObject.getString("NOM1_REL"));
                            nomineeBean.setNomineePercentage(nomineeObject.getString("NOM1_PERC"));
                            nomineeList.add(nomineeBean);
                        }
                    }
                }
                //Nominee List

            } else {
                // Fallback for every mode other than NSE and MFU: a missing BANK_AC_NO or INV_PAN
                // becomes an empty string, but CODE is required.
                setBankAccount(investor.optString("BANK_AC_NO", ""));
                setPan(investor.optString("INV_PAN", ""));
                this.iin = investor.getString("CODE");
                this.isIinActive = true;
            }

            // Runs after the branch for all modes, so only when no exception was thrown. Each tag
            // becomes an empty string when absent, since org.json optString without a default also
            // returns "".
            this.iinTag = investor.optString("IIN_TAG", "");
            this.codeTag = investor.optString("CODE_TAG", "");
            this.canTag = investor.optString("CAN_TAG");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so it runs even after a parse failure.
        this.isExpanded = false;
    }

    public Long getInvestorId() {
        return investorId;
    }

    public void setInvestorId(Long investorId) {
        this.investorId = investorId;
    }

    public String getInvestorName() {
        return investorName;
    }

    public void setInvestorName(String investorName) {
        this.investorName = investorName;
    }

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }

    public boolean isIinActive() {
        return isIinActive;
    }

    public void setIinActive(boolean iinActive) {
        isIinActive = iinActive;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getHolding() {
        return holding;
    }

    public void setHolding(String holding) {
        this.holding = holding;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTaxStatus() {
        return taxStatus;
    }

    public void setTaxStatus(String taxStatus) {
        this.taxStatus = taxStatus;
    }

    public String getNominee() {
        return nominee;
    }

    public void setNominee(String nominee) {
        this.nominee = nominee;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public void setBranchCity(String branchCity) {
        this.branchCity = branchCity;
    }

    public String getIinTag() {
        return iinTag;
    }

    public void setIinTag(String iinTag) {
        this.iinTag = iinTag;
    }

    public String getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(String codeTag) {
        this.codeTag = codeTag;
    }

    public String getCanTag() {
        return canTag;
    }

    public void setCanTag(String canTag) {
        this.canTag = canTag;
    }

    public List<BankBean> getBankList() {
        return bankList;
    }

    public void setBankList(List<BankBean> bankList) {
        this.bankList = bankList;
    }

    public List<HolderBean> getHolderList() {
        return holderList;
    }

    public void setHolderList(List<HolderBean> holderList) {
        this.holderList = holderList;
    }

    public List<OtmBean> getOtmList() {
        return otmList;
    }

    public void setOtmList(List<OtmBean> otmList) {
        this.otmList = otmList;
    }

    public List<NomineeBean> getNomineeList() {
        return nomineeList;
    }

    public void setNomineeList(List<NomineeBean> nomineeList) {
        this.nomineeList = nomineeList;
    }

    /**
     * Overwrites holding, pan, taxStatus, bankAccount and branchCity, including values the
     * constructor set; a missing key yields null for the plain fields.
     */
    public void setAdditionalData(Map<String, String> data) {
        this.holding = data.get("holding_nature");
        this.pan = data.get("primary_holder_pan");
        this.taxStatus = data.get("tax_status");
        // String concatenation turns missing entries into the text "null", so with no bank keys
        // this stores "null - null". With bank_name_1 "ABC" and account_no_1 "123" it stores "ABC
        // - 123".
        this.bankAccount = data.get("bank_name_1") + " - " + data.get("account_no_1");
        this.branchCity = data.get("bank_branch_1");
        // Only key presence is tested, so a nominee_3_name mapped to an empty string still yields
        // "3 (Multiple)". With neither the third nor the second key, the first nominee's name is
        // used, or null if that key is absent.
        if (data.containsKey("nominee_3_name")) {
            this.nominee = "3 (Multiple)";
        } else if (data.containsKey("nominee_2_name")) {
            this.nominee = "2 (Multiple)";
        } else {
            this.nominee = data.get("nominee_1_name");
        }
    }
}
