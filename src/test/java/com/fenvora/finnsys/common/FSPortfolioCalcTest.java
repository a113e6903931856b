/*
 * Gives FSPortfolioCalc a portfolio JSON of investors, each holding a subdata array of rows whose
 * amounts are strings with Indian digit grouping, and checks the five totals it exposes. The row
 * and portfolio helpers build exactly that shape. The second computation on the same instance
 * checks that totals are replaced, not accumulated.
 */
package com.fenvora.finnsys.common;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FSPortfolioCalcTest {

    /**
     * Arguments map in order to the keys cval, pur, sin, sout, red, divr and divp, each a grouped
     * string such as "1,23,456.50".
     */
    private static JSONObject row(String cval, String pur, String sin, String sout, String red, String divr, String divp) throws Exception {
        return new JSONObject().put("cval", cval).put("pur", pur).put("sin", sin).put("sout", sout)
                .put("red", red).put("divr", divr).put("divp", divp);
    }

    private static JSONObject portfolio(JSONArray... investors) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONArray subdata : investors) {
            data.put(new JSONObject().put("subdata", subdata));
        }
        return new JSONObject().put("data", data);
    }

    @Test
    public void sumsEveryHoldingOfEveryInvestorSkippingNegativeNetPurchase() throws Exception {
        JSONObject portfolio = portfolio(
                new JSONArray()
                        .put(row("1,23,456.50", "1,00,000.00", "200.00", "500.00", "10,000.00", "300.00", "0.00"))
                        .put(row("0.00", "0.00", "0.00", "300.00", "0.00", "0.00", "0.00")),
                new JSONArray()
                        .put(row("5,000.25", "4,000.00", "0.00", "0.00", "1,000.00", "0.00", "150.00")));
        FSPortfolioCalc calc = new FSPortfolioCalc(portfolio);
        // 123,456.50 + 0.00 + 5,000.25 = 128,456.75.
        assertEquals(128456.75, calc.currentValue, 0.001);
        // 99,700 net on the first holding, the switch-out-only holding adds nothing, 4,000 on the last.
        assertEquals(103700.0, calc.purchaseCost, 0.001);
        // 10,000 from the first holding plus 1,000 from the last.
        assertEquals(11000.0, calc.totalRedemption, 0.001);
        // Only the first holding reinvests dividends (300), and only the last pays them out (150).
        assertEquals(300.0, calc.totalDivReinvestment, 0.001);
        assertEquals(150.0, calc.totalDivPaid, 0.001);

        // Computing again replaces the sums instead of adding to them.
        calc.calculateValuesForPortfolio(portfolio(new JSONArray()
                .put(row("2,000.00", "1,500.00", "0.00", "0.00", "0.00", "0.00", "0.00"))));
        // The second portfolio has one holding, so each total equals that row's value or 0.
        assertEquals(2000.0, calc.currentValue, 0.001);
        assertEquals(1500.0, calc.purchaseCost, 0.001);
        assertEquals(0.0, calc.totalRedemption, 0.001);
        assertEquals(0.0, calc.totalDivPaid, 0.001);
    }
}
