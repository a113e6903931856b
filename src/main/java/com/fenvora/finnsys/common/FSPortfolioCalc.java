/*
 * Totals a portfolio JSON into public fields. The constructor runs calculateValuesForPortfolio,
 * which walks each entry of the "data" array and each holding in that entry's "subdata" array,
 * adding the holding's figures to running sums. Callers read the fields afterwards and may call
 * the method again with new data.
 */
package com.fenvora.finnsys.common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSPortfolioCalc {
    public double currentValue = 0.0;
    public double purchaseCost = 0.0;
    public double totalDivReinvestment = 0.0;
    public double totalRedemption = 0.0;
    public double totalDivPaid = 0.0;
    public double profitAndLoss = 0.0;
    public Map<String, Double> assetDetailMap = new HashMap<>();
    public Map<String, Double> assetInvestedValDetailMap = new HashMap<>();

    public FSPortfolioCalc(JSONObject dataAll) {
        calculateValuesForPortfolio(dataAll);
    }

    /**
     * All sums are reset first, so a repeated call replaces the totals instead of adding to them.
     * A JSONException stops the walk and is only printed, leaving the totals summed from the
     * holdings read before it.
     */
    public void calculateValuesForPortfolio(JSONObject dataAll) {
        try {
            currentValue = 0.0;
            purchaseCost = 0.0;
            totalDivReinvestment = 0.0;
            totalRedemption = 0.0;
            totalDivPaid = 0.0;
            assetDetailMap.clear();
            assetInvestedValDetailMap.clear();

            JSONArray dataArray = dataAll.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataVal = dataArray.getJSONObject(i);
                JSONArray subDataArray = dataVal.getJSONArray("subdata");
                for (int j = 0; j < subDataArray.length(); j++) {
                    JSONObject subDataVal = subDataArray.getJSONObject(j);
                    // Amounts arrive as strings with thousands separators, so commas are stripped
                    // before parsing. For example, "1,25,000.50" becomes 125000.5.
                    double cVal = Double.parseDouble(subDataVal.getString("cval").replace(",", ""));
                    double divR = Double.parseDouble(subDataVal.getString("divr").replace(",", ""));
                    double divP = Double.parseDouble(subDataVal.getString("divp").replace(",", ""));
                    totalDivPaid = totalDivPaid + divP;
                    totalDivReinvestment = totalDivReinvestment + divR;
                    // Net purchase: purchases plus switch-ins minus switch-outs
                    double pur = Double.parseDouble(subDataVal.getString("pur").replace(",", ""));
                    double sin = Double.parseDouble(subDataVal.getString("sin").replace(",", ""));
                    double sout = Double.parseDouble(subDataVal.getString("sout").replace(",", ""));
                    double netPurchase = pur + sin - sout;
                    double red = Double.parseDouble(subDataVal.getString("red").replace(",", ""));
                    currentValue = currentValue + cVal;
                    // A negative net purchase is skipped, not subtracted. pur 100, sin 0 and sout
                    // 300 give -200 and leave purchaseCost unchanged, while pur 1000, sin 200 and
                    // sout 500 add 700.
                    if (netPurchase >= 0)
                        purchaseCost = purchaseCost + netPurchase;
                    totalRedemption = totalRedemption + red;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
