/*
 * Shows one purse holding (a scheme folio) and runs its add-money and withdrawal flows. init binds
 * the views and wires the add, withdraw and passbook click handlers, then reads the arguments. It
 * then either fills placeholder values through showEmptyFolio or loads the holding through
 * getMyInvestmentsDetails, which on success chains fetchMyBalance to fill the units, value and
 * redeemable amount. Withdrawal is a strict chain of network calls: the amount dialog stores
 * withdrawalAmount, getRedeemBankDetails fills banks for the adapter to pick selectedBankPosition,
 * sendOtp(SEND) stores otpId, and sendOtp(VALIDATE) leads to redeemSubmit, which reads all of
 * those fields. A progress dialog opened by one step is often dismissed in a later step's
 * callback.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.icici.IciciRestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.icici.request.CheckImpsAllowedRequest;
import com.fenvora.finnsys.model.icici.request.GetRedeemBankDetailsRequest;
import com.fenvora.finnsys.model.icici.request.RedeemSubmitRequest;
import com.fenvora.finnsys.model.icici.request.SendTransactionOtpRequest;
import com.fenvora.finnsys.model.icici.request.enums.OtpModeEnum;
import com.fenvora.finnsys.model.icici.response.CheckImpsAllowedResponse;
import com.fenvora.finnsys.model.icici.response.GetRedeemBankDetailsResponse;
import com.fenvora.finnsys.model.icici.response.RedeemSubmitResponse;
import com.fenvora.finnsys.model.icici.response.SendTransactionOtpResponse;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose state lives in plain fields shared by the click handlers, the network callbacks
 * and the inner adapter, so each step of a flow reads what an earlier step stored.
 */
public class MyPurseAccountDetailsFragment extends Fragment {

    /**
     * Bound once in init; tvProfitLoss holds the formatted current value, which the withdraw
     * dialog copies as its total amount.
     */
    private TextView tvSchemeName, tvFolioNumber, tvLatestNav, tvRiskScore, tvUnits, tvXIRR,
            tvProfitLoss, tvPassbook, tvViewPassbook;
    private RelativeLayout rlAdd, rlWithdraw, rlMain;
    private CardView cvPassbook;
    private ImageView imgPassbook, imgViewPassbook;
    /**
     * Start as empty strings so the TextUtils.isEmpty checks in init behave even when no arguments
     * were passed; folioWithoutChkDigit is the folio part before the first "/" and is what every
     * redemption request sends.
     */
    private String folio = "", investorId = "", investorName = "", schemeName = "", folioWithoutChkDigit = "";
    /**
     * Parsed from the schemeMasterResult argument in init; add-money, showEmptyFolio and the value
     * calculation in fetchMyBalance all read keys from it.
     */
    private JSONObject schemeMasterResult;
    /**
     * Set only by a code-1 fetchMyBalance response; the withdraw dialog displays it and refuses
     * any amount strictly greater than it.
     */
    private Double redeemableAmount;
    /**
     * Bank list from the latest successful getRedeemBankDetails response; the adapter renders it
     * and redeemSubmit reads the entry at selectedBankPosition.
     */
    private List<GetRedeemBankDetailsResponse.BankDto> banks;
    /**
     * Raw text typed in the withdraw dialog, kept as a string and sent unchanged as the redemption
     * amount by redeemSubmit.
     */
    private String withdrawalAmount;
    /**
     * -1 means no bank has been chosen; the adapter sets it when a radio button is checked, and
     * the bank picker's Done button waits until it is no longer -1.
     */
    private int selectedBankPosition = -1;
    /**
     * otpId comes from a SEND or RESEND response and otp is the code typed by the user; sendOtp
     * puts both fields in every request, so a SEND carries whatever values these fields currently
     * hold.
     */
    private String otp = "", otpId = "";

    /**
     * Packs the three strings into the argument bundle under the keys that init reads back;
     * schemeMasterResult must be JSON object text, because init parses it with new JSONObject.
     */
    public static MyPurseAccountDetailsFragment newInstance(String schemeMasterResult, String folio, String investorId) {
        MyPurseAccountDetailsFragment fragment = new MyPurseAccountDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("schemeMasterResult", schemeMasterResult);
        bundle.putString("folio", folio);
        bundle.putString("investorId", investorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the custom layout only when both Config flags are false and the common layout
     * otherwise; both layouts need every id that init looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.custom_fragment_my_purse_account_details, container, false);
        else
            return inflater.inflate(R.layout.fragment_my_purse_account_details, container, false);

    }

    /**
     * Binding is deferred to init, which reaches each view through getView(); that only returns
     * the inflated view once onCreateView has returned, as it has by the time this callback runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    /**
     * Binds views and click handlers first, then reads the arguments, and finally chooses between
     * the placeholder state and the network load; the handlers read folio and schemeMasterResult
     * when clicked, not when they are registered.
     */
    private void init() {
        tvSchemeName = getView().findViewById(R.id.tvSchemeName);
        tvFolioNumber = getView().findViewById(R.id.tvFolioNumber);
        tvLatestNav = getView().findViewById(R.id.tvLatestNav);
        tvRiskScore = getView().findViewById(R.id.tvRiskScore);
        tvUnits = getView().findViewById(R.id.tvUnits);
        tvXIRR = getView().findViewById(R.id.tvXIRR);
        tvProfitLoss = getView().findViewById(R.id.tvProfitLoss);

        rlAdd = getView().findViewById(R.id.rlAdd);
        rlWithdraw = getView().findViewById(R.id.rlWithdraw);
        cvPassbook = getView().findViewById(R.id.cvPassbook);
        rlMain = getView().findViewById(R.id.rlMain);
        imgPassbook = getView().findViewById(R.id.imgPassbook);
        tvPassbook = getView().findViewById(R.id.tvPassbook);
        tvViewPassbook = getView().findViewById(R.id.tvViewPassbook);
        imgViewPassbook = getView().findViewById(R.id.imgViewPassbook);

        TextView tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);

        // Fills the shared header views (group head name, email and advisor) through the Utility
        // helper.
        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        // Add money builds a one-item product array from the scheme master row and hands it to
        // SelectInvestorActivity with sub transaction type "N"; no network call is made from this
        // dialog.
        rlAdd.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_my_purse_add_money, null);

            view.findViewById(R.id.tvCancel).setOnClickListener(v1 -> dialog.dismiss());

            EditText etAmount = view.findViewById(R.id.etAmount);

            view.findViewById(R.id.tvAddNow).setOnClickListener(v1 -> {

                // Only emptiness is checked here; the typed text goes into txn_amount as a string
                // without being parsed as a number.
                if(!TextUtils.isEmpty(etAmount.getText().toString())) {
                    try {
                        // The dialog is dismissed before the object is built, so a JSON error
                        // below still closes it; the exception is only printed and no activity
                        // starts.
                        dialog.dismiss();
                        JSONArray schemeArray = new JSONArray();

                        JSONObject schemeObj = new JSONObject();

                        // Each get or getString call throws JSONException when its key is absent
                        // from the scheme master row, which ends in the catch below.
                        schemeObj.put("amc_code", schemeMasterResult.get("AMC_CODE"));
                        schemeObj.put("amc_name", schemeMasterResult.get("AMC_NAME"));
                        SessionUtil.getValueForKey(getActivity(), "GWNAME");
                        schemeObj.put("prod_code", schemeMasterResult.getString("PLATFORM_SCHEME_CODE"));
                        schemeObj.put("prod_name", schemeMasterResult.get("SCHEME_NAME"));
                        schemeObj.put("reinv_flag", schemeMasterResult.get("REINVEST_TAG"));
                        schemeObj.put("folio", folio);
                        schemeObj.put("txn_amount", etAmount.getText().toString());
                        schemeObj.put("sub_txn_type", "N");
                        schemeObj.put("id", "-1");
                        schemeArray.put(schemeObj);

                        // The array travels as JSON text in the "selectedProducts" extra,
                        // alongside the same "N" sub transaction type set inside the object.
                        Intent orderPreviewIntent = new Intent(getActivity(), SelectInvestorActivity.class);
                        orderPreviewIntent.putExtra("selectedProducts", schemeArray.toString());
                        orderPreviewIntent.putExtra("subTxnType", "N");
                        startActivity(orderPreviewIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();

            });

            dialog.setView(view);
            dialog.show();
        });

        // Withdraw shows the current value and the redeemable limit, validates the typed amount,
        // and then starts the redemption chain through getRedeemBankDetails.
        rlWithdraw.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_my_purse_withdraw_money, null);

            view.findViewById(R.id.tvCancel).setOnClickListener(v1 -> dialog.dismiss());

            EditText etAmount = view.findViewById(R.id.etAmount);
            TextView tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
            // Copies the already formatted value text exactly as it is shown on the main screen.
            tvTotalAmount.setText(tvProfitLoss.getText().toString());

            TextView tvWithdrawableAmount = view.findViewById(R.id.tvWithdrawableAmount);
            // Formats redeemableAmount with the rupee sign; the amount comes from the last
            // fetchMyBalance response.
            tvWithdrawableAmount.setText("\u20B9 " + Utility.currencyFormat(redeemableAmount));

            view.findViewById(R.id.tvWithdrawNow).setOnClickListener(v1 -> {
                if(!TextUtils.isEmpty(etAmount.getText().toString())) {
                    try {
                        // Example: with a limit of 1500.0, input "2000" is refused with the toast
                        // and the dialog stays open, while "1500" passes because only strictly
                        // greater amounts are refused. Text such as "1.2.3" throws
                        // NumberFormatException and gets the same message as an empty field.
                        if(Double.parseDouble(etAmount.getText().toString()) > redeemableAmount) {
                            Toast.makeText(getActivity(), "You can only withdraw upto \u20B9 " +
                                    Utility.currencyFormat(redeemableAmount) + " today.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Please enter amount to withdraw", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Stored before the dialog closes, because redeemSubmit reads this field at
                    // the end of the chain.
                    withdrawalAmount = etAmount.getText().toString();
                    dialog.dismiss();
                    getRedeemBankDetails();
                }
                else
                    Toast.makeText(getActivity(), "Please enter amount to withdraw", Toast.LENGTH_LONG).show();

            });

            dialog.setView(view);
            dialog.show();
        });

        // The passbook is added on top rather than replacing this fragment, so the back stack
        // returns here with its state intact; showEmptyFolio removes this listener.
        cvPassbook.setOnClickListener(v -> {
            MyPursePassbookFragment myPursePassbookFragment = MyPursePassbookFragment.newInstance(folio);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, myPursePassbookFragment)
                    .addToBackStack(MyPursePassbookFragment.class.getName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        });

        // When the arguments are missing, every field keeps its empty default and the isEmpty
        // check below leads to the placeholder state.
        if(getArguments() != null) {
            try {
                // Any parse failure or missing key drops into the catch, leaving the fields after
                // the failing line at their defaults.
                schemeMasterResult = new JSONObject(getArguments().getString("schemeMasterResult"));
                folio = getArguments().getString("folio");
                // Example: "12345/67" becomes "12345"; a folio without "/" is kept whole.
                folioWithoutChkDigit = folio.split("/")[0];
                investorId = getArguments().getString("investorId");

                String schemeId = schemeMasterResult.optString("AMC_ID");
                // The logo URL is built from AMC_ID; optString yields an empty string when the key
                // is absent rather than throwing.
                Picasso.with(getActivity()).load(Utility.getImageUrl(schemeId)).into((ImageView) getView().findViewById(R.id.imgMyPurseLogo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty or null folio means no holding exists yet, so placeholders are shown and no
        // network call is made.
        if(TextUtils.isEmpty(folio)) {
            showEmptyFolio();
        }
        else {
            getMyInvestmentsDetails();
        }
    }

    /**
     * Loads the holding summary through the generic service. On code 1 with at least one row it
     * starts fetchMyBalance and fills the texts from the first row; code 0 or an empty list falls
     * back to placeholders, and any other code shows an error that also goes back.
     */
    private void getMyInvestmentsDetails() {

        if(NetworkUtil.isConnectedToInternet(getActivity())) {

            Map<String, Object> queryMap = new HashMap<>();

            // Each login value is added only when the session holds it.
            if(SessionUtil.hasKey(getActivity(), "username"))
                queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            if(SessionUtil.hasKey(getActivity(), "password"))
                queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));

            queryMap.put("svc", "myinvestments");
            queryMap.put("tojson", 1);
            queryMap.put("schemeid", "15587");
            queryMap.put("folio", folio);

            // Filters by investor when one was passed in, otherwise by the session group.
            if(!TextUtils.isEmpty(investorId))
                queryMap.put("invid", investorId);
            else
                queryMap.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));

            // On the success path this method never dismisses the dialog; fetchMyBalance's
            // callbacks close it.
            Utility.showProgressDialog(getActivity());
            RestClient.callService(getActivity(),
                    queryMap, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                            // Does nothing when the fragment is detached or the response has no
                            // body.
                            if (getActivity() != null && response.body() != null) {
                                try {
                                    JSONObject responseObj = new JSONObject(response.body());
                                    if (responseObj.getInt("code") == 1) {
                                        JSONArray results = responseObj.getJSONArray("results");
                                        if (results.length() > 0) {

                                            // Started before the first row is read; its Retrofit
                                            // response is delivered later on the main thread,
                                            // after the text updates below have run.
                                            fetchMyBalance();

                                            // Only the first result row is used, even when several
                                            // are returned.
                                            JSONObject jsonObject = results.getJSONObject(0);
                                            schemeName = jsonObject.optString("schemename");
                                            tvSchemeName.setText(schemeName);

                                            investorName = jsonObject.optString("invname");
                                            tvFolioNumber.setText("Folio Number: " + folio);
                                            tvLatestNav.setText(jsonObject.optString("currnav"));
                                            tvRiskScore.setText(jsonObject.optString("riskname"));
                                            tvXIRR.setText(jsonObject.optString("xirr") + " P.A");
                                        } else {
                                            Utility.dismissProgressDialog();
                                            showEmptyFolio();
                                        }
                                    } else if(responseObj.getInt("code") == 0) {
                                        Utility.dismissProgressDialog();
                                        showEmptyFolio();
                                    }
                                    else {
                                        Utility.dismissProgressDialog();
                                        DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utility.dismissProgressDialog();
                                    DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", getString(R.string.generic_error));
                                }
                            }
                        }

                        @Override
                        public void onResponseError() {
                            Utility.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Utility.dismissProgressDialog();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }));
        }
        else {
            // Without a connection no request is sent and only a short toast appears.
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the balance units and redeemable amount for the folio. Its callbacks always dismiss
     * the progress dialog, so callers open it first, as the investment load and the
     * post-redemption refresh do. It reveals rlMain only on code 1.
     */
    private void fetchMyBalance() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            CheckImpsAllowedRequest checkImpsAllowedRequest = new CheckImpsAllowedRequest();

            checkImpsAllowedRequest.setArn(Config.getArn(getActivity()));
            checkImpsAllowedRequest.setFolioNo(folioWithoutChkDigit);
            checkImpsAllowedRequest.setSchemeCode("1565");

            IciciRestClient.checkImpsAllowed(checkImpsAllowedRequest,
                    new Callback<CheckImpsAllowedResponse>() {
                        @Override
                        public void onResponse(Call<CheckImpsAllowedResponse> call, Response<CheckImpsAllowedResponse> response) {
                            Utility.dismissProgressDialog();
                            if (getActivity() != null && response.body() != null) {
                                CheckImpsAllowedResponse checkImpsAllowedResponse = response.body();
                                if (checkImpsAllowedResponse.getCode() == 1) {
                                    rlMain.setVisibility(View.VISIBLE);

                                    tvUnits.setText(checkImpsAllowedResponse.getBalanceUnits().toString());
                                    redeemableAmount = checkImpsAllowedResponse.getRedeemableAmount();

                                    // Value equals the scheme NAV from the master row times the
                                    // balance units; for example, NAV 10.5 and 200 units give
                                    // 2100.0, formatted with the rupee sign. optDouble yields NaN
                                    // when NAV is missing.
                                    if(checkImpsAllowedResponse.getBalanceUnits().doubleValue() != 0.0)
                                        tvProfitLoss.setText("\u20B9 " + Utility.currencyFormat(Double.valueOf(schemeMasterResult.optDouble("NAV")
                                                * checkImpsAllowedResponse.getBalanceUnits().doubleValue())));
                                    else {
                                        tvProfitLoss.setText("0");
                                        rlWithdraw.setVisibility(View.GONE);
                                    }
                                } else
                                    DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", checkImpsAllowedResponse.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<CheckImpsAllowedResponse> call, Throwable t) {
                            Utility.dismissProgressDialog();
                            if (getActivity() == null)
                                return;
                            // The message is the generic error text followed directly by the
                            // throwable's own message.
                            String errorMsg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                            DialogUtil.showErrorDialogAndPressBack(getActivity(), "Error", errorMsg);
                        }
                    });
        } else {
            Utility.dismissProgressDialog();
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * First network step of a withdrawal: fetches the folio's bank accounts and shows them in a
     * picker that cannot be cancelled by outside taps. Done moves on to sendOtp(SEND) only after a
     * bank is chosen.
     */
    private void getRedeemBankDetails() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            GetRedeemBankDetailsRequest getRedeemBankDetailsRequest = new GetRedeemBankDetailsRequest();

            getRedeemBankDetailsRequest.setArn(Config.getArn(getActivity()));
            getRedeemBankDetailsRequest.setFolioNo(folioWithoutChkDigit);

            Utility.showProgressDialog(getActivity());
            // rlMain stays hidden while the request runs; every attached callback path shows it
            // again.
            rlMain.setVisibility(View.GONE);

            IciciRestClient.getRedeemBankDetails(getRedeemBankDetailsRequest,
                    new Callback<GetRedeemBankDetailsResponse>() {
                        @Override
                        public void onResponse(Call<GetRedeemBankDetailsResponse> call, Response<GetRedeemBankDetailsResponse> response) {
                            if(getActivity() != null) {
                                Utility.dismissProgressDialog();
                                rlMain.setVisibility(View.VISIBLE);
                                if (response.body() != null) {
                                    GetRedeemBankDetailsResponse getRedeemBankDetailsResponse = response.body();
                                    if (getRedeemBankDetailsResponse.getCode() == 1) {
                                        // Reset before the new list arrives, so a position chosen
                                        // from an earlier list is never applied to this one.
                                        selectedBankPosition = -1;

                                        banks = getRedeemBankDetailsResponse.getBanks();

                                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                        // Not cancelable, so the dialog closes only through Cancel
                                        // or Done.
                                        dialog.setCancelable(false);
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_my_purse_bank_list, null);

                                        RecyclerView rvDialogRecyclerView = view.findViewById(R.id.rvDialogRecyclerView);
                                        rvDialogRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        // The adapter reads the banks and selectedBankPosition
                                        // fields directly, so banks must be set before this line.
                                        rvDialogRecyclerView.setAdapter(new BankAccountsAdapter());

                                        // Cancel ends the chain here; withdrawalAmount and the
                                        // chosen position stay in their fields.
                                        view.findViewById(R.id.tvCancel).setOnClickListener(view1 -> {
                                            dialog.dismiss();
                                        });

                                        view.findViewById(R.id.tvDone).setOnClickListener(view1 -> {
                                            if (selectedBankPosition != -1) {
                                                dialog.dismiss();
                                                sendOtp(OtpModeEnum.SEND);
                                            } else
                                                Toast.makeText(getActivity(), "Please select a bank.", Toast.LENGTH_LONG).show();
                                        });
                                        dialog.setView(view);
                                        dialog.show();
                                    } else
                                        DialogUtil.showDialog(getActivity(), "Error", getRedeemBankDetailsResponse.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<GetRedeemBankDetailsResponse> call, Throwable t) {
                            if(getActivity() != null) {
                                Utility.dismissProgressDialog();
                                rlMain.setVisibility(View.VISIBLE);
                                String errorMsg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                                DialogUtil.showDialog(getActivity(), "Error", errorMsg);
                            }
                        }
                    });
        } else {
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * One method serves all three OTP modes. SEND and RESEND store the returned otpId and show the
     * entry dialog; VALIDATE goes straight on to redeemSubmit when it succeeds. The request always
     * carries the current otp and otpId fields, so callers set them before calling.
     */
    private void sendOtp(OtpModeEnum otpModeEnum) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            SendTransactionOtpRequest sendTransactionOtpRequest = new SendTransactionOtpRequest();

            sendTransactionOtpRequest.setArn(Config.getArn(getActivity()));
            sendTransactionOtpRequest.setOtp(otp);
            sendTransactionOtpRequest.setOtpId(otpId);
            sendTransactionOtpRequest.setMode(otpModeEnum.getValue());
            sendTransactionOtpRequest.setFolioNo(folioWithoutChkDigit);
            sendTransactionOtpRequest.setPanNo(SessionUtil.getValueForKey(getActivity(), "pan"));

            Utility.showProgressDialog(getActivity());
            rlMain.setVisibility(View.GONE);

            IciciRestClient.sendTransactionOtp(sendTransactionOtpRequest,
                    new Callback<SendTransactionOtpResponse>() {
                        @Override
                        public void onResponse(Call<SendTransactionOtpResponse> call, Response<SendTransactionOtpResponse> response) {
                            if (getActivity() != null) {
                                Utility.dismissProgressDialog();
                                rlMain.setVisibility(View.VISIBLE);
                                if (response.body() != null) {
                                    SendTransactionOtpResponse otpResponse = response.body();

                                    if (otpResponse.getCode() == 1) {
                                        // A successful validation opens no dialog and submits the
                                        // redemption at once.
                                        if(OtpModeEnum.VALIDATE.equals(otpModeEnum))
                                            redeemSubmit();
                                        else {
                                            // Kept for the following VALIDATE request and for
                                            // redeemSubmit, which sends it as proof of the OTP.
                                            otpId = otpResponse.getOtpId();

                                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                            alertDialog.setCancelable(false);
                                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_my_purse_enter_otp, null);

                                            EditText etOtp = view.findViewById(R.id.etOtp);
                                            TextView tvResendOtp = view.findViewById(R.id.tvResendOtp);
                                            view.findViewById(R.id.tvCancel).setOnClickListener(view1 -> {
                                                alertDialog.dismiss();
                                            });

                                            view.findViewById(R.id.tvDone).setOnClickListener(view1 -> {
                                                if (!TextUtils.isEmpty(etOtp.getText().toString())) {
                                                    // Stored in the field before the VALIDATE call,
                                                    // because sendOtp reads otp from the field rather
                                                    // than from a parameter.
                                                    otp = etOtp.getText().toString();
                                                    alertDialog.dismiss();
                                                    sendOtp(OtpModeEnum.VALIDATE);
                                                } else
                                                    Toast.makeText(getActivity(), "Please enter a valid OTP.", Toast.LENGTH_LONG).show();
                                            });

                                            alertDialog.setView(view);
                                            alertDialog.show();

                                            // Counts down 60 seconds in 1-second ticks; with 45300
                                            // ms left the text reads "RESEND OTP ( 45 )". The
                                            // resend listener is attached only in onFinish, so
                                            // resend does nothing during the first minute.
                                            CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    tvResendOtp.setText("RESEND OTP ( " + String.valueOf(millisUntilFinished / 1000) + " )");
                                                }

                                                @Override
                                                public void onFinish() {
                                                    tvResendOtp.setText("RESEND OTP");
                                                    tvResendOtp.setEnabled(true);
                                                    tvResendOtp.setOnClickListener(view12 -> {
                                                        // The old dialog is closed because a successful
                                                        // RESEND builds a new dialog with its own timer.
                                                        alertDialog.dismiss();
                                                        sendOtp(OtpModeEnum.RESEND);
                                                    });
                                                }
                                            };
                                            countDownTimer.start();
                                        }
                                    }
                                    else
                                        DialogUtil.showDialog(getActivity(), "Error", otpResponse.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SendTransactionOtpResponse> call, Throwable t) {
                            if(getActivity() != null) {
                                Utility.dismissProgressDialog();
                                rlMain.setVisibility(View.VISIBLE);
                                String errorMsg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                                DialogUtil.showDialog(getActivity(), "Error", errorMsg);
                            }
                        }
                    });
        } else {
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * Final step of the withdrawal. It sends withdrawalAmount, the bank at selectedBankPosition
     * and otpId, all stored by earlier steps; the typed otp itself is not sent here. On success it
     * refreshes the balance once the user confirms.
     */
    private void redeemSubmit() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            RedeemSubmitRequest redeemSubmitRequest = new RedeemSubmitRequest();

            redeemSubmitRequest.setArn(Config.getArn(getActivity()));
            redeemSubmitRequest.setFolioNo(folioWithoutChkDigit);
            redeemSubmitRequest.setSchemeCode("1565");
            redeemSubmitRequest.setRedemptionAmount(withdrawalAmount);
            // selectedBankPosition is at least 0 here, because the picker's Done button only
            // continues after a selection.
            redeemSubmitRequest.setBankId(banks.get(selectedBankPosition).getBankId());
            redeemSubmitRequest.setIfscCode(banks.get(selectedBankPosition).getIfscCode());
            redeemSubmitRequest.setOtpId(otpId);

            Utility.showProgressDialog(getActivity());
            rlMain.setVisibility(View.GONE);
            IciciRestClient.redeemSubmit(redeemSubmitRequest,
                    new Callback<RedeemSubmitResponse>() {
                        @Override
                        public void onResponse(Call<RedeemSubmitResponse> call, Response<RedeemSubmitResponse> response) {
                            if(getActivity() != null) {
                                Utility.dismissProgressDialog();
                                rlMain.setVisibility(View.VISIBLE);
                                if (response.body() != null) {
                                    RedeemSubmitResponse redeemSubmitResponse = response.body();

                                    if (redeemSubmitResponse.getCode() == 1) {
                                        // After OK, the progress dialog is shown and rlMain hidden
                                        // before fetchMyBalance, which dismisses the dialog and
                                        // reveals rlMain only on code 1.
                                        DialogUtil.dialogOKWithCallback(getActivity(),
                                                "Success",
                                                redeemSubmitResponse.getMessage(),
                                                (dialog1, which) -> {
                                                    Utility.showProgressDialog(getActivity());
                                                    rlMain.setVisibility(View.GONE);
                                                    fetchMyBalance();
                                                });
                                    }
                                    else
                                        DialogUtil.showDialog(getActivity(), "Error", redeemSubmitResponse.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RedeemSubmitResponse> call, Throwable t) {
                            if(getActivity() != null) {
                                Utility.dismissProgressDialog();
                                rlMain.setVisibility(View.VISIBLE);
                                String errorMsg = getString(R.string.error_generic_with_error_code) + t.getMessage();
                                DialogUtil.showDialog(getActivity(), "Error", errorMsg);
                            }
                        }
                    });
        } else {
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * Placeholder state for a folio with no holding: zero units and value, NAV and scheme name
     * from the master row, withdraw hidden, and the passbook greyed out with its click handler
     * removed.
     */
    private void showEmptyFolio() {
        tvFolioNumber.setText("New folio will be created.");
        tvLatestNav.setText(schemeMasterResult.optString("NAV"));
        tvRiskScore.setText("Low");
        tvUnits.setText("0.0");
        tvXIRR.setText("0.00% P.A");
        tvProfitLoss.setText("\u20B9 " + Utility.currencyFormat(0));

        // Greys out all four passbook views with color_999 so the card looks disabled; the icon is
        // tinted with a MULTIPLY filter.
        imgPassbook.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_999));
        tvPassbook.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999));
        tvViewPassbook.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999));
        imgViewPassbook.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_999), PorterDuff.Mode.MULTIPLY);

        rlWithdraw.setVisibility(View.GONE);
        // Removes the handler set in init, so tapping the card does nothing.
        cvPassbook.setOnClickListener(null);

        tvSchemeName.setText(schemeMasterResult.optString("SCHEME_NAME", ""));
    }

    /**
     * Single-choice list over the fragment's banks field; the choice is kept in the fragment's
     * selectedBankPosition, not in the rows.
     */
    private class BankAccountsAdapter extends RecyclerView.Adapter<BankAccountsAdapter.AccountViewHolder> {

        @Override
        public int getItemCount() {
            // Relies on banks being assigned before the adapter is created, as
            // getRedeemBankDetails does.
            return banks.size();
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_info, parent, false);
            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            GetRedeemBankDetailsResponse.BankDto bankDto = banks.get(position);

            holder.tvBankName.setText(bankDto.getBankName());
            holder.tvAccountNumber.setText(bankDto.getBankAccountNo());
            holder.tvIfscCode.setText(bankDto.getIfscCode());

            // The old listener is detached before setChecked, so restoring a recycled row's check
            // state cannot fire a listener left over from another position.
            holder.rbAccount.setOnCheckedChangeListener(null);

            if (selectedBankPosition == position)
                holder.rbAccount.setChecked(true);
            else
                holder.rbAccount.setChecked(false);

            // Tapping anywhere on the row checks its radio button, which runs the listener set
            // below.
            holder.rlAccount.setOnClickListener(view -> {
                holder.rbAccount.setChecked(true);
            });

            // Checking a row records its position and rebinds every row so that only one stays
            // checked. Example: with row 0 checked, checking row 2 sets the position to 2, and the
            // rebind unchecks row 0.
            holder.rbAccount.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    selectedBankPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Uses the position as the view type, so each row gets its own type and holders are never
         * reused across positions.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Caches the row views once per inflated item so onBindViewHolder does not repeat the
         * lookups.
         */
        public class AccountViewHolder extends RecyclerView.ViewHolder {
            private TextView tvBankName, tvAccountNumber, tvIfscCode;
            private RadioButton rbAccount;
            private RelativeLayout rlAccount;

            public AccountViewHolder(View itemView) {
                super(itemView);

                tvBankName = itemView.findViewById(R.id.tvBankName);
                tvAccountNumber = itemView.findViewById(R.id.tvAccountNumber);
                tvIfscCode = itemView.findViewById(R.id.tvIfscCode);
                rbAccount = itemView.findViewById(R.id.rbAccount);
                rlAccount = itemView.findViewById(R.id.rlAccount);
            }
        }
    }
}
