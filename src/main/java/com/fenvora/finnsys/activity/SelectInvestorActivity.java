/*
 * Shows the current investor's transaction accounts so the user can browse them or pick one for a
 * transaction, then opens the mandate, checkout or account-creation screen. On creation it asks
 * the platform service for the investor's transaction gateway. The gateway name in the reply (NSE,
 * MFU or anything else) decides which session keys are saved, which JSON array fills iinList, and
 * which tag field and intent extras are used later. The nested adapter draws each account as an
 * expandable card and, for NSE, fetches extra details per row through clientMasterReport. The
 * bottom proceed button scans the accounts for a single-holder one and then calls checkKYCStatus,
 * which picks the next screen from the KYC status.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.nse.v2.NseV2RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.ConversionHelper;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.InvestorIinBean;
import com.fenvora.finnsys.model.KycStatusEnum;
import com.fenvora.finnsys.model.OtmBean;
import com.fenvora.finnsys.model.nse.v2.dto.reports.ClientMasterReportDataDto;
import com.fenvora.finnsys.model.nse.v2.request.reports.ClientMasterReportRequest;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;
import com.fenvora.finnsys.model.response.CheckKycResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectInvestorActivity extends AppCompatActivity {

    /**
     * Accounts parsed from the gateway reply. It stays null until a reply with a non-empty list
     * field arrives. The adapter reads rows from it by position, and clientMasterReport writes
     * fetched details back into its elements.
     */
    private List<InvestorIinBean> iinList;
    /**
     * Read from the "viewOnly" extra. When true, the title changes, no row gets a proceed button,
     * and a loaded list shows the bottom proceed button instead of the select-account label.
     */
    private boolean viewOnly = false;
    /**
     * Makes the automatic expansion of row 0 happen once per activity instance. Later rebinds of
     * that row keep whatever expanded state the user set.
     */
    private boolean openFirstTime = false;
    /**
     * Set only by a row click, just before it is sent as the "iin" or "can" extra. selectedIinName
     * is set the same way.
     */
    private String selectedIin;
    private String selectedIinName;
    /**
     * Taken from GWNAME in the reply and compared case-insensitively with "NSE" and "MFU". Any
     * other value, including null before the reply arrives, takes the third branch in each check.
     */
    private String gwName;
    private TextView tvGroupHeadName, tvGroupHeadEmail, tvAdvisor;
    /**
     * Holder names from the caller, split on "joint" to count holders. The count is compared with
     * the chosen account's tag before checkout.
     */
    private String jointNames = "";
    private InvestorAdapter investorAdapter;
    /**
     * Set to true by the bottom-button scan when any account looks single-holder. Nothing sets it
     * back to false, so it stays true for the rest of this activity's life. It is passed on as
     * "single_user_present".
     */
    private boolean singleUserPresent = false;
    /**
     * Cleared when the viewed investor is not the logged-in one, so the fetch callback does not
     * show the bottom button again.
     */
    private boolean showProceedButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts are chosen by the same config flags that the adapter uses for row layouts,
        // so the view ids looked up below must exist in each variant.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI){
            setContentView(R.layout.activity_select_investor);
        }else{
            setContentView(R.layout.custom_activity_select_investor);
        }
        // Read before the title is set because the title depends on it.
        viewOnly = getIntent().getBooleanExtra("viewOnly", false);
        String title = viewOnly ? "Transaction Accounts" : "Select Transaction Account";
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);
        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        // Bottom proceed button. When Utility.getGwName gives an empty or null name, it goes
        // straight to the video KYC screen and skips the account scan and KYC check.
        findViewById(R.id.rlProceed).setOnClickListener(view -> {
            if(TextUtils.isEmpty(Utility.getGwName(SelectInvestorActivity.this))){
                Intent intent = new Intent(SelectInvestorActivity.this, VideoKYCActivity.class);
                startActivity(intent);
                return;
            }
            // The scan below only sets singleUserPresent. Both branches end in checkKYCStatus, so
            // an empty or unloaded list still reaches the KYC check.
            if (iinList != null && iinList.size() != 0) {
                for (InvestorIinBean bean : iinList) {
                    // Counts holders by splitting the lowercased tag on "joint". For example,
                    // "Asha joint Ravi" gives 2 pieces and "Asha" gives 1. A null tag leaves 0.
                    // Any count below 2 marks the account as single-holder.
                    int length = 0;
                    if ("NSE".equalsIgnoreCase(gwName)) {
                        if (bean.getIinTag() != null) {
                            // String.split drops trailing empty pieces, so a tag that ends in
                            // "joint" also gives 1 and counts as single-holder.
                            length = bean.getIinTag().toLowerCase().split("joint").length;
                        }
                    } else if("MFU".equalsIgnoreCase(gwName)){
                        if (bean.getCanTag() != null) {
                            length = bean.getCanTag().toLowerCase().split("joint").length;
                        }
                    }else{
                        if(bean.getCodeTag()!=null){
                            length = bean.getCodeTag().toLowerCase().split("joint").length;
                        }
                    }
                    if (length<2) {
                        singleUserPresent = true;
                        // The first single-holder account is enough, so the scan stops there.
                        break;
                    }
                }
                checkKYCStatus();
            } else {
                checkKYCStatus();
            }
        });

        // Starts the asynchronous gateway request. The list, the labels and the visibility of the
        // bottom button are set in its callback.
        fetchPlatformInvestorInfo();
        if(getIntent()!=null){
            // May become null when the extra is absent. The later check uses TextUtils.isEmpty,
            // which treats null as empty.
            jointNames = getIntent().getStringExtra("joint_names");
        }
        // Compares the viewed investor id with the logged-in investor id, ignoring case. On a
        // mismatch the bottom button is hidden, and showProceedButton keeps the callback from
        // making it visible again.
        if(!Utility.getCurrentInvestorId(SelectInvestorActivity.this).equalsIgnoreCase(Utility.getInvestorId(SelectInvestorActivity.this))){
            showProceedButton = false;
            findViewById(R.id.rlProceed).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home arrow is handled here, and it behaves like the back key. Other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a form request for the current investor's gateway data and shows a progress dialog
     * until a callback runs. Code 0 shows a gateway-not-found dialog. Code 1 saves gateway fields
     * to the session, builds iinList and sets up the list. Other codes only dismiss the dialog.
     * With no connectivity it shows the no-internet dialog and sends nothing.
     */
    private void fetchPlatformInvestorInfo() {
        if (NetworkUtil.isConnectedToInternet(this)) {
            Map<String, Object> fields = new HashMap<>();
            // The "log" and "pwd" fields are added only when the session holds those keys.
            // Otherwise they are left out of the request.
            if (SessionUtil.hasKey(this, "username")) {
                fields.put("log", SessionUtil.getValueForKey(this, "username"));
            }
            if (SessionUtil.hasKey(this, "password")) {
                fields.put("pwd", SessionUtil.getValueForKey(this, "password"));
            }
            // "svc" names the service to run, and "invid" is the currently viewed investor, not
            // necessarily the logged-in one.
            fields.put("svc", "gettxngw");
            fields.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));

            // Each of the three callbacks below dismisses this dialog first.
            Utility.showProgressDialog(this);
            RestClient.callService(this, fields, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    // A null body only dismisses the progress dialog and shows nothing else.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());

                            if (jsonResponse.getInt("code") == 0) {
                                DialogUtil.showErrorDialog(SelectInvestorActivity.this, "Transaction Gateway Not Found", "Transaction Gateway is not configured for your MFD. Please contact your MFD to resolve this issue.");
                            } else if (jsonResponse.getInt("code") == 1) {
                                // Only the first element of "results" is read. An empty array
                                // throws JSONException, which the catch below reports.
                                JSONObject resultJsonObject = jsonResponse.getJSONArray("results").getJSONObject(0);
                                gwName = resultJsonObject.getString("GWNAME");

                                if ("NSE".equalsIgnoreCase(gwName)) {

                                    // Each getString throws JSONException if its key is missing.
                                    // That aborts the rest of the parsing and ends in the error
                                    // dialog.
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "NSE_BROK_CODE", resultJsonObject.getString("NSE_BROK_CODE"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "NSE_APPL_ID", resultJsonObject.getString("NSE_APPL_ID"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "NSE_PWD", resultJsonObject.getString("NSE_PWD"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "NSE_EUIN", resultJsonObject.getString("NSE_EUIN"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "NSE_MEMBER_CODE", resultJsonObject.getString("NSE_MEMBER_CODE"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "SUB_BROK_ARN", resultJsonObject.getString("SUB_BROK_ARN"));

                                    // org.json's getString gives the text form of an array value,
                                    // so this check only fails for an empty string. For example,
                                    // "[]" passes and produces an empty list, which then shows the
                                    // no-account card.
                                    if (!TextUtils.isEmpty(resultJsonObject.getString("INV_IIN_LIST"))) {
                                        iinList = ConversionHelper.convertToInvestorIinList(gwName, resultJsonObject.getJSONArray("INV_IIN_LIST"));
                                    }
                                } else if("MFU".equalsIgnoreCase(gwName)) {

                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "MFU_EUIN", resultJsonObject.getString("MFU_EUIN"));

                                    if (!TextUtils.isEmpty(resultJsonObject.getString("INV_CAN_LIST"))) {
                                        iinList = ConversionHelper.convertToInvestorIinList(gwName, resultJsonObject.getJSONArray("INV_CAN_LIST"));
                                    }
                                }else{
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "BSE_USER_ID", resultJsonObject.getString("BSE_USER_ID"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "BSE_MEMBER_ID", resultJsonObject.getString("BSE_MEMBER_ID"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "BSE_PWD", resultJsonObject.getString("BSE_PWD"));
                                    SessionUtil.saveValueForKey(SelectInvestorActivity.this, "BSE_EUIN", resultJsonObject.getString("BSE_EUIN"));

                                    if (!TextUtils.isEmpty(resultJsonObject.getString("INV_CODE_LIST"))) {
                                        iinList = ConversionHelper.convertToInvestorIinList(gwName, resultJsonObject.getJSONArray("INV_CODE_LIST"));
                                    }
                                }
                                // Empty or null list: the select label is hidden and the
                                // no-account card is shown. The adapter is created only when there
                                // is at least one account, so its item count never reads a null
                                // list.
                                if (iinList != null && iinList.size() > 0) {
                                    RecyclerView iinRecyclerView = findViewById(R.id.investor_recycler);
                                    iinRecyclerView.setHasFixedSize(true);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SelectInvestorActivity.this);
                                    iinRecyclerView.setLayoutManager(linearLayoutManager);
                                    investorAdapter = new InvestorAdapter();
                                    iinRecyclerView.setAdapter(investorAdapter);
                                    iinRecyclerView.setVisibility(View.VISIBLE);
                                    // In view-only mode, when the viewer is allowed, the bottom
                                    // button is shown. Otherwise the select-account label prompts
                                    // the user to pick a row.
                                    if (viewOnly && showProceedButton) {
                                        findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.tvSelectAccount).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    findViewById(R.id.tvSelectAccount).setVisibility(View.GONE);
                                    findViewById(R.id.cvNoAccount).setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key appends the exception message to the
                            // generic error text.
                            String dialogMessage = getString(R.string.error_generic_with_error_code) + e.getMessage();
                            DialogUtil.showErrorDialog(SelectInvestorActivity.this, getString(R.string.dialog_title_error), dialogMessage);
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    // Only dismisses the dialog. Nothing more is shown from this callback.
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    // A transport failure shows the throwable's message after the generic error
                    // text.
                    String dialogMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                    DialogUtil.showErrorDialog(SelectInvestorActivity.this, getString(R.string.dialog_title_error), dialogMessage);
                }
            }));
        } else {
            DialogUtil.showNoInternetConnectionDialog(this);
        }
    }

    /**
     * Fetches the NSE client-master details for the row at adapterPosition, using its IIN as the
     * client code. On code 1 it stores the first "report_data" entry as the bean's additional data
     * and rebinds that row. The rebind runs displayExpanded again, which sends another request if
     * getHolding() is still null. No progress dialog is used; the row's own spinner shows while
     * the request is pending.
     */
    protected void clientMasterReport(int adapterPosition) {
        ClientMasterReportRequest clientMasterReportRequest = new ClientMasterReportRequest();
        // The ARN comes from Config, and username and password are added only when present in the
        // session, as in the gateway request.
        clientMasterReportRequest.setArn(Config.getArn(SelectInvestorActivity.this));
        if(SessionUtil.hasKey(this, "username")){
            clientMasterReportRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
        }
        if(SessionUtil.hasKey(this, "password")){
            clientMasterReportRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
        }
        ClientMasterReportDataDto data = new ClientMasterReportDataDto();
        // The position is captured here and used again in the callback to write back into the same
        // list element.
        data.setClientCode(iinList.get(adapterPosition).getIin());
        clientMasterReportRequest.setData(data);

        NseV2RestClient.clientMasterReport(clientMasterReportRequest, new Callback<NseResponse>() {
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                if(response.body()!=null){
                    if(response.body().getCode()==1){
                        // Unchecked casts: the data must be a map whose "report_data" value is a
                        // list of maps. Only the first map is kept.
                        Map<String, Object> map = (Map<String, Object>) response.body().getData();
                        List<Map<String, Object>> clientMasterReportList = (List<Map<String, Object>>) map.get("report_data");
                        Map<String, Object> additionalData = clientMasterReportList.get(0);
                        iinList.get(adapterPosition).setAdditionalData((Map) additionalData);
                        investorAdapter.notifyItemChanged(adapterPosition);
                    }else{
                        // A code other than 1 shows the server's message, and the row keeps its
                        // spinner.
                        DialogUtil.showDialog(SelectInvestorActivity.this, "Error", response.body().getMessage());
                    }
                }else {
                    // A null body reports the HTTP status code, for example "API response code -
                    // 500".
                    String dialogMessage = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                    DialogUtil.showDialog(SelectInvestorActivity.this, getString(R.string.dialog_title_error), dialogMessage);
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                String dialogMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                DialogUtil.showDialog(SelectInvestorActivity.this, getString(R.string.dialog_title_error), dialogMessage);
            }
        });
    }

    /**
     * Binds iinList entries to expandable cards and reads the activity's gwName, viewOnly and
     * jointNames. Expanded state lives on each bean, so it survives view recycling.
     */
    private class InvestorAdapter extends RecyclerView.Adapter<InvestorAdapter.InvestorViewHolder> {

        @Override
        public int getItemCount() {
            // Reads the shared list directly. Items are never added or removed here, only changed
            // in place.
            return iinList.size();
        }

        @Override

        public InvestorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            // Uses the same config flags as the activity layout so that rows match the screen
            // style.
            if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_investor, viewGroup, false);

            }else{
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_item_investor, viewGroup, false);
            }
            return new InvestorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final InvestorViewHolder holder, final int position) {
            // A row's expanded state, the listeners and the button visibility are all decided
            // again on each bind from the bean and the activity flags.
            final InvestorIinBean investorIinBean = iinList.get(position);
            final String iin = investorIinBean.getIin();
            // Expands row 0 on its first bind only. Because the flag lives on the activity, later
            // binds of row 0 after a collapse or recycle leave it collapsed.
            if (position == 0 && !openFirstTime) {
                openFirstTime = true;
                investorIinBean.setExpanded(true);
            }
            // Shows the gateway's tag with "joint" replaced by "+", so "Asha joint Ravi" becomes
            // "Asha + Ravi". This replace is case-sensitive, unlike the lowercased split used for
            // counting.
            if("NSE".equalsIgnoreCase(gwName)){
                holder.investorName.setText(investorIinBean.getIinTag().replace("joint", "+"));
            }else if("MFU".equalsIgnoreCase(gwName)){
                holder.investorName.setText(investorIinBean.getCanTag().replace("joint", "+"));
            }else{
                holder.investorName.setText(investorIinBean.getCodeTag().replace("joint", "+"));
            }

            holder.investorIin.setText("Transaction Id - " + iin);
            // Toggling flips the flag on the bean and redraws only this holder, so the list does
            // not rebind and other rows keep their state.
            holder.rlTop.setOnClickListener(view -> {
                investorIinBean.setExpanded(!investorIinBean.isExpanded());
                displayExpanded(holder, position);
            });

            displayExpanded(holder, position);

            // The view-mandates click is set only for active accounts. Inactive rows have their
            // button area hidden further down.
            if(investorIinBean.isIinActive()){
                holder.rlViewMandates.setOnClickListener(view -> {
                    selectedIin = iin;
                    selectedIinName = investorIinBean.getInvestorName();
                    Intent intent;
                    // The target screen and extras depend on the gateway. NSE gets the IIN and
                    // name, MFU gets the CAN with its bank and OTM lists cast to Serializable, and
                    // any other gateway gets the IIN. Every path adds viewOnly=true.
                    if ("NSE".equalsIgnoreCase(gwName)) {
                        intent = new Intent(SelectInvestorActivity.this, OtmActivity.class);
                        intent.putExtra("iin", selectedIin);
                        intent.putExtra("iinName", selectedIinName);
                    }else if("MFU".equalsIgnoreCase(gwName)) {
                        intent = new Intent(SelectInvestorActivity.this,MfuOtmActivity.class);
                        intent.putExtra("can", selectedIin);
                        intent.putExtra("bankList", (Serializable) investorIinBean.getBankList());
                        intent.putExtra("otmList", (Serializable) investorIinBean.getOtmList());
                    }else{
                        intent = new Intent(SelectInvestorActivity.this,BseMandateActivity.class);
                        intent.putExtra("iin", selectedIin);
                    }
                    intent.putExtra("viewOnly", true);

                    startActivity(intent);
                });
            }

            // A per-row proceed action is wired only when selecting, not viewing, and only for
            // active accounts.
            if (!viewOnly && investorIinBean.isIinActive()) {
                holder.llButtons.setVisibility(View.VISIBLE);
                holder.rlProceed.setOnClickListener(view -> {
                    selectedIin = iin;
                    selectedIinName = investorIinBean.getInvestorName();

                    // Guards against an account with an empty identifier; the user is asked to
                    // pick another.
                    if (TextUtils.isEmpty(selectedIin)) {
                        Toast.makeText(SelectInvestorActivity.this, "Please select an account.", Toast.LENGTH_LONG).show();
                    } else {

                        // The cart's holder count against the account's holder count. For example,
                        // jointNames "A joint B" gives 2 and tag "A" gives 1, so the mismatch
                        // dialog appears. With no jointNames the count stays 0 and the check is
                        // skipped.
                        int jointCount = 0;
                        if (!TextUtils.isEmpty(jointNames)) {
                            jointCount = jointNames.toLowerCase().split("joint").length;
                        }

                        int investorJointCount = 0;
                        if ("NSE".equalsIgnoreCase(gwName)) {
                            if (!TextUtils.isEmpty(investorIinBean.getIinTag())) {
                                investorJointCount = investorIinBean.getIinTag().toLowerCase().split("joint").length;
                            }
                        } else if("MFU".equalsIgnoreCase(gwName)) {
                            if (!TextUtils.isEmpty(investorIinBean.getCanTag())) {
                                investorJointCount = investorIinBean.getCanTag().toLowerCase().split("joint").length;
                            }
                        }else{
                            if(!TextUtils.isEmpty(investorIinBean.getCodeTag())){
                                investorJointCount = investorIinBean.getCodeTag().toLowerCase().split("joint").length;
                            }
                        }
                        if (investorJointCount != jointCount && jointCount != 0) {
                            DialogUtil.showDialog(SelectInvestorActivity.this, "", "The transaction account selected has joint holders that not matches to joint holders in schemes in cart.");
                        } else {
                            Intent intent;
                            // The caller's sub-transaction type decides the OTM gate below and
                            // which lists are sent to checkout.
                            final String txnType = getIntent().getStringExtra("subTxnType");
                            // For MFU with subTxnType "S" and no OTM whose status is "1", checkout
                            // is blocked by a non-cancelable dialog. That dialog can open the OTM
                            // list in view-only mode.
                            if("MFU".equalsIgnoreCase(gwName) && "S".equalsIgnoreCase(txnType) && getActiveOtmCount(investorIinBean.getOtmList())==0){
                                AlertDialog.Builder builder = new AlertDialog.Builder(SelectInvestorActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("No Approved OTMs")
                                        .setMessage("You do not have any approved OTMs in your account. Please wait for any recently created OTMs to be approved or create a new OTM before registering an SIP.")
                                        .setPositiveButton("VIEW OTMS", (dialog, which) -> {
                                            Intent otmIntent = new Intent(SelectInvestorActivity.this,MfuOtmActivity.class);
                                            otmIntent.putExtra("can", selectedIin);
                                            otmIntent.putExtra("bankList", (Serializable) investorIinBean.getBankList());
                                            otmIntent.putExtra("otmList", (Serializable) investorIinBean.getOtmList());
                                            otmIntent.putExtra("viewOnly", true);
                                            startActivity(otmIntent);
                                        })
                                        .setNeutralButton("CLOSE", (dialog, which) -> {

                                        }).show();
                            }else{
                                // All gateways go to CheckoutActivity with the IIN and name. BSE
                                // also adds the bank account, and MFU adds the CAN and holder
                                // data.
                                intent = new Intent(SelectInvestorActivity.this, CheckoutActivity.class);
                                intent.putExtra("iin", selectedIin);
                                intent.putExtra("iinName", selectedIinName);

                                if("BSE".equalsIgnoreCase(gwName)) {
                                    intent.putExtra("bankAccountNo", investorIinBean.getBankAccount());
                                }else if("MFU".equalsIgnoreCase(gwName)){
                                    intent.putExtra("can", selectedIin);
                                    // Holding "SI" sends jointHolderFlag "N". Any other holding
                                    // value sends "Y" together with the holder list.
                                    if(investorIinBean.getHolding().equals("SI")){
                                        intent.putExtra("jointHolderFlag","N");
                                    }else {
                                        intent.putExtra("jointHolderFlag","Y");
                                        intent.putExtra("holderList",(Serializable)investorIinBean.getHolderList());
                                    }
                                    // Bank and OTM lists are attached only for subTxnType "N" or
                                    // "S".
                                    if("N".equals(txnType) || "S".equals(txnType)){
                                        intent.putExtra("bankList",(Serializable)investorIinBean.getBankList());
                                        intent.putExtra("otmList",(Serializable)investorIinBean.getOtmList());
                                    }
                                }

                                // The selected products and the sub-type are passed through
                                // unchanged from the intent that opened this screen.
                                intent.putExtra("selectedProducts", getIntent().getStringExtra("selectedProducts"));
                                intent.putExtra("subTxnType", txnType);
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                // View-only or inactive rows. Active rows keep the button area but hide proceed,
                // so only view-mandates remains. Inactive rows hide the whole button area.
                if (investorIinBean.isIinActive()) {
                    holder.rlProceed.setVisibility(View.GONE);
                    holder.llButtons.setVisibility(View.VISIBLE);
                } else {
                    holder.llButtons.setVisibility(View.GONE);
                }
            }
            // Removes any click listener from the card itself, so only the header and the buttons
            // respond to taps.
            holder.container.setOnClickListener(null);
        }

        /**
         * Draws the expanded or collapsed state of one row from its bean. For NSE, expanding a row
         * without a holding value starts a detail fetch. Other gateways fill the details from data
         * already on the bean.
         */
        private void displayExpanded(InvestorViewHolder holder, int position) {
            InvestorIinBean investorIinBean = iinList.get(position);
            if (investorIinBean.isExpanded()) {
                holder.accordianIcon.setImageResource(R.drawable.ic_up);
                holder.iinDetailsContainer.setVisibility(View.VISIBLE);

                // A null holding means the NSE details have not arrived yet. A spinner replaces
                // the details and clientMasterReport is called.
                if ("NSE".equalsIgnoreCase(gwName)) {
                    if (investorIinBean.getHolding() != null) {
                        holder.holding.setText(investorIinBean.getHolding());
                        holder.pan.setText(investorIinBean.getPan());
                        holder.taxStatus.setText(investorIinBean.getTaxStatus().toUpperCase());
                        // Bank numbers of 4 or more characters are masked to their last four, so
                        // "123456789" is shown as "xxxx6789". Empty or shorter values are shown as
                        // they are.
                        if(TextUtils.isEmpty(investorIinBean.getBankAccount()) || investorIinBean.getBankAccount().length()<4){
                            holder.bankAccount.setText(investorIinBean.getBankAccount());
                        }else{
                            holder.bankAccount.setText("xxxx"+investorIinBean.getBankAccount().substring(investorIinBean.getBankAccount().length()-4));
                        }
                        holder.nominee.setText(investorIinBean.getNominee());
                        holder.progress.setVisibility(View.GONE);
                        holder.iinDetail.setVisibility(View.VISIBLE);
                    } else {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.iinDetail.setVisibility(View.GONE);
                        clientMasterReport(position);
                    }
                }else if("MFU".equalsIgnoreCase(gwName)){
                    // MFU rows use the bean's own lists: the first bank account, masked the same
                    // way, and the first nominee. No network call is made.
                    holder.holding.setText(investorIinBean.getHolding());
                    holder.pan.setText(investorIinBean.getPan());
                    holder.taxStatus.setText(investorIinBean.getTaxStatus().toUpperCase());
                    if(investorIinBean.getBankList()!=null && investorIinBean.getBankList().size()>0){
                        String bankAcc = investorIinBean.getBankList().get(0).getBankAccountNo();
                        holder.bankAccount.setText(TextUtils.isEmpty(bankAcc) || bankAcc.length()<4 ? bankAcc : "xxxx"+bankAcc.substring(bankAcc.length()-4));
                    }
                    if(investorIinBean.getNomineeList()!=null && investorIinBean.getNomineeList().size()>0) {
                        holder.nominee.setText(investorIinBean.getNomineeList().get(0).getNomineeName());
                    }
                    holder.progress.setVisibility(View.GONE);
                    holder.iinDetail.setVisibility(View.VISIBLE);
                }else{
                    // Other gateways show PAN, or "-" when it is empty, and the bank account
                    // unmasked, and hide the top detail block.
                    holder.iinDetail.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                    holder.pan.setText(TextUtils.isEmpty(investorIinBean.getPan()) ? "-" : investorIinBean.getPan());
                    holder.bankAccount.setText(investorIinBean.getBankAccount());
                    holder.llTop.setVisibility(View.GONE);
                }
            } else {
                holder.accordianIcon.setImageResource(R.drawable.ic_down);
                // Collapsing only hides the detail area. The fetched data stays on the bean for
                // the next expansion.
                holder.iinDetailsContainer.setVisibility(View.GONE);
            }
        }

        /**
         * The list must not be null. An empty list gives 0, which triggers the no-OTM dialog. For
         * example, statuses "1", "0", "1" give 2.
         */
        private int getActiveOtmCount(List<OtmBean> otmList){
            // Counts OTMs whose status is "1"
            int activeCount = 0;

            for(OtmBean bean: otmList){
                if(bean.getStatus().equalsIgnoreCase("1")){
                    activeCount = activeCount + 1;
                }
            }
            return activeCount;
        }

        /**
         * Holds the row's views, looked up once by id in whichever row layout was inflated.
         */
        public class InvestorViewHolder extends RecyclerView.ViewHolder {
            protected CardView container;
            protected TextView investorName;
            protected TextView investorIin;
            protected ImageView accordianIcon;
            protected RelativeLayout iinDetailsContainer;
            protected ProgressBar progress;
            protected RelativeLayout iinDetail;
            protected TextView holding;
            protected TextView pan;
            protected TextView taxStatus;
            protected TextView bankAccount;
            protected TextView nominee;
            public RelativeLayout rlViewMandates;
            public RelativeLayout rlProceed;
            public LinearLayout llTop;
            public LinearLayout llBottom;
            public LinearLayout llButtons;
            public RelativeLayout rlTop;

            public InvestorViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.card_view);
                investorName = view.findViewById(R.id.investor_name);
                investorIin = view.findViewById(R.id.investor_iin);
                accordianIcon = view.findViewById(R.id.ic_accordian);
                iinDetailsContainer = view.findViewById(R.id.iin_detail_container);
                progress = view.findViewById(R.id.progress_bar);
                iinDetail = view.findViewById(R.id.iin_detail);
                holding = view.findViewById(R.id.holding);
                pan = view.findViewById(R.id.pan);
                taxStatus = view.findViewById(R.id.tax_status);
                bankAccount = view.findViewById(R.id.bank_account);
                nominee = view.findViewById(R.id.nominee);
                rlViewMandates = view.findViewById(R.id.rlViewMandates);
                rlProceed = view.findViewById(R.id.rlProceed);
                llTop = view.findViewById(R.id.llTop);
                llBottom = view.findViewById(R.id.llBottom);
                llButtons = view.findViewById(R.id.llButtons);
                rlTop = view.findViewById(R.id.rlTop);
            }
        }
    }

    /**
     * Checks KYC for the ARN and the session's investorId and pan, then picks a screen. An unknown
     * status with earlier progress leads to client creation. An unknown, failed or rejected status
     * leads to video KYC, or to a dialog in admin builds. Any other status leads to account
     * creation for the gateway. With no connectivity it shows a toast and makes no call.
     */
    private void checkKYCStatus() {
        if (NetworkUtil.isConnectedToInternet(SelectInvestorActivity.this)) {
            Utility.showProgressDialog(SelectInvestorActivity.this);
            RestClient.checkKYCStatus(
                    Config.getArn(SelectInvestorActivity.this),
                    SessionUtil.getValueForKey(SelectInvestorActivity.this, "investorId"),
                    SessionUtil.getValueForKey(SelectInvestorActivity.this, "pan"),
                    new Callback<CheckKycResponse>() {
                        @Override
                        public void onResponse(Call<CheckKycResponse> call, Response<CheckKycResponse> response) {
                            Utility.dismissProgressDialog();
                            CheckKycResponse checkKycResponse = response.body();

                            // A null body reports the HTTP status code and stops here.
                            if (checkKycResponse == null) {
                                String dialogMessage = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                                DialogUtil.showDialog(SelectInvestorActivity.this, getString(R.string.dialog_title_error), dialogMessage);
                                return;
                            }

                            if (checkKycResponse.isSuccess()) {
                                String newKycStatus = checkKycResponse.getData().getKycStatus();

                                // An UNKNOWN status is still treated as progress when the
                                // session's kyc_stat is SUBMITTED, OK or ACCEPTED (ignoring case),
                                // or when is_account_added is "true". In that case client creation
                                // opens.
                                if (newKycStatus.equalsIgnoreCase(KycStatusEnum.UNKNOWN.name()) &&
                                        (SessionUtil.getValueForKey(SelectInvestorActivity.this, "kyc_stat").equalsIgnoreCase(KycStatusEnum.SUBMITTED.name()) ||
                                                SessionUtil.getValueForKey(SelectInvestorActivity.this, "kyc_stat").equalsIgnoreCase(KycStatusEnum.OK.name()) ||
                                                SessionUtil.getValueForKey(SelectInvestorActivity.this, "kyc_stat").equalsIgnoreCase(KycStatusEnum.ACCEPTED.name()) ||
                                                SessionUtil.getValueForKey(SelectInvestorActivity.this, "is_account_added").equalsIgnoreCase("true")
                                        )
                                ) {
                                    Intent intent = new Intent(SelectInvestorActivity.this, CreateClientActivity.class);
                                    intent.putExtra("isKycFlow", false);
                                    intent.putExtra("single_user_present", singleUserPresent);
                                    startActivity(intent);

                                } else if (newKycStatus.equalsIgnoreCase(KycStatusEnum.UNKNOWN.name())) {
                                    // UNKNOWN with no earlier progress: admin builds only show a
                                    // dialog, and other builds open the video KYC screen.
                                    if(Config.IS_ADMIN){
                                        DialogUtil.showDialog(SelectInvestorActivity.this, "KYC not done!", "As per our records, your client is not KYC compliant. Please ask your client to complete KYC before creating transaction account.");
                                    }else{
                                        Intent intent = new Intent(SelectInvestorActivity.this, VideoKYCActivity.class);
                                        startActivity(intent);
                                    }

                                } else if (newKycStatus.equalsIgnoreCase(KycStatusEnum.FAILED.name()) ||
                                        newKycStatus.equalsIgnoreCase(KycStatusEnum.REJECTED.name())) {

                                    // FAILED and REJECTED are handled exactly like UNKNOWN without
                                    // earlier progress.
                                    if(Config.IS_ADMIN){
                                        DialogUtil.showDialog(SelectInvestorActivity.this, "KYC not done!", "As per our records, your client is not KYC compliant. Please ask your client to complete KYC before creating transaction account.");
                                    }else{
                                        Intent intent = new Intent(SelectInvestorActivity.this, VideoKYCActivity.class);
                                        startActivity(intent);
                                    }

                                } else {
                                    // Any other status creates an account. MFU gets its own
                                    // creation screen. Other gateway values, including null before
                                    // the gateway reply arrives, get client creation along with
                                    // the single-holder flag.
                                    if("MFU".equalsIgnoreCase(gwName)){
                                        Intent intent = new Intent(SelectInvestorActivity.this, MfuCreateCanActivity.class);
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(SelectInvestorActivity.this, CreateClientActivity.class);
                                        intent.putExtra("isKycFlow", false);
                                        intent.putExtra("single_user_present", singleUserPresent);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                // An unsuccessful response shows the server's message in an error
                                // dialog.
                                DialogUtil.showDialog(SelectInvestorActivity.this, getString(R.string.dialog_title_error), checkKycResponse.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<CheckKycResponse> call, Throwable t) {
                            Utility.dismissProgressDialog();
                            String dialogMessage = getString(R.string.error_generic_with_error_code) + t.getMessage();
                            DialogUtil.showDialog(SelectInvestorActivity.this, getString(R.string.dialog_title_error), dialogMessage);
                        }
                    });
        } else {
            // Offline here gives a short toast, not the dialog used by the gateway fetch.
            Toast.makeText(SelectInvestorActivity.this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
