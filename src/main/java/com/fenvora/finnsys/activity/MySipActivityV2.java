/*
 * Fetches and lists the signed-in user's SIP, SWP or STP entries, chosen by the "screen" intent
 * extra. onCreate fixes the screen type, labels the header, reads the session's portfolio mode and
 * then calls getAllSips, which sends a request built from those fields. On success the response
 * array is sorted by scheme name, with STP entries also filtered to active ones, and stored in
 * sipArray. The installments are then summed into the total label, and a SIPAdapter or STPAdapter
 * is attached that reads sipArray directly. An empty result shows a per-type "no active" message
 * instead of the list card.
 */
package com.fenvora.finnsys.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MySipActivityV2 extends AppCompatActivity {

    private TextView tvGroupHeadName;
    private TextView tvGroupHeadEmail;
    private TextView tvAdvisor;
    private RecyclerView rvSips;
    /**
     * Assigned only in the success callback, and only then is an adapter attached, so both
     * adapters can read it without a null check.
     */
    private JSONArray sipArray;
    private CardView cardRecyclerView;
    private TextView tvDay;
    private TextView tvAmount;
    private TextView tvTotalAmt;
    private boolean individualPortfolioView;
    /**
     * Stays null unless individualPortfolioView is true; getAllSips reads it only in that case.
     */
    private Long currentInvestorId;
    /**
     * An unrecognised or missing "screen" value keeps this default, so the screen then behaves as SIP.
     */
    ScreenType type = ScreenType.sip;

    /**
     * Picks the request service, the response key, the column labels, the adapter and the
     * empty-state message.
     */
    enum ScreenType {
        sip,
        swp,
        stp

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matching is exact and case-sensitive, so "SIP" falls through to the default.
        String screenType = getIntent().getStringExtra("screen");
        if ("sip".equals(screenType)) {
            type = ScreenType.sip;
        } else if ("stp".equals(screenType)) {
            type = ScreenType.stp;
        } else if ("swp".equals(screenType)) {
            type = ScreenType.swp;
        }
        setContentView(R.layout.activity_my_sip_v2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);
        rvSips = findViewById(R.id.rvSips);
        tvDay = findViewById(R.id.tvDay);
        tvAmount = findViewById(R.id.tvAmount);
        tvTotalAmt = findViewById(R.id.tvTotalAmt);
        cardRecyclerView = findViewById(R.id.cardRecyclerView);
        // Hidden until a non-empty result arrives; an empty result shows no_investments_container
        // instead.
        cardRecyclerView.setVisibility(View.GONE);
        if (type == ScreenType.sip) {
            setTitle("SIP's");
            tvDay.setText("SIP Day");
            tvAmount.setText("SIP Amount");
        } else if (type == ScreenType.stp) {
            setTitle("STP's");
            tvDay.setText("STP Day");
            tvAmount.setText("STP Amount");
        } else {
            setTitle("SWP's");
            tvDay.setText("SWP Day");
            tvAmount.setText("SWP Amount");
        }

        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);
        // Boolean.parseBoolean gives false for a missing value or anything but "true" (any case),
        // so a missing key means the group view.
        individualPortfolioView = Boolean.parseBoolean(SessionUtil.getValueForKey(this, "individualPortfolioView"));
        if (individualPortfolioView) {
            // The stored value must be a plain decimal number, or Long.parseLong throws before the
            // request is made.
            currentInvestorId = Long.parseLong(SessionUtil.getValueForKey(this, "currentInvestorId"));
        }
        // Runs last because the request depends on type, individualPortfolioView and
        // currentInvestorId being set.
        getAllSips();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Keeps only active STPs and sorts them by target scheme name
    private JSONArray sortSTPJsonArrayBySchemeName(JSONArray mArray) throws JSONException {
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < mArray.length(); i++) {
            // A missing "isactive" defaults to "", so only entries with exactly "1" survive; for
            // example, "0" and absent both drop out.
            String isActive = mArray.getJSONObject(i).optString("isactive", "");
            if (isActive.equals("1")) {
                jsonValues.add(mArray.getJSONObject(i));
            }
        }
        // Case-insensitive ordering, so "axis" sorts before "Birla"; entries without a name
        // compare as "" and go first.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String schemeNameA = a.optString("out_scheme_name", "");
                String schemeNameB = b.optString("out_scheme_name", "");

                return schemeNameA.compareToIgnoreCase(schemeNameB);
            }
        });
        return new JSONArray(jsonValues);
    }

    /**
     * Keeps every entry, unlike the STP variant, and sorts case-insensitively on "scheme_name"; a
     * non-object element makes getJSONObject throw JSONException.
     */
    private JSONArray sortJsonArrayBySchemeName(JSONArray mArray) throws JSONException {
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i = 0; i < mArray.length(); i++) {
            jsonValues.add(mArray.getJSONObject(i));
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String schemeNameA = a.optString("scheme_name", "");
                String schemeNameB = b.optString("scheme_name", "");

                return schemeNameA.compareToIgnoreCase(schemeNameB);
            }
        });
        return new JSONArray(jsonValues);
    }

    private void getAllSips() {
        // When offline, only a toast is shown and the list card stays hidden.
        if (NetworkUtil.isConnectedToInternet(this)) {
            // Each callback path below dismisses this dialog.
            Utility.showProgressDialog(this);
            Map<String, Object> parameters = new HashMap<>();
            // Credentials are sent only if they are stored in the session, so a missing key simply
            // leaves the parameter out.
            if (SessionUtil.hasKey(this, "username"))
                parameters.put("log", SessionUtil.getValueForKey(this, "username"));
            if (SessionUtil.hasKey(this, "password"))
                parameters.put("pwd", SessionUtil.getValueForKey(this, "password"));
            // SIP and SWP use the same extra flags with different services; STP uses "stpreport"
            // with neither flag.
            if (type == ScreenType.sip) {
                parameters.put("svc", "sipstp");
                parameters.put("tojson", "1");
                parameters.put("rep", "1");
            } else if (type == ScreenType.swp) {
                parameters.put("svc", "swpstp");
                parameters.put("tojson", "1");
                parameters.put("rep", "1");
            } else {
                parameters.put("svc", "stpreport");
            }
            // Exactly one scope is sent: the investor id in individual view, otherwise the group
            // id.
            if (individualPortfolioView) {
                parameters.put("invid", currentInvestorId);
            } else {
                parameters.put("group_id", SessionUtil.getValueForKey(this, "groupId"));
            }
            RestClient.callService(this, parameters, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    // A null body only dismisses the dialog, leaving the screen empty with no
                    // message.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            // Any code other than 1 closes the screen and shows a generic error; a
                            // missing "code" throws JSONException, which is caught below.
                            if (jsonResponse.getInt("code") == 1) {
                                // Each type reads its own key: "sipdata", "swpdata" or "results".
                                if (type == ScreenType.sip) {
                                    JSONArray sipJsonArray = jsonResponse.getJSONArray("sipdata");
                                    sipArray = sortJsonArrayBySchemeName(sipJsonArray);
                                } else if (type == ScreenType.swp) {
                                    JSONArray swpJsonArray = jsonResponse.getJSONArray("swpdata");
                                    sipArray = sortJsonArrayBySchemeName(swpJsonArray);
                                } else {
                                    JSONArray stpJsonArray = jsonResponse.getJSONArray("results");
                                    sipArray = sortSTPJsonArrayBySchemeName(stpJsonArray);
                                }
                                if (sipArray.length() > 0) {
                                    double totalAmt = 0.0;
                                    for (int i = 0; i < sipArray.length(); i++) {
                                        JSONObject investment = sipArray.getJSONObject(i);
                                        String amount = investment.optString("installment");
                                        // "installment" may hold several comma-separated amounts,
                                        // and each is added; "500,1000" and "2000" total 3500. A
                                        // missing value gives [""], and parseDouble throws.
                                        String amounts[] = amount.split(",");
                                        for(String a : amounts){
                                            totalAmt = totalAmt + Double.parseDouble(a);    
                                        }
                                    }
                                    // "%.0f" rounds to a whole number before formatting, for
                                    // example 3500.6 becomes "3501", which is then parsed back to
                                    // 3501.0.
                                    tvTotalAmt.setText("Rs " + Utility.currencyFormat(Double.parseDouble(String.format("%.0f", totalAmt))));
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MySipActivityV2.this);
                                    rvSips.setLayoutManager(mLayoutManager);
                                    // The adapter must match the type, because the two row layouts
                                    // read different JSON keys.
                                    if (type == ScreenType.stp) {
                                        rvSips.setAdapter(new STPAdapter());
                                    } else {
                                        rvSips.setAdapter(new SIPAdapter());
                                    }
                                    // Shown only once the adapter is attached, so the card never
                                    // appears empty.
                                    cardRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    // The empty-state text follows the screen type; the list card
                                    // stays hidden.
                                    if (type == ScreenType.stp) {
                                        ((TextView) findViewById(R.id.tvNoData)).setText("You have no active STP!");
                                    } else if (type == ScreenType.sip) {
                                        ((TextView) findViewById(R.id.tvNoData)).setText("You have no active SIP!");
                                    } else {
                                        ((TextView) findViewById(R.id.tvNoData)).setText("You have no active SWP!");
                                    }
                                    findViewById(R.id.no_investments_container).setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The toast uses this activity's context after finish(), so it
                                // still shows while the screen closes.
                                finish();
                                Toast.makeText(MySipActivityV2.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | NumberFormatException e) {
                            // A parse failure only logs; the dialog is already dismissed, and the
                            // list card stays hidden with no message.
                            e.printStackTrace();
                        }
                    }
                }

                // Only dismisses the dialog; no message is shown for this path.
                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }

                // A transport failure shows the generic error but, unlike a bad code, keeps the
                // screen open.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    Toast.makeText(MySipActivityV2.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }));
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders each SIP or SWP row as a scheme name, debit days with suffixes, and installment
     * amounts.
     */
    private class SIPAdapter extends RecyclerView.Adapter<SIPAdapter.SIPViewHolder> {

        @Override
        public int getItemCount() {
            return sipArray.length();
        }

        @Override
        public SIPViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sip_v2, viewGroup, false);
            return new SIPViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SIPViewHolder sipViewHolder, int i) {
            try {
                JSONObject mItem = sipArray.getJSONObject(i);
                // Alternating row shading: even positions get the tinted colour, odd ones white.
                if (i % 2 == 0) {
                    sipViewHolder.fullView.setBackgroundColor(Color.parseColor("#F8F9FC"));
                } else {
                    sipViewHolder.fullView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                sipViewHolder.schemeText.setText(mItem.getString("scheme_name"));
                // "debit_day" may list several comma-separated days, each followed by
                // Utility.getDayNumberSuffix of its integer value. A piece such as " 20" with a
                // space makes parseInt throw, and the row keeps whatever was set before the
                // exception.
                String day = mItem.optString("debit_day");
                StringBuffer sbDay = new StringBuffer("");
                String days[] = day.split(",");
                for (String d : days) {
                    // The separator goes before every piece except the first, detected by the
                    // buffer still being empty.
                    if (!TextUtils.isEmpty(sbDay))
                        sbDay.append(", ");
                    sbDay.append(d).append(Utility.getDayNumberSuffix(Integer.parseInt(d)));
                }
                sipViewHolder.tvDay.setText(sbDay.toString());
                String amount = mItem.optString("installment");
                StringBuffer sbAmount = new StringBuffer("");
                String amounts[] = amount.split(",");
                for (String a : amounts) {
                    if (!TextUtils.isEmpty(sbAmount))
                        sbAmount.append(", ");
                    sbAmount.append("Rs ").append(Utility.currencyFormat(Double.parseDouble(a)));
                }
                sipViewHolder.tvAmount.setText(sbAmount.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Every position is its own view type, so a holder is reused only for the same position
         * and onCreateViewHolder never reads the type.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Caches the row's views so binding avoids repeated lookups.
         */
        private class SIPViewHolder extends RecyclerView.ViewHolder {

            private TextView schemeText;
            private TextView tvDay;
            private TextView tvAmount;
            private LinearLayout fullView;

            private SIPViewHolder(View itemView) {
                super(itemView);
                schemeText = itemView.findViewById(R.id.schemeText);
                tvDay = itemView.findViewById(R.id.tvDay);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                fullView = itemView.findViewById(R.id.fullView);
            }
        }
    }

    /**
     * Renders each STP row as source and target schemes, days as sent, and installment amounts.
     */
    private class STPAdapter extends RecyclerView.Adapter<STPAdapter.STPViewHolder> {

        @Override
        public int getItemCount() {
            return sipArray.length();
        }

        @Override
        public STPViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stp_v2, viewGroup, false);
            return new STPViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(STPViewHolder stpViewHolder, int i) {
            try {
                JSONObject mItem = sipArray.getJSONObject(i);
                if (i % 2 == 0) {
                    stpViewHolder.fullView.setBackgroundColor(Color.parseColor("#F8F9FC"));
                } else {
                    stpViewHolder.fullView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                // getString throws if either scheme name is missing, and the catch below leaves
                // the rest of the row unset.
                stpViewHolder.fromSchemeText.setText(mItem.getString("in_scheme_name"));
                stpViewHolder.toSchemeText.setText(mItem.getString("out_scheme_name"));
                // The key here is "debitday", without the underscore used by SIP rows. Days are
                // shown without suffixes, so the loop only rejoins them with ", ".
                String day = mItem.optString("debitday");
                StringBuffer sbDay = new StringBuffer("");
                String days[] = day.split(",");
                for (String d : days) {
                    if (!TextUtils.isEmpty(sbDay))
                        sbDay.append(", ");
                    sbDay.append(d);
                }
                stpViewHolder.tvDay.setText(sbDay.toString());
                String amount = mItem.optString("installment");
                StringBuffer sbAmount = new StringBuffer("");
                String amounts[] = amount.split(",");
                for (String a : amounts) {
                    if (!TextUtils.isEmpty(sbAmount))
                        sbAmount.append(", ");
                    sbAmount.append("Rs ").append(Utility.currencyFormat(Double.parseDouble(a)));
                }
                stpViewHolder.tvAmount.setText(sbAmount.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        private class STPViewHolder extends RecyclerView.ViewHolder {

            private TextView fromSchemeText;
            private TextView toSchemeText;
            private TextView tvDay;
            private TextView tvAmount;
            private LinearLayout fullView;

            private STPViewHolder(View itemView) {
                super(itemView);
                fromSchemeText = itemView.findViewById(R.id.fromSchemeText);
                toSchemeText = itemView.findViewById(R.id.toSchemeText);
                tvDay = itemView.findViewById(R.id.tvDay);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                fullView = itemView.findViewById(R.id.fullView);
            }
        }
    }
}
