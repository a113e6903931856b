/*
 * Builds the account screen: the selected investor's name, email and accent colour, an onboarding
 * strip for KYC, account and invest, the risk profile, goal and cart counts, and rows that open
 * other screens. Nearly every value shown is read from SessionUtil keys, and the fragment writes
 * fresh values back to the same store. A collapsible list lets the user switch between the primary
 * investor, secondary investors parsed from a session JSON array, and an "All Members" group view.
 * Each switch rewrites the selection keys, redraws the header and sections, and starts server
 * calls whose results go back into the session.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CartActivity;
import com.fenvora.finnsys.activity.EditProfileActivity;
import com.fenvora.finnsys.activity.FSConsolidatePortfolioActivity;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.activity.LatestTransactionsActivity;
import com.fenvora.finnsys.activity.MySipActivityV2;
import com.fenvora.finnsys.activity.NotificationActivity;
import com.fenvora.finnsys.activity.ReferFriendActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.activity.SupportActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.CircleView;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.UIVersion;
import com.fenvora.finnsys.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AccountFragment extends Fragment implements View.OnClickListener, IFragmentVisibleListener {

    private RecyclerView rvUserList;
    private TextView tvGroupHeadName, tvGroupHeadEmail, tvRiskProfile, tvGoalCount, tvCartCount, tvAdvisorName;
    /**
     * Display names in a fixed order: index 0 is the primary investor, then the secondary
     * investors in session array order, then "All Members" when a group exists. The adapter maps
     * positions back to investors using this order.
     */
    private ArrayList<String> userList;
    private CircleView vwCircle;
    private View llChangeUser;
    private ImageView imgGroupHead;

    //Individual investor selection state
    private int selectedRadioIndex = 0;
    /**
     * False while the group view is selected. Seeded from Utility in init, and mirrored to the
     * session key "individualPortfolioView" whenever a row click changes it.
     */
    private boolean individualPortfolioView = true;
    /**
     * Id of the investor whose data is shown. Parsed from the session in init and replaced when a
     * different investor row is picked.
     */
    private Long currentInvestorId;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain every view id that init, setInvestStatus and updateUI look up.
        // Those lookups are dereferenced without null checks, so a missing id throws a
        // NullPointerException.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_account, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here, not in onCreateView, because every lookup goes through getView(), which
        // is null until onCreateView has returned.
        init();
    }

    private void init() {

        tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        tvAdvisorName = getView().findViewById(R.id.tvAdvisorName);
        imgGroupHead = getView().findViewById(R.id.imgGroupHead);
        tvRiskProfile = getView().findViewById(R.id.tvRiskProfile);
        vwCircle = getView().findViewById(R.id.vwCircle);
        tvAdvisorName.setText(SessionUtil.getValueForKey(getActivity(), "advisor_name"));
        tvGoalCount = getView().findViewById(R.id.tvGoalCount);
        tvCartCount = getView().findViewById(R.id.tvCartCount);
        // Counts start from the last cached values, or "0" when nothing is cached yet.
        // callHomeService replaces them with the server's figures.
        if (SessionUtil.hasKey(getActivity(), "goalCount")) {
            tvGoalCount.setText(SessionUtil.getValueForKey(getActivity(), "goalCount"));

        } else tvGoalCount.setText("0");
        if (SessionUtil.hasKey(getActivity(), "cartCount")) {
            tvCartCount.setText(SessionUtil.getValueForKey(getActivity(), "cartCount"));
        } else tvCartCount.setText("0");
        getView().findViewById(R.id.rlInvestments).setOnClickListener(this);
        getView().findViewById(R.id.rlFolio).setOnClickListener(this);
        getView().findViewById(R.id.rlSip).setOnClickListener(this);
        getView().findViewById(R.id.rlLatestTransactions).setOnClickListener(this);
        getView().findViewById(R.id.rlTransactionAccounts).setOnClickListener(this);
        getView().findViewById(R.id.rlInbox).setOnClickListener(this);
        getView().findViewById(R.id.rlSupport).setOnClickListener(this);
        getView().findViewById(R.id.rlRefer).setOnClickListener(this);
        getView().findViewById(R.id.cvGoals).setOnClickListener(this);
        getView().findViewById(R.id.cvCart).setOnClickListener(this);
        getView().findViewById(R.id.tvLogout).setOnClickListener(this);

        // Without a gateway, the transaction-accounts and inbox rows are removed. updateUI hides
        // further sections under the same condition.
        if (!Config.isGatewayEnabled()) {
            getView().findViewById(R.id.rlTransactionAccounts).setVisibility(View.GONE);
            getView().findViewById(R.id.rlInbox).setVisibility(View.GONE);
        }

        //Individual investor selection
        llChangeUser = getView().findViewById(R.id.llChangeUser);
        llChangeUser.setOnClickListener(this);
        individualPortfolioView = Utility.isIndividualPortfolioView(getActivity());

        // On first use, the current investor defaults to the logged-in investorId, so the parse
        // below has a stored id to read.
        if (TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "currentInvestorId")))
            SessionUtil.saveValueForKey(getActivity(), "currentInvestorId", SessionUtil.getValueForKey(getActivity(), "investorId"));

        // Long.parseLong throws NumberFormatException if the stored id is empty or not numeric.
        currentInvestorId = Long.parseLong(Utility.getCurrentInvestorId(getActivity()));

        rvUserList = getView().findViewById(R.id.rvUserList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvUserList.setLayoutManager(layoutManager);
        // The adapter is attached before userList is filled. createUserList must run before the
        // first layout pass, because getItemCount dereferences userList.
        rvUserList.setAdapter(new UsersAdapter());
        createUserList();
        if (SessionUtil.hasKey(getActivity(), "goalCount"))
            tvGoalCount.setText(SessionUtil.getValueForKey(getActivity(), "goalCount"));
        if (SessionUtil.hasKey(getActivity(), "cartCount"))
            tvCartCount.setText(SessionUtil.getValueForKey(getActivity(), "cartCount"));
        // Status strip, risk label, accent colour and group-mode visibility are each derived from
        // session keys. The row click and the home response later repeat parts of this.
        setInvestStatus();
        setRiskProfile();
        setInvestorDetails();
        updateUI();
        ((TextView) getView().findViewById(R.id.tvVersion)).setText("Version: 6.3.16");

    }

    //Builds the list of selectable investors
    private void createUserList() {
        // Rebuilds the list from scratch on each call. With groupId set and two secondary
        // investors it becomes ["A (Group Head)", "B", "C", "All Members"], size 4. A size of 1
        // means there is nothing to switch to.
        userList = new ArrayList<>();
        String userName = SessionUtil.getValueForKey(getActivity(), "investorName");
        // The suffix becomes part of the stored display name. Later tick and header comparisons
        // against current_selected_user use the suffixed text.
        if (SessionUtil.hasKey(getActivity(), "groupId"))
            userName = userName + " (Group Head)";
        userList.add(userName);
        //Add users list
        if (SessionUtil.hasKey(getActivity(), "secondaryInvestors")) {

            // A parse failure stops adding secondary names but keeps those already added, and "All
            // Members" is still appended afterwards.
            try {
                JSONArray secondaryInvestors = new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                for (int i = 0; i < secondaryInvestors.length(); i++) {
                    // getString throws when an entry lacks "invname", which ends the loop through
                    // the catch below.
                    userList.add(secondaryInvestors.getJSONObject(i).getString("invname"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (SessionUtil.hasKey(getActivity(), "groupId"))
            userList.add("All Members");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the header name and email on every resume, so changes made while another screen
        // was on top appear here.
        tvGroupHeadName.setText(SessionUtil.getValueForKey(getActivity(), "current_selected_user"));
        setInvestorEmail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlInvestments:
                Intent intent = new Intent(getActivity(), FSConsolidatePortfolioActivity.class);
                // Passes the display name of the current selection, which may be "All Members".
                intent.putExtra("investorName", SessionUtil.getValueForKey(getActivity(), "current_selected_user"));
                startActivity(intent);
                break;
            case R.id.rlTransactionAccounts:
                // The viewOnly extra is set to true for this entry point.
                startActivity(new Intent(getActivity(), SelectInvestorActivity.class).putExtra("viewOnly", true));
                break;
            case R.id.rlFolio:
                if (Config.getUIVersion() == UIVersion.v2)
                    startActivity(new Intent(getActivity(), FSConsolidatePortfolioActivity.class));
                else
                    startActivity(new Intent(getActivity(), FSConsolidatePortfolioActivity.class));
                break;
            case R.id.rlSip:
                startActivity(new Intent(getActivity(), MySipActivityV2.class).putExtra("screen", "sip"));
                break;
            case R.id.rlLatestTransactions:
                startActivity(new Intent(getActivity(), LatestTransactionsActivity.class));
                break;
            case R.id.rlInbox:
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            case R.id.rlSupport:
                startActivity(new Intent(getActivity(), SupportActivity.class));
                break;
            case R.id.tvLogout:
                // Logout is delegated entirely to Utility.
                Utility.logout(getActivity());
                break;
            case R.id.rlRefer:
                startActivity(new Intent(getActivity(), ReferFriendActivity.class));
                break;
            case R.id.cvGoals:
                startActivity(new Intent(getActivity(), GoalsActivity.class));
                break;
            case R.id.cvCart:
                startActivity(new Intent(getActivity(), CartActivity.class));
                break;

            //Toggle the investor selection list
            case R.id.llChangeUser:
                // With groupId present the list always holds at least the primary name and "All
                // Members". This dialog can therefore only appear when there is no group and no
                // secondary investor.
                if (userList.size() == 1) {
                    new AlertDialog.Builder(getActivity()).setMessage("Oops - you have no members added in your group. Ask your distributor to add members in your Group, if you need")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();

                } else {
                    // Toggles the list open or closed. The arrow turns 180 degrees and the row is
                    // tinted while open. The adapter's row click relies on this toggle to close
                    // the list again.
                    if (rvUserList.getVisibility() == View.VISIBLE) {
                        rvUserList.setVisibility(View.GONE);
                        getView().findViewById(R.id.imgChangeUser).setRotation(0);
                        llChangeUser.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    } else {
                        rvUserList.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.imgChangeUser).setRotation(180);
                        llChangeUser.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dividerColor));
                    }
                }
                break;

        }
    }

    /**
     * Starts from the primary investor's email. When the current investor is someone else, it
     * looks in the secondary array for a matching "invid" and shows that entry's "invemail". If
     * nothing matches, the primary email stays.
     */
    private void setInvestorEmail() {
        tvGroupHeadEmail.setText(SessionUtil.getValueForKey(getActivity(), "investorEmail"));
        if (!Utility.getCurrentInvestorId(getActivity()).equalsIgnoreCase(SessionUtil.getValueForKey(getActivity(), "investorId"))) {
            if (SessionUtil.hasKey(getActivity(), "secondaryInvestors")) {
                try {
                    JSONArray secondaryInvestors = new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                    for (int i = 0; i < secondaryInvestors.length(); i++) {
                        // optString yields "" when "invid" is absent, so such entries never match
                        // a non-empty current id. The id match ignores case because both sides are
                        // strings.
                        if (Utility.getCurrentInvestorId(getActivity()).equalsIgnoreCase(secondaryInvestors.getJSONObject(i).optString("invid"))) {
                            tvGroupHeadEmail.setText(secondaryInvestors.getJSONObject(i).optString("invemail"));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Three states, checked in order. If the account is added, all three steps are green with
     * ticks and both dividers show. Otherwise, a kyc_stat of SUBMITTED or OK (any case) makes only
     * KYC green. In every other case all three steps are grey.
     */
    private void setInvestStatus() {
        if (SessionUtil.getValueForKey(getActivity(), "is_account_added").equalsIgnoreCase("true")) {
            getView().findViewById(R.id.imgKYC).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_green_rouded_corners));
            getView().findViewById(R.id.imgAccount).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_green_rouded_corners));
            getView().findViewById(R.id.imgInvest).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_green_rouded_corners));
            ((ImageView) getView().findViewById(R.id.imgAccountStatus)).setImageResource(R.drawable.ic_tick);
            ((ImageView) getView().findViewById(R.id.imgInvestStatus)).setImageResource(R.drawable.ic_tick);
            ((ImageView) getView().findViewById(R.id.imgKYCStatus)).setImageResource(R.drawable.ic_tick);
            getView().findViewById(R.id.tvDividerKyc).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvDividerAccount).setVisibility(View.VISIBLE);

        } else if (SessionUtil.getValueForKey(getActivity(), "kyc_stat").equalsIgnoreCase("SUBMITTED") || SessionUtil.getValueForKey(getActivity(), "kyc_stat").equalsIgnoreCase("OK")) {
            // This branch never sets tvDividerKyc, so that divider keeps whatever visibility it
            // had before.
            getView().findViewById(R.id.imgKYC).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_green_rouded_corners));
            getView().findViewById(R.id.imgAccount).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_grey_rounded_corners));
            getView().findViewById(R.id.imgInvest).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_grey_rounded_corners));
            ((ImageView) getView().findViewById(R.id.imgAccountStatus)).setImageResource(R.drawable.ic_cross_new);
            ((ImageView) getView().findViewById(R.id.imgInvestStatus)).setImageResource(R.drawable.ic_cross_new);
            ((ImageView) getView().findViewById(R.id.imgKYCStatus)).setImageResource(R.drawable.ic_tick);
            getView().findViewById(R.id.tvDividerAccount).setVisibility(View.INVISIBLE);

        } else {
            // Covers an account that is not added and any kyc_stat other than SUBMITTED or OK,
            // including an empty value.
            getView().findViewById(R.id.imgKYC).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_grey_rounded_corners));
            getView().findViewById(R.id.imgAccount).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_grey_rounded_corners));
            getView().findViewById(R.id.imgInvest).setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_btn_grey_rounded_corners));
            ((ImageView) getView().findViewById(R.id.imgAccountStatus)).setImageResource(R.drawable.ic_cross_new);
            ((ImageView) getView().findViewById(R.id.imgInvestStatus)).setImageResource(R.drawable.ic_cross_new);
            ((ImageView) getView().findViewById(R.id.imgKYCStatus)).setImageResource(R.drawable.ic_cross_new);
            getView().findViewById(R.id.tvDividerKyc).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.tvDividerAccount).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The label resets to "Not Computed" in black on each call. risk_id values 1 to 4 map to named
     * levels. Any other non-empty id keeps "Not Computed" but still takes the colour Utility
     * returns for that text.
     */
    private void setRiskProfile() {
        tvRiskProfile.setText("Not Computed");
        tvRiskProfile.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "risk_id"))) {
            switch (SessionUtil.getValueForKey(getActivity(), "risk_id")) {
                case "1":
                    tvRiskProfile.setText("Conservative");
                    break;
                case "2":
                    tvRiskProfile.setText("Moderate");
                    break;
                case "3":
                    tvRiskProfile.setText("Aggressive");
                    break;
                case "4":
                    tvRiskProfile.setText("Very Aggressive");
                    break;
            }
            tvRiskProfile.setTextColor(Utility.getUserRiskProfileColor(getActivity(), tvRiskProfile.getText().toString()));
        }
    }

    //Adding individual color for selected investor
    private void setInvestorDetails() {
        // An empty stored colour falls back to "#0C4FDC". Color.parseColor throws
        // IllegalArgumentException on a malformed string, and only the stroke step below is inside
        // the try.
        String color = SessionUtil.getValueForKey(getActivity(), "selected_investor_color");
        if (TextUtils.isEmpty(color))
            color = "#0C4FDC";
        tvGroupHeadName.setTextColor(Color.parseColor(color));
        imgGroupHead.setColorFilter(Color.parseColor(color));
        vwCircle.setTint(Color.parseColor(color));
        try {
            // The cast sits in the try because the background may not be a GradientDrawable. A
            // ClassCastException or null only skips the outline stroke.
            GradientDrawable background = (GradientDrawable) imgGroupHead.getBackground();
            background.setStroke(Utility.dp2px(getActivity(), 1), Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the "pandl" service for the current investor, or for the whole group when group
     * view is active. It stores the summed current value under "current_value". A progress dialog
     * is shown, and each of the three callbacks dismisses it.
     */
    private void getCurrentValue() {
        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username"))
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        if (SessionUtil.hasKey(getActivity(), "password"))
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        params.put("svc", "pandl");
        params.put("tojson", 1);
        params.put("retperc", 0);

        if (Utility.isIndividualPortfolioView(getActivity()))
            params.put("invid", Utility.getCurrentInvestorId(getActivity()));
        else
            params.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));

        Utility.showProgressDialog(getActivity());

        RestClient.callService(getActivity(), 3 * 60, params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                if (response.body() != null) {
                    try {
                        JSONObject responseObj = new JSONObject(response.body());
                        // Only code 1 is processed. Any other code leaves the previously stored
                        // current_value untouched.
                        if (responseObj.getInt("code") == 1) {
                            JSONArray folioArray = responseObj.getJSONArray("results");
                            double currValue = 0.0;
                            for (int i = 0; i < folioArray.length(); i++) {
                                // Commas are stripped before parsing. For example, "1,250.50" and
                                // "300" give 1250.5 + 300 = 1550.5, which is stored as "1550.5".
                                currValue += Double.parseDouble(folioArray.getJSONObject(i).getString("currval").replaceAll(",", ""));
                            }
                            // The reply can arrive after the fragment is detached, when
                            // getActivity() is null, so the save is skipped then.
                            if (getActivity() != null)
                                SessionUtil.saveValueForKey(getActivity(), "current_value", currValue + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }
        }));
    }

    /**
     * Requests the "xirr" service for the same investor-or-group scope as getCurrentValue, with no
     * progress dialog. Failures and error responses are ignored.
     */
    private void fetchXIRR() {
        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username"))
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        if (SessionUtil.hasKey(getActivity(), "password"))
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        params.put("svc", "xirr");
        params.put("constyp", "1");

        if (Utility.isIndividualPortfolioView(getActivity()))
            params.put("invid", Utility.getCurrentInvestorId(getActivity()));
        else
            params.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));

        RestClient.callService(getActivity(), 3 * 60, params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        if (jsonObject.getInt("code") == 1) {
                            // A returned "0" is not saved, so the previous xirr value stays in the
                            // session.
                            if (!jsonObject.optString("xirr").equalsIgnoreCase("0")) {
                                if (getActivity() != null)
                                    SessionUtil.saveValueForKey(getActivity(), "xirr", jsonObject.optString("xirr"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

            @Override
            public void onResponseError() {

            }
        }));
    }

    //Adapter for users list
    private class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int HEADER_VIEW = 0;
        private static final int ITEM_VIEW = 1;

        @Override
        public int getItemCount() {
            // Row count follows userList exactly, so every list position is an investor row or the
            // group row.
            return userList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Row layout is chosen by the same Config flags that choose the fragment layout.
            if (Config.IS_CUSTOM_WITH_COMMON_UI || Config.IS_COMMON) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_user_list, parent, false);
            }
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.userName.setText(userList.get(position));
            // The tick marks the row whose text matches the stored selection, ignoring case.
            if (userList.get(position).equalsIgnoreCase(SessionUtil.getValueForKey(getActivity(), "current_selected_user")))
                userViewHolder.imgTick.setVisibility(View.VISIBLE);
            else
                userViewHolder.imgTick.setVisibility(View.GONE);

            // The listener is replaced on every bind and captures this row's position.
            userViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRadioIndex = position;
                    // Choosing the group only flips the mode. currentInvestorId keeps its old
                    // value, and the session key is written only when the mode actually changes.
                    if (userList.get(position).equals("All Members")) {
                        if (individualPortfolioView) { //Change group portfolio if selected mode is individual investor only
                            individualPortfolioView = false;
                            SessionUtil.saveValueForKey(getActivity(), "individualPortfolioView", Boolean.toString(individualPortfolioView));
                        }
                    } else {
                        // Position 0 is the primary investor. The session is rewritten only when
                        // the view was in group mode or showed a different investor.
                        if (position == 0) { //If primary investor is selected
                            if (!individualPortfolioView || currentInvestorId != Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId"))) { // Check current investor view
                                individualPortfolioView = true;
                                currentInvestorId = Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId"));
                                SessionUtil.saveValueForKey(getActivity(), "individualPortfolioView", Boolean.toString(individualPortfolioView));
                                SessionUtil.saveValueForKey(getActivity(), "currentInvestorId", currentInvestorId.toString());
                            }

                        } else {
                            try {
                                JSONArray secondaryInvestors = new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                                // Positions after the primary shift by one into the secondary
                                // array. Position 2 reads secondaryInvestors[1], matching the
                                // order createUserList used. A parse error leaves the state
                                // unchanged, but the rest of the click still runs.
                                JSONObject investorObject = secondaryInvestors.getJSONObject(position - 1);
                                if (!individualPortfolioView || currentInvestorId != investorObject.getLong("invid")) {
                                    individualPortfolioView = true;
                                    currentInvestorId = investorObject.getLong("invid");
                                    SessionUtil.saveValueForKey(getActivity(), "individualPortfolioView", Boolean.toString(individualPortfolioView));
                                    SessionUtil.saveValueForKey(getActivity(), "currentInvestorId", currentInvestorId.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // The stored display name drives the header, the tick, and updateUI's check
                    // for "All Members".
                    SessionUtil.saveValueForKey(getActivity(), "current_selected_user", userList.get(position));
                    tvGroupHeadName.setText(SessionUtil.getValueForKey(getActivity(), "current_selected_user"));
                    // The primary investor in individual mode always gets "#0C4FDC". Every other
                    // row, including "All Members", uses Utility's colour for index position - 1;
                    // for example, position 2 asks for index 1.
                    String selectedColor = Utility.getSelectedColor(getActivity(), position - 1);
                    String selectedHexColor = individualPortfolioView && (currentInvestorId == Long.parseLong(SessionUtil.getValueForKey(getActivity(), "investorId"))) ? "#0C4FDC" : selectedColor;
                    SessionUtil.saveValueForKey(getActivity(), "selected_investor_color", selectedHexColor);
                    setInvestorDetails();
                    // Rebinds all rows so the tick moves to the new selection.
                    notifyDataSetChanged();
                    // The current-value and XIRR requests are started without waiting for each
                    // other or for the home call below. Only the current-value request shows the
                    // progress dialog.
                    getCurrentValue();
                    fetchXIRR();
                    // The list is open whenever a row can be tapped, so simulating a click on the
                    // header takes the close branch of the toggle.
                    llChangeUser.callOnClick();
                    updateUI();
                    callHomeService();
                    setInvestorEmail();
                }
            });

            // The last row has no divider beneath it.
            if (position == userList.size() - 1)
                userViewHolder.vwDivider.setVisibility(View.GONE);
            else
                userViewHolder.vwDivider.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so holders are never reused
            // between rows. onCreateViewHolder ignores the type.
            return position;
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {

            private TextView userName;
            private RelativeLayout rlMain;
            private ImageView imgTick;
            private View vwDivider;

            private UserViewHolder(View itemView) {
                super(itemView);
                userName = itemView.findViewById(R.id.userName);
                rlMain = itemView.findViewById(R.id.rlMain);
                imgTick = itemView.findViewById(R.id.imgTick);
                vwDivider = itemView.findViewById(R.id.vwDivider);
            }
        }

    }

    @Override
    public void onFragmentVisible() {
        // Each time the host reports this fragment visible, the home data is refreshed.
        callHomeService();
    }

    /**
     * Sends the "home" request for the current investor together with device details and the push
     * token. Nothing is sent while offline. A successful reply refreshes permission flags, account
     * status, goal and cart counts, and risk data in the session and on screen.
     */
    private void callHomeService() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            if (SessionUtil.hasKey(getActivity(), "username"))
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            if (SessionUtil.hasKey(getActivity(), "password"))
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            params.put("svc", "home");
            params.put("dtyp", "A");
            params.put("dver", "6.3.16");
            params.put("dbn", 112);
            params.put("did", Utility.getFirebaseToken(getActivity()));
            params.put("invid", Utility.getCurrentInvestorId(getActivity()));

            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Both the activity check and the null body check guard against replies that
                    // arrive after detachment or carry no content.
                    if (getActivity() != null && response.body() != null) {
                        try {
                            JSONObject responseObj = new JSONObject(response.body());
                            if (responseObj.getInt("code") == 1) {
                                // allow_switch is saved as "true" when the key is missing or
                                // empty. It becomes "false" only when a non-empty value other than
                                // "true" arrives; for example, "no" gives "false" and "" gives
                                // "true".
                                if (responseObj.has("allowswitch")) {
                                    if (!responseObj.getString("allowswitch").equalsIgnoreCase("")) {
                                        if (responseObj.getString("allowswitch").equalsIgnoreCase("true"))
                                            SessionUtil.saveValueForKey(getActivity(), "allow_switch", "true");
                                        else
                                            SessionUtil.saveValueForKey(getActivity(), "allow_switch", "false");
                                    } else
                                        SessionUtil.saveValueForKey(getActivity(), "allow_switch", "true");
                                } else
                                    SessionUtil.saveValueForKey(getActivity(), "allow_switch", "true");

                                // Same rule as allow_switch, applied to allow_sell.
                                if (responseObj.has("allowsell")) {
                                    if (!responseObj.getString("allowsell").equalsIgnoreCase("")) {
                                        if (responseObj.getString("allowsell").equalsIgnoreCase("true"))
                                            SessionUtil.saveValueForKey(getActivity(), "allow_sell", "true");
                                        else
                                            SessionUtil.saveValueForKey(getActivity(), "allow_sell", "false");
                                    } else
                                        SessionUtil.saveValueForKey(getActivity(), "allow_sell", "true");
                                } else
                                    SessionUtil.saveValueForKey(getActivity(), "allow_sell", "true");

                                String gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");
                                // NSE gateways need a non-empty inv_iin_list and MFU gateways need
                                // a non-empty inv_can_list. Failing those, any gateway passes with
                                // a non-empty inv_code_list. The strip is not redrawn here; the
                                // saved flag is shown the next time setInvestStatus runs.
                                if ("NSE".equalsIgnoreCase(gwName) && responseObj.has("inv_iin_list") && responseObj.optJSONArray("inv_iin_list") != null && responseObj.optJSONArray("inv_iin_list").length() > 0) {
                                    SessionUtil.saveValueForKey(getActivity(), "is_account_added", "true");
                                } else if ("MFU".equalsIgnoreCase(gwName) && responseObj.has("inv_can_list") && responseObj.optJSONArray("inv_can_list") != null && responseObj.optJSONArray("inv_can_list").length() > 0) {
                                    SessionUtil.saveValueForKey(getActivity(), "is_account_added", "true");
                                } else if (responseObj.has("inv_code_list") && responseObj.optJSONArray("inv_code_list") != null && responseObj.getJSONArray("inv_code_list").length() > 0) {
                                    SessionUtil.saveValueForKey(getActivity(), "is_account_added", "true");
                                } else
                                    SessionUtil.saveValueForKey(getActivity(), "is_account_added", "false");

                                // getString throws if "goal" or "cart" is missing. The catch below
                                // then skips the count and risk updates that follow.
                                SessionUtil.saveValueForKey(getActivity(), "goalCount", responseObj.getString("goal"));
                                SessionUtil.saveValueForKey(getActivity(), "cartCount", responseObj.getString("cart"));
                                // A non-zero goal count makes the goals card visible. A zero count
                                // does not hide it again.
                                if (!responseObj.optString("goal").equalsIgnoreCase("0")) {
                                    getView().findViewById(R.id.cvGoals).setVisibility(View.VISIBLE);
                                    tvGoalCount.setText(responseObj.optString("goal"));
                                } else {
                                    tvGoalCount.setText("0");
                                }
                                if (!responseObj.optString("cart").equalsIgnoreCase("0")) {
                                    tvCartCount.setText(responseObj.optString("cart"));
                                } else {
                                    tvCartCount.setText("0");
                                }
                                // Missing risk fields are saved as "". setRiskProfile then shows
                                // "Not Computed" for an empty id.
                                SessionUtil.saveValueForKey(getActivity(), "risk_name", responseObj.optString("risk_name", ""));
                                SessionUtil.saveValueForKey(getActivity(), "risk_id", responseObj.optString("risk_id", ""));
                                setRiskProfile();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }

                @Override
                public void onResponseError() {
                }
            }));
        }
    }

    /**
     * Group view hides the goal/cart counts, account status and risk rows. The edit-profile row
     * then shows a refusal dialog instead of opening the editor. The click listener is replaced on
     * every call, so only the latest mode's behaviour applies.
     */
    private void updateUI() {

        if (SessionUtil.getValueForKey(getActivity(), "current_selected_user").equalsIgnoreCase("All Members")) {
            getView().findViewById(R.id.llGoalCartCount).setVisibility(View.GONE);
            getView().findViewById(R.id.tvAccountStatus).setVisibility(View.GONE);
            getView().findViewById(R.id.rlStatus).setVisibility(View.GONE);
            getView().findViewById(R.id.llRisk).setVisibility(View.GONE);
            getView().findViewById(R.id.llEditProfile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtil.showDialog(getActivity(), "Action not allowed", "You are trying to view the profile for complete group. Please select individual investor to view.");
                }
            });
        } else {
            getView().findViewById(R.id.llGoalCartCount).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvAccountStatus).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.rlStatus).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llRisk).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llEditProfile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), EditProfileActivity.class));
                }
            });
        }
        // Applied after the branch above, so it overrides the VISIBLE states set there. The risk
        // row is not affected by this check.
        if (!Config.isGatewayEnabled()) {
            getView().findViewById(R.id.llGoalCartCount).setVisibility(View.GONE);
            getView().findViewById(R.id.tvAccountStatus).setVisibility(View.GONE);
            getView().findViewById(R.id.rlStatus).setVisibility(View.GONE);
        }
    }
}
