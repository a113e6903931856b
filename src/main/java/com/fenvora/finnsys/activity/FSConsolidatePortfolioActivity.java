/*
 * Shows a consolidated portfolio summary and an XIRR figure, either for the current investor or
 * for the whole group, depending on the individualPortfolioView session flag. onCreate reads that
 * flag and currentInvestorId, then starts two independent requests. fetchPortfolio passes the
 * first result to showAssets, which derives the amounts through FSPortfolioCalc. fetchXirr fills
 * the returns field on its own. The main view stays hidden until a portfolio response with code 1
 * makes it visible.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.FSPortfolioCalc;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FSConsolidatePortfolioActivity extends AppCompatActivity {

    private TextView tvGroupHeadName;
    private TextView tvGroupHeadEmail;
    private TextView tvAdvisor;
    private TextView tvAbsoluteReturns;
    private TextView tvNetInv;
    private TextView tvPurchases;
    private TextView tvRedemption;
    private TextView tvReturns;
    private TextView tvMarketVal;
    private TextView tvDividendPaidVal;
    private TextView tvDividendReInvestdVal;
    private TextView tvActualAbsReturnsVal;
    private TextView tvNetGainVal;
    private RelativeLayout fullView;
    /**
     * Sent as invid when individualPortfolioView is true; otherwise the session groupId is sent
     * instead.
     */
    private long currentInvestorId;
    private boolean individualPortfolioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consolidated_portfolio);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Consolidated Portfolio");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);
        tvNetInv = findViewById(R.id.tvNetInv);
        tvPurchases = findViewById(R.id.tvPurchases);
        tvRedemption = findViewById(R.id.tvRedemption);
        tvReturns = findViewById(R.id.tvReturns);
        tvMarketVal = findViewById(R.id.tvMarketVal);
        tvAbsoluteReturns = findViewById(R.id.tvAbsoluteReturns);
        tvDividendPaidVal = findViewById(R.id.tvDividendPaid);
        tvDividendReInvestdVal = findViewById(R.id.tvDividendReinvest);
        tvActualAbsReturnsVal = findViewById(R.id.tvActualAbsolueReturns);
        tvNetGainVal = findViewById(R.id.tvNetGain);
        fullView = findViewById(R.id.fullView);

        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        // Both session values are parsed even when the group view is active. currentInvestorId
        // must therefore hold a numeric string, since Long.parseLong throws NumberFormatException
        // otherwise.
        individualPortfolioView = Boolean.parseBoolean(SessionUtil.getValueForKey(this,
                "individualPortfolioView"));
        currentInvestorId = Long.parseLong(SessionUtil.getValueForKey(this,
                "currentInvestorId"));

        fetchPortfolio();
        fetchXirr();
        // The summary starts hidden; only a portfolio response with code 1 makes it visible.
        fullView.setVisibility(View.GONE);
    }

    /**
     * Requests the xirr service with constyp 2 for the same investor or group as the portfolio,
     * without a progress dialog. A failed call or an error response leaves tvReturns as the layout
     * sets it.
     */
    private void fetchXirr() {

        if(NetworkUtil.isConnectedToInternet(this)) {
            Map<String, Object> params = new HashMap<>();

            if(SessionUtil.hasKey(this, "username"))
                params.put("log", SessionUtil.getValueForKey(this, "username"));

            if(SessionUtil.hasKey(this, "password"))
                params.put("pwd", SessionUtil.getValueForKey(this, "password"));

            params.put("svc", "xirr");
            params.put("constyp", "2");
            if (individualPortfolioView) {
                params.put("invid", currentInvestorId);
            } else {
                params.put("group_id", SessionUtil.getValueForKey(this, "groupId"));
            }

            RestClient.callService(this, 180, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.body() != null) {
                        try {
                            JSONObject xirrJSON = new JSONObject(response.body());
                            // On code 1, shows the server's xirr text, in red when it contains a
                            // minus sign. Any other code shows "-".
                            if (xirrJSON.getInt("code") == 1) {
                                tvReturns.setText(xirrJSON.getString("xirr"));
                                if (xirrJSON.getString("xirr").contains("-")) {
                                    tvReturns.setTextColor(ContextCompat.getColor(FSConsolidatePortfolioActivity.this, R.color.app_red));
                                } else {
                                    tvReturns.setTextColor(ContextCompat.getColor(FSConsolidatePortfolioActivity.this, R.color.color_23BC26));
                                }
                            } else {
                                tvReturns.setText("-");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {

                }

                @Override
                public void onResponseError() {

                }
            }));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Requests the portfolio service and shows a progress dialog that each callback dismisses. The
     * view flag and investor id are read from the session again here rather than from the fields,
     * so the same numeric requirement on currentInvestorId applies.
     */
    private void fetchPortfolio() {
        if(NetworkUtil.isConnectedToInternet(this)) {
            Map<String, Object> params = new HashMap<>();
            if(SessionUtil.hasKey(this, "username"))
                params.put("log", SessionUtil.getValueForKey(this, "username"));
            if(SessionUtil.hasKey(this, "password"))
                params.put("pwd", SessionUtil.getValueForKey(this, "password"));
            params.put("svc", "portfolio");
            params.put("tojson", "1");
            params.put("rep", "f");
            params.put("retperc", 0);

            boolean individualPortfolioView = Boolean.parseBoolean(SessionUtil.getValueForKey(this, "individualPortfolioView"));
            Long currentInvestorId = Long.parseLong(SessionUtil.getValueForKey(this, "currentInvestorId"));

            if(individualPortfolioView)
                params.put("invid", currentInvestorId);
            else
                params.put("group_id", SessionUtil.getValueForKey(this, "groupId"));

            Utility.showProgressDialog(this);
            RestClient.callService(this, 180, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if(response.body() != null) {
                        try {
                            JSONObject obj = new JSONObject(response.body());
                            if(obj.getInt("code") == 1) {
                                fullView.setVisibility(View.VISIBLE);
                                // Only the first entry of results is summarised. An empty or
                                // missing array throws JSONException, which is logged and shown as
                                // the generic error toast after the view has already been made
                                // visible.
                                showAssets(obj.getJSONArray("results").getJSONObject(0));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FSConsolidatePortfolioActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }

                    }
                }

                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    Utility.dismissProgressDialog();
                    Toast.makeText(FSConsolidatePortfolioActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }));
        }
        else {
            // Offline, this shows a dialog, whereas fetchXirr just sends nothing.
            DialogUtil.showNoInternetConnectionDialog(this);
        }
    }

    /**
     * Net investment is purchase cost minus redemptions. Net gain is current value plus
     * redemptions minus purchase cost.
     */
    private void showAssets(JSONObject portfolio) {

        FSPortfolioCalc calc = new FSPortfolioCalc(portfolio);

        // tvAbsoluteReturns serves as the label for the net-investment figure.
        tvAbsoluteReturns.setText("Net Investment");
        tvMarketVal.setText("₹"+ Utility.currencyFormat(calc.currentValue));
        tvPurchases.setText("₹"+ Utility.currencyFormat(calc.purchaseCost));
        tvNetInv.setText("₹" + Utility.currencyFormat(calc.purchaseCost-calc.totalRedemption));
        tvRedemption.setText("₹" + Utility.currencyFormat(calc.totalRedemption));
        tvDividendReInvestdVal.setText("₹" + Utility.currencyFormat(calc.totalDivReinvestment));
        tvDividendPaidVal.setText("₹" + Utility.currencyFormat(calc.totalDivPaid));

        tvNetGainVal.setText("₹" + Utility.currencyFormat((calc.currentValue + calc.totalRedemption) - calc.purchaseCost));
        // Actual return is net gain divided by net investment, times 100, with two decimals. For
        // example, current value 120, redemptions 30 and purchase cost 100 give a gain of 50 on a
        // net investment of 70, shown as 71.43%. A net investment of 0 yields Infinity or NaN from
        // double division rather than an exception.
        tvActualAbsReturnsVal.setText(String.format("%.2f",(((calc.currentValue + calc.totalRedemption) - calc.purchaseCost)/(calc.purchaseCost-calc.totalRedemption))*100)+"%");

        // The sign is read from the formatted percentage text. Net gain takes the same colour
        // because it is the numerator of that percentage.
        if(tvActualAbsReturnsVal.getText() != null && tvActualAbsReturnsVal.getText().toString().contains("-")) {
            tvActualAbsReturnsVal.setTextColor(ContextCompat.getColor(this, R.color.app_red));
            tvNetGainVal.setTextColor(ContextCompat.getColor(this, R.color.app_red));
        }
        else {
            tvActualAbsReturnsVal.setTextColor(ContextCompat.getColor(this, R.color.color_23BC26));
            tvNetGainVal.setTextColor(ContextCompat.getColor(this, R.color.color_23BC26));
        }
    }

    private void setData(JSONObject cagr) {

    }
}
