/*
 * Shows a list of investors with their profit or loss, purchase cost and current value, and hands
 * the tapped investor's id back to the calling screen. onCreate seeds userList with a family-total
 * row (id "-1") when the session has a group. When the CAGR setting is on, it also adds the
 * primary and secondary investors from the session. It then calls fetchProfitLoss once for each
 * seeded row. A response with code 1 sums the returned holdings into the matching row and, with
 * the CAGR setting off, builds per-investor rows through familyMap and appends them. Each such
 * response then installs a fresh UserInfoAdapter over userList.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FSChangeUserActivityV2 extends AppCompatActivity {

    private RecyclerView rvUsers;

    /**
     * Rows the adapter shows, in order. The id "-1" marks the family-total row: it is requested by
     * group_id instead of invid, and it returns "-1" as invId when tapped.
     */
    private ArrayList<FamilyDetails> userList = new ArrayList<FamilyDetails>();
    /**
     * Per-investor totals keyed by inv_id, filled only when Config.showCagrInChangeUser() is
     * false. Several result entries with the same inv_id are summed into one entry, so each
     * investor appears once here.
     */
    private Map<String, FamilyDetails> familyMap = new HashMap<String, FamilyDetails>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_v2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        rvUsers = findViewById(R.id.rvUserList);
        setTitle("");

        // The family-total row is added only when the session holds a groupId, because its request
        // sends that value as group_id.
        if(SessionUtil.hasKey(this, "groupId")) {
            userList.add(new FamilyDetails("Family Total", "-1"));
        }

        // With the CAGR setting on, each investor gets its own row and its own request, so the
        // cagr returned for that investor can be shown. With it off, investor rows are derived
        // from the group response instead.
        if(Config.showCagrInChangeUser()) {
            String investorName = SessionUtil.getValueForKey(this, "investorName");
            userList.add(new FamilyDetails(investorName, SessionUtil.getValueForKey(this, "investorId")));
            if(SessionUtil.hasKey(this, "secondaryInvestors")) {
                try {
                    // secondaryInvestors is stored as a JSON array of objects with invname and
                    // invid. If the value is malformed, the error is logged and any rows added
                    // before the failure stay in the list.
                    JSONArray investors = new JSONArray(SessionUtil.getValueForKey(this,"secondaryInvestors"));
                    for(int i = 0; i < investors.length(); i++) {
                        userList.add(new FamilyDetails(investors.getJSONObject(i).getString("invname"), investors.getJSONObject(i).getString("invid")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        setTitle(SessionUtil.getValueForKey(this, "advisor_name"));

        // One request per seeded row. With the CAGR setting off and no groupId, the list is empty
        // here, so no request is made and no adapter is ever set.
        for(FamilyDetails fd: userList) {
            fetchProfitLoss(fd.id);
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
     * Requests the pandl service for one row. An id of "-1" sends the session groupId as group_id;
     * any other id is sent as invid. Credentials are added only when they are present in the
     * session.
     */
    private void fetchProfitLoss(String id) {
        if(NetworkUtil.isConnectedToInternet(this)) {
            Utility.showProgressDialog(this);
            Map<String, Object> params = new HashMap<>();
            if(SessionUtil.hasKey(this, "username"))
                params.put("log", SessionUtil.getValueForKey(this, "username"));
            if(SessionUtil.hasKey(this, "password"))
                params.put("pwd", SessionUtil.getValueForKey(this, "password"));
            params.put("svc", "pandl");
            params.put("tojson", 1);
            params.put("retperc", 0);

            if (!id.equals("-1")) {
                params.put("invid", id);
            } else {
                params.put("group_id", SessionUtil.getValueForKey(this, "groupId"));
            }

            RestClient.callService(this, 180, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null) {
                        try {

                            JSONObject obj = new JSONObject(response.body());

                            // Code 0 shows a generic error toast. Code 1 is the only value that
                            // fills rows and sets the adapter. Any other code leaves the screen
                            // unchanged apart from the dismissed progress dialog.
                            if (obj.getInt("code") == 0) {
                                Toast.makeText(FSChangeUserActivityV2.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            } else if (obj.getInt("code") == 1) {
                                try {
                                    JSONArray res = obj.getJSONArray("results");

                                    double profit = 0;
                                    double currval = 0;
                                    double purchaseCost = 0;

                                    // Sums every result entry into totals for the requested row.
                                    // Amounts arrive as strings with comma separators, so
                                    // "1,23,456.50" becomes 123456.5 before Double.parseDouble.
                                    for (int i = 0; i < res.length(); i++) {
                                        JSONObject cur = res.getJSONObject(i);

                                        double curval = Double.parseDouble(cur.getString("currval").replaceAll(",", ""));
                                        double curPurchaseCost = Double.parseDouble(cur.getString("purcost").replaceAll(",", ""));
                                        double curprofit = Double.parseDouble(cur.getString("pl").replaceAll(",", ""));

                                        currval += curval;
                                        purchaseCost += curPurchaseCost;
                                        profit += curprofit;

                                        // Without the CAGR setting, each entry is also credited to
                                        // its own investor via inv_id, and new investors start at
                                        // zero. For example, two entries for one investor with pl
                                        // 100 and -40 leave that investor's profit at 60.
                                        if(!Config.showCagrInChangeUser()) {
                                            String investorId = cur.getString("inv_id");
                                            FamilyDetails fd;
                                            if (familyMap.containsKey(investorId)) {
                                                fd = familyMap.get(investorId);
                                            } else {
                                                fd = new FamilyDetails(cur.getString("inv_name"), investorId);
                                                fd.setCurrentValue(0);
                                                fd.setInvestedValue(0);
                                                fd.setProfit(0);
                                            }

                                            fd.setCurrentValue(fd.getCurrVal() + curval);
                                            fd.setInvestedValue(fd.getInvVal() + curPurchaseCost);
                                            fd.setProfit(fd.getProfit() + curprofit);

                                            familyMap.put(investorId, fd);
                                        }
                                    }

                                    // optString yields an empty string when the response carries
                                    // no cagr.
                                    String cagr = obj.optString("cagr");

                                    // Only the first row whose id equals the requested id receives
                                    // the totals. A response for an id not found in the list
                                    // changes no row.
                                    for(FamilyDetails fd: userList) {
                                        if(!id.equals(fd.id))
                                            continue;
                                        fd.setCurrentValue(currval);
                                        fd.setInvestedValue(purchaseCost);
                                        fd.setCagr(cagr);
                                        fd.setProfit(profit);
                                        break;
                                    }

                                    // Appends the group's investors in HashMap iteration order,
                                    // which need not match response order. It then adds
                                    // zero-valued rows for the primary investor and for any
                                    // secondary investor with no holdings in the response, so
                                    // every session investor can still be picked.
                                    if(!Config.showCagrInChangeUser()) {
                                        Set<String> investors = new HashSet<>();

                                        for(String inv : familyMap.keySet()) {
                                            userList.add(familyMap.get(inv));
                                            investors.add(inv);
                                        }

                                        if(!investors.contains(SessionUtil.getValueForKey(FSChangeUserActivityV2.this, "investorId"))) {
                                            FamilyDetails fd = new FamilyDetails(SessionUtil.getValueForKey(FSChangeUserActivityV2.this, "investorName"), SessionUtil.getValueForKey(FSChangeUserActivityV2.this, "investorId"));
                                            fd.setCurrentValue(0);
                                            fd.setInvestedValue(0);
                                            fd.setProfit(0);
                                            userList.add(fd);
                                        }

                                        if (SessionUtil.hasKey(FSChangeUserActivityV2.this, "secondaryInvestors")) {
                                            try {
                                                JSONArray secondaryInvestors = new JSONArray(SessionUtil.getValueForKey(FSChangeUserActivityV2.this, "secondaryInvestors"));
                                                for (int i = 0; i < secondaryInvestors.length(); i++) {
                                                    if (!investors.contains(secondaryInvestors.getJSONObject(i).getString("invid"))) {
                                                        FamilyDetails fd = new FamilyDetails(secondaryInvestors.getJSONObject(i).getString("invname"), secondaryInvestors.getJSONObject(i).getString("invid"));
                                                        fd.setCurrentValue(0);
                                                        fd.setInvestedValue(0);
                                                        fd.setProfit(0);
                                                        userList.add(fd);
                                                    }
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The adapter is replaced after every code-1 response, even when
                                // reading the results failed part way. The seeded rows and any
                                // totals written before the failure are therefore still shown.
                                LinearLayoutManager llm =  new LinearLayoutManager(FSChangeUserActivityV2.this);
                                rvUsers.setLayoutManager(llm);
                                rvUsers.setAdapter(new UserInfoAdapter());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The progress dialog is dismissed on each outcome; only a failed call shows a
                // toast.
                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    Utility.dismissProgressDialog();
                    Toast.makeText(FSChangeUserActivityV2.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }

            }));
        }
        else {
            // Offline, no request is sent and this call sets no adapter.
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * One list row: a display name, an id (an investor id or "-1" for the family total) and the
     * summed current value, invested value, profit and cagr text. The numbers start at 0 and cagr
     * at null until a response fills them.
     */
    private class FamilyDetails {
        public FamilyDetails(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public double getCurrVal() {
            return currVal;
        }

        public double getInvVal() {
            return invVal;
        }

        public double getProfit() {
            return profit;
        }

        public void setCurrentValue(double currVal) {
            this.currVal = currVal;
        }

        public void setInvestedValue(double invVal) {
            this.invVal = invVal;
        }

        public void setCagr(String cagr) {
            this.cagr = cagr;
        }

        public void setProfit(double profit) {
            this.profit = profit;
        }

        public double currVal, invVal, profit;
        public String cagr, name, id;
    }

    /**
     * Binds rows straight from userList, so its size and contents at bind time decide what is
     * shown.
     */
    private class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.UserInfoViewHolder> {

        @Override
        public int getItemCount() {
            return userList.size();
        }

        @Override
        public UserInfoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_change_user_info_v2, parent, false);
            return new UserInfoViewHolder(view);
        }


        @Override
        public void onBindViewHolder(UserInfoViewHolder holder, final int position) {

            final FamilyDetails cu = userList.get(position);
            final boolean individualPortfolioView = Utility.isIndividualPortfolioView(FSChangeUserActivityV2.this);
            // highlight the family total in group view, or the current investor in individual view
            if ((!individualPortfolioView && Objects.equals(cu.id, "-1") )
                    || (individualPortfolioView && Objects.equals(cu.id, SessionUtil.getValueForKey(FSChangeUserActivityV2.this,
                    "currentInvestorId")))) {
                holder.llDetails.setBackgroundColor(Color.parseColor("#E7F4FB"));
            } else {
                holder.llDetails.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            // Tapping a row returns its id as the invId extra with RESULT_OK and closes the
            // screen; the family-total row returns "-1".
            holder.llDetails.setOnClickListener(v -> {
                Intent returnInvId = new Intent();
                returnInvId.putExtra("invId", cu.id);
                setResult(RESULT_OK, returnInvId);
                FSChangeUserActivityV2.this.finish();
            });

            holder.tvName.setText(cu.name);
            holder.tvProfit.setText("₹" + Utility.currencyFormat(cu.profit));
            // A profit of exactly zero counts as a gain and gets the gain colour.
            if(cu.profit >= 0) {
                holder.tvProfit.setTextColor(ContextCompat.getColor(FSChangeUserActivityV2.this, R.color.color_23BC26));
            } else {
                holder.tvProfit.setTextColor(ContextCompat.getColor(FSChangeUserActivityV2.this, R.color.app_red));
            }
            // Without the CAGR setting, the CAGR views keep whatever the layout defines.
            if(Config.showCagrInChangeUser()) {
                holder.tvCAGR.setText(cu.cagr);
                // cagr is a server string, so a "-" anywhere in it marks a loss. Rows whose
                // request has not succeeded still hold null, which displays as empty text and is
                // coloured as a gain.
                if (cu.cagr != null && cu.cagr.contains("-"))
                    holder.tvCAGR.setTextColor(ContextCompat.getColor(FSChangeUserActivityV2.this, R.color.app_red));
                else
                    holder.tvCAGR.setTextColor(ContextCompat.getColor(FSChangeUserActivityV2.this, R.color.color_23BC26));

                holder.tvCAGRString.setText("Gain (CAGR)");
            }
            holder.tvAmount.setText(cu.name);
            holder.tvPurchaseCost.setText("₹"+ Utility.currencyFormat(cu.invVal));
            holder.tvAmount.setText("₹"+ Utility.currencyFormat(cu.currVal));
            holder.tvProfit.setText("₹"+ Utility.currencyFormat(cu.profit));

        }

        /**
         * Returning the position gives every row its own view type, so a holder is never reused
         * for a different position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        private class UserInfoViewHolder extends RecyclerView.ViewHolder {

            private TextView tvName;
            private TextView tvProfit;
            private TextView tvCAGRString;
            private TextView tvPurchaseCost;
            private TextView tvCAGR;
            private TextView tvAmount;
            private LinearLayout llDetails;

            private UserInfoViewHolder(View itemView) {
                super(itemView);

                tvName = itemView.findViewById(R.id.tvName);
                tvProfit = itemView.findViewById(R.id.tvProfit);
                tvCAGRString = itemView.findViewById(R.id.tvCAGRString);
                tvPurchaseCost = itemView.findViewById(R.id.tvPurchaseCost);
                tvCAGR = itemView.findViewById(R.id.tvCAGR);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                llDetails = itemView.findViewById(R.id.llDetails);
            }

        }
    }
}
