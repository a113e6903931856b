package com.fenvora.finnsys.common;

import com.fenvora.finnsys.model.InvestorIinBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversionHelper {

    /**
     * One InvestorIinBean per array element, in order. accessMode is the gateway name (NSE, MFU,
     * anything else for BSE) and decides which fields each bean reads.
     */
    public static List<InvestorIinBean> convertToInvestorIinList(String accessMode, JSONArray investors) throws JSONException {
        List<InvestorIinBean> investorIinList = new ArrayList<>();
        for (int i = 0; i < investors.length(); i++) {
            investorIinList.add(new InvestorIinBean(accessMode, investors.getJSONObject(i)));
        }
        return investorIinList;
    }
}
