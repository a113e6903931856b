/*
 * Shows the transactions of one folio in a list: newInstance stores the folio in the arguments,
 * onViewCreated reads it, binds the views and calls getTransactions once. getTransactions sends
 * one "gettxns" request through RestClient. The request uses the session's login values and either
 * the current investor id or the group id. The response callback copies each result whose folio
 * matches into the shared transactions array, then either attaches a PassbookAdapter or shows the
 * empty-state text. The adapter reads that same array by position, so rows keep the order of the
 * server's results.
 */
package com.fenvora.finnsys.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The My Purse passbook: the transactions of one folio, latest first. gettxns answers the
 * investor's (or the family's) transactions, so the ones of other folios are left out here.
 */
public class MyPursePassbookFragment extends Fragment {

    /**
     * Set from the "folio" argument in onViewCreated and compared case-insensitively against each
     * result's "folio" field; the empty default is only replaced when arguments exist.
     */
    private String folio = "";
    /**
     * Written only by the response callback and read by the adapter, which has no copy of its own;
     * items are appended, never removed.
     */
    private final JSONArray transactions = new JSONArray();
    private RecyclerView rvPassbook;
    private TextView tvNoTransactions;

    /**
     * The folio travels in the fragment arguments under "folio", so it survives the fragment being
     * recreated by the system.
     */
    public static MyPursePassbookFragment newInstance(String folio) {
        MyPursePassbookFragment fragment = new MyPursePassbookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("folio", folio);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_purse_passbook, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bundle.getString with a default returns "" for a missing or null value, so folio is
        // never null when equalsIgnoreCase is called on it later.
        if (getArguments() != null)
            folio = getArguments().getString("folio", "");

        ((TextView) view.findViewById(R.id.tvPassbookFolio)).setText("Folio Number: " + folio);
        tvNoTransactions = view.findViewById(R.id.tvNoTransactions);
        rvPassbook = view.findViewById(R.id.rvPassbook);
        rvPassbook.setLayoutManager(new LinearLayoutManager(getActivity()));

        getTransactions();
    }

    private void getTransactions() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> requestMap = new HashMap<>();
            // Login values are added only when the session holds them; without them the request
            // carries just the service, format and id fields.
            if (SessionUtil.hasKey(getActivity(), "username"))
                requestMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            if (SessionUtil.hasKey(getActivity(), "password"))
                requestMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            requestMap.put("svc", "gettxns");
            requestMap.put("tojson", "1");
            // Boolean.parseBoolean gives false for null or any text other than "true", so a
            // missing flag falls back to the group request with group_id.
            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView")))
                requestMap.put("invid", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
            else
                requestMap.put("group_id", SessionUtil.getValueForKey(getActivity(), "groupId"));

            Utility.showProgressDialog(getActivity());
            RestClient.callService(getActivity(), requestMap, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Dismissed before the detach check so the progress dialog is closed even when
                    // the fragment has left its activity.
                    Utility.dismissProgressDialog();
                    if (getActivity() == null || response.body() == null)
                        return;
                    try {
                        JSONObject object = new JSONObject(response.body());
                        // Both 0 and 1 count as success; any other code shows an error dialog with
                        // the code appended, and a missing "code" throws JSONException into the
                        // catch below.
                        if (object.getInt("code") == 1 || object.getInt("code") == 0) {
                            JSONArray results = object.optJSONArray("results");
                            for (int i = 0; results != null && i < results.length(); i++) {
                                // optString returns "" when a result has no folio, so such entries
                                // are kept only when this fragment's folio is also empty.
                                if (folio.equalsIgnoreCase(results.getJSONObject(i).optString("folio")))
                                    transactions.put(results.getJSONObject(i));
                            }
                            // The adapter is created only once at least one transaction matched;
                            // with none, the list stays without an adapter and only the message is
                            // shown.
                            if (transactions.length() > 0) {
                                rvPassbook.setAdapter(new PassbookAdapter());
                                tvNoTransactions.setVisibility(View.GONE);
                            } else
                                tvNoTransactions.setVisibility(View.VISIBLE);
                        } else {
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error),
                                    getString(R.string.error_generic_with_error_code) + "gettxns API response code " + object.getInt("code"));
                        }
                    } catch (JSONException e) {
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error),
                                getString(R.string.error_generic_with_error_code) + e.getMessage());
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
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error),
                                getString(R.string.error_generic_with_error_code) + t.getMessage());
                }
            }));
        } else {
            // Offline, no request is made and the list stays empty without showing the empty-state
            // text.
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private class PassbookAdapter extends RecyclerView.Adapter<PassbookAdapter.TransactionViewHolder> {

        @Override
        public int getItemCount() {
            // Reads the shared array's current length, so the count matches whatever the callback
            // put there before the adapter was attached.
            return transactions.length();
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_purse_passbook, parent, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TransactionViewHolder holder, int position) {
            JSONObject transaction = transactions.optJSONObject(position);
            // Only a "txnnature" of REDEMPTION (any case) is treated as money out; every other
            // value, including a missing one, is shown as money in.
            boolean redemption = "REDEMPTION".equalsIgnoreCase(transaction.optString("txnnature"));

            holder.tvTxnDate.setText(transaction.optString("txndate"));
            holder.tvTxnType.setText(transaction.optString("txntype"));
            // For example, a REDEMPTION with amount 1500 shows "- " plus the rupee sign and
            // Utility.currencyFormat(1500.0); a missing or non-numeric amount formats 0.
            holder.tvTxnAmount.setText((redemption ? "- " : "+ ") + "\u20B9 " + Utility.currencyFormat(transaction.optDouble("amount", 0)));
            holder.tvTxnAmount.setTextColor(Color.parseColor(redemption ? "#C62828" : "#2E7D32"));
            // Units and rate are shown as the server sent them, e.g. units "12.5" and rate "40"
            // give "12.5 units @ ₹ 40".
            holder.tvTxnUnits.setText(transaction.optString("units") + " units @ \u20B9 " + transaction.optString("rate"));
        }

        class TransactionViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvTxnDate, tvTxnType, tvTxnAmount, tvTxnUnits;

            TransactionViewHolder(View itemView) {
                super(itemView);
                tvTxnDate = itemView.findViewById(R.id.tvTxnDate);
                tvTxnType = itemView.findViewById(R.id.tvTxnType);
                tvTxnAmount = itemView.findViewById(R.id.tvTxnAmount);
                tvTxnUnits = itemView.findViewById(R.id.tvTxnUnits);
            }
        }
    }
}
