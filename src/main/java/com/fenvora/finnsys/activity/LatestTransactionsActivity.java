/*
 * Shows the signed-in user's latest transactions in a list and lets the user narrow them with an
 * optional start/end date filter. onCreate fills the header and reads the portfolio mode from the
 * session. It wires the filter panel in init and fetches once with no dates. Apply validates the
 * picked dates and fetches again. Each successful response replaces the results array, and a new
 * adapter reads that array by position. Rows are grouped under date headers.
 */
package com.fenvora.finnsys.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DateUtils;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LatestTransactionsActivity extends AppCompatActivity {

    private RelativeLayout rlFilter;
    private LinearLayout llStartDate, llEndDate;
    private TextView tvStartDateLabel, tvStartDate, tvEndDateLabel, tvEndDate, tvApply, tvCancel;

    private RecyclerView rvLatestTransactions;
    private TextView tvGroupHeadName, tvGroupHeadEmail, tvAdvisor;

    /**
     * Pattern for the date text shown in the filter. The same text is parsed back with this
     * pattern and rewritten as dd-MMM-yyyy for the request, so display and parsing stay in step.
     */
    private String dateFormat = "dd/MM/yyyy";
    /**
     * Set only by the date pickers and compared on Apply to reject a start after the end.
     */
    private Calendar fromDate, toDate;

    /**
     * Boolean.parseBoolean yields true only for the text "true" in any case, so a missing session
     * value means group view.
     */
    private boolean individualPortfolioView;
    /**
     * Read only in individual view; the session must then hold a numeric "currentInvestorId" or
     * Long.parseLong throws during onCreate.
     */
    private Long currentInvestorId;

    /**
     * Replaced by each response with code 1. The adapter reads rows from this field and is only
     * attached when the array is non-empty.
     */
    private JSONArray results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.IS_COMMON||Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_latest_transactions);
        } else {
            setContentView(R.layout.custom_activity_latest_transactions);
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("Latest Transactions");
        // The support action bar exists here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);
        rvLatestTransactions = findViewById(R.id.rvLatestTransactions);

        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        individualPortfolioView = Boolean.parseBoolean(SessionUtil.getValueForKey(this, "individualPortfolioView"));
        if (individualPortfolioView) {
            currentInvestorId = Long.parseLong(SessionUtil.getValueForKey(this, "currentInvestorId"));
        }

        init();
        // First load runs before any date is picked. The date labels are empty, so no
        // frdate/todate is sent.
        getLatestTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_filter: {
                // The filter menu item toggles the panel between visible and gone.
                if (rlFilter.getVisibility() == View.VISIBLE) {
                    rlFilter.setVisibility(View.GONE);
                } else {
                    rlFilter.setVisibility(View.VISIBLE);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        rlFilter = findViewById(R.id.rlFilter);
        llStartDate = findViewById(R.id.llStartDate);
        llEndDate = findViewById(R.id.llEndDate);
        tvStartDateLabel = findViewById(R.id.tvStartDateLabel);
        tvStartDate = findViewById(R.id.tvStartDate);
        tvEndDateLabel = findViewById(R.id.tvEndDateLabel);
        tvEndDate = findViewById(R.id.tvEndDate);
        tvApply = findViewById(R.id.tvApply);
        tvCancel = findViewById(R.id.tvCancel);

        // Both calendars only seed the pickers with today's date; the chosen values are kept in
        // fromDate and toDate.
        final Calendar startCalendar = Calendar.getInstance();
        final Calendar endCalendar = Calendar.getInstance();

        final DatePickerDialog startDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Storing the Calendar and writing the label together keeps the invariant Apply
                // relies on: non-empty start text means fromDate is set.
                fromDate = DateUtils.getDate(year, month, dayOfMonth);
                tvStartDate.setText(DateUtils.getFormattedDate(fromDate.getTimeInMillis(), dateFormat));
                llStartDate.setBackgroundDrawable(ContextCompat.getDrawable(LatestTransactionsActivity.this, R.drawable.bg_btn_green_rouded_corners));
                tvStartDateLabel.setTextColor(Color.WHITE);
                tvStartDate.setTextColor(Color.WHITE);
            }
        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment so no future start day can be chosen.
        startDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

        llStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDatePickerDialog.show();
            }
        });

        final DatePickerDialog endDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Same pairing for the end date: the label text is written only together with
                // toDate.
                toDate = DateUtils.getDate(year, month, dayOfMonth);
                tvEndDate.setText(DateUtils.getFormattedDate(toDate.getTimeInMillis(), dateFormat));
                llEndDate.setBackgroundDrawable(ContextCompat.getDrawable(LatestTransactionsActivity.this, R.drawable.bg_btn_green_rouded_corners));
                tvEndDateLabel.setTextColor(Color.WHITE);
                tvEndDate.setTextColor(Color.WHITE);
            }
        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
        // Future end dates are blocked the same way.
        endDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

        llEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePickerDialog.show();
            }
        });

        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the label text rather than the calendars. Text is set only alongside the
                // Calendar, so passing both checks guarantees fromDate and toDate are non-null.
                if (TextUtils.isEmpty(tvStartDate.getText().toString())) {
                    Toast.makeText(LatestTransactionsActivity.this, "Please select Start Date", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(tvEndDate.getText().toString())) {
                    Toast.makeText(LatestTransactionsActivity.this, "Please select End Date", Toast.LENGTH_LONG).show();
                } else if (fromDate.getTimeInMillis() > toDate.getTimeInMillis()) {
                    Toast.makeText(LatestTransactionsActivity.this, "Start date can not be greater than end date", Toast.LENGTH_LONG).show();
                } else {
                    // The panel closes as soon as the request starts, not when the response
                    // arrives.
                    getLatestTransactions();
                    rlFilter.setVisibility(View.GONE);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlFilter.setVisibility(View.GONE);
            }
        });
    }

    private void getLatestTransactions() {
        // Offline, only a toast is shown and the current list stays as it was.
        if (NetworkUtil.isConnectedToInternet(this)) {
            Utility.showProgressDialog(this);
            Map<String, Object> requestMap = new HashMap<>();
            // Credentials are copied from the session under "log" and "pwd" only when those keys
            // exist.
            if (SessionUtil.hasKey(this, "username")) {
                requestMap.put("log", SessionUtil.getValueForKey(this, "username"));
            }
            if (SessionUtil.hasKey(this, "password")) {
                requestMap.put("pwd", SessionUtil.getValueForKey(this, "password"));
            }
            // Fixed fields: "svc" names the gettxns service whose codes are handled below.
            requestMap.put("svc", "gettxns");
            requestMap.put("tojson", "1");
            // Dates are sent only when both labels are filled. Each is converted from dateFormat
            // to dd-MMM-yyyy, so a label 05/03 plus year becomes 05-Mar plus year.
            if (!TextUtils.isEmpty(tvStartDate.getText().toString()) && !TextUtils.isEmpty(tvEndDate.getText().toString())) {
                requestMap.put("frdate", DateUtils.changeDateFormat(tvStartDate.getText().toString(), dateFormat, "dd-MMM-yyyy"));
                requestMap.put("todate", DateUtils.changeDateFormat(tvEndDate.getText().toString(), dateFormat, "dd-MMM-yyyy"));
            }
            // Individual view filters by investor id; otherwise the session's group id scopes the
            // request.
            if (individualPortfolioView) {
                requestMap.put("invid", currentInvestorId);
            } else {
                requestMap.put("group_id", SessionUtil.getValueForKey(this, "groupId"));
            }

            RestClient.callService(LatestTransactionsActivity.this, requestMap, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Every callback dismisses the progress dialog first, so it never stays up
                    // after a reply or failure.
                    Utility.dismissProgressDialog();
                    // A null body only dismisses the dialog and leaves the list unchanged.
                    if (response.body() != null) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // Code 1 with rows shows the list; code 1 with an empty array and code
                            // 0 both clear the adapter and show the no_sip view. Any other code
                            // opens an error dialog, e.g. code 2 appends "gettxns API response
                            // code 2" to the generic message.
                            if (object.getInt("code") == 1) {
                                results = object.getJSONArray("results");
                                if (results.length() > 0) {
                                    findViewById(R.id.no_sip).setVisibility(View.GONE);
                                    // A fresh adapter is set on every load so it reads the newly
                                    // assigned results.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LatestTransactionsActivity.this);
                                    rvLatestTransactions.setLayoutManager(linearLayoutManager);
                                    rvLatestTransactions.setAdapter(new LatestTransactionsAdapter());
                                } else {
                                    rvLatestTransactions.setAdapter(null);
                                    findViewById(R.id.no_sip).setVisibility(View.VISIBLE);
                                }
                            } else if (object.getInt("code") == 0) {
                                rvLatestTransactions.setAdapter(null);
                                findViewById(R.id.no_sip).setVisibility(View.VISIBLE);
                            } else {
                                String msg = "gettxns API response code " + object.getInt("code");
                                String error = getString(R.string.error_generic_with_error_code) + msg;
                                DialogUtil.showDialog(LatestTransactionsActivity.this, getString(R.string.dialog_title_error), error);
                            }
                        } catch (JSONException e) {
                            String error = getString(R.string.error_generic_with_error_code) + e.getMessage();
                            DialogUtil.showDialog(LatestTransactionsActivity.this, getString(R.string.dialog_title_error), error);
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
                    // Network or conversion failures show the throwable's message after the
                    // generic error text.
                    String error = getString(R.string.error_generic_with_error_code) + t.getMessage();
                    DialogUtil.showDialog(LatestTransactionsActivity.this, getString(R.string.dialog_title_error), error);
                }
            }));
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds rows straight from the outer results array by position, so it must be rebuilt whenever
     * that array is replaced.
     */
    private class LatestTransactionsAdapter extends RecyclerView.Adapter<LatestTransactionsAdapter.LatestTransactionViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // One row layout for all items.
            return 0;
        }

        @Override
        public LatestTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Layout choice follows the same Config flags as the activity; both row layouts must
            // define every id the holder looks up.
            if (Config.IS_COMMON||Config.IS_CUSTOM_WITH_COMMON_UI) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_latest_transaction, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_latest_transaction, parent, false);
            }
            return new LatestTransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LatestTransactionViewHolder holder, int position) {
            try {
                JSONObject object = results.getJSONObject(position);

                holder.tvTargetScheme.setText(object.optString("schemename"));
                holder.tvFolioNumber.setText(object.optString("folio"));
                holder.tvTime.setText(object.optString("txndate"));
                holder.tvAmount.setText("Rs " + Utility.currencyFormat(object.optDouble("amount", 0)));
                holder.tvTransactionType.setText(object.optString("txntype"));
                holder.tvUnitPrice.setText("Rs " + Utility.currencyFormat(object.optDouble("rate", 0)));

                // The date header is handled only when txndate parses as dd-MMM-yyyy. It appears
                // on the first row and whenever the date differs case-insensitively from the
                // previous row. Dates A, A, B give a header on rows 0 and 2 and hide it on row 1,
                // which relies on the server listing rows grouped by date.
                if (DateUtils.isValidDate(object.optString("txndate"), "dd-MMM-yyyy")) {
                    holder.tvDate.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        holder.tvDate.setText(DateUtils.changeDateFormat(object.optString("txndate"), "dd-MMM-yyyy", "E dd MMM yyyy"));
                    } else {
                        if (!object.optString("txndate").equalsIgnoreCase(results.getJSONObject(position - 1).optString("txndate"))) {
                            holder.tvDate.setText(DateUtils.changeDateFormat(object.optString("txndate"), "dd-MMM-yyyy", "E dd MMM yyyy"));
                        } else {
                            holder.tvDate.setVisibility(View.GONE);
                        }
                    }
                }

                // "PURCHASE" in any case gets the profit icon; any other nature, or a missing one,
                // gets the loss icon.
                if (!TextUtils.isEmpty(object.optString("txnnature", ""))) {
                    if (object.optString("txnnature", "").equalsIgnoreCase("PURCHASE")) {
                        holder.imgView.setImageDrawable(ContextCompat.getDrawable(LatestTransactionsActivity.this, R.drawable.ic_profit_latest_transaction));
                    } else {
                        holder.imgView.setImageDrawable(ContextCompat.getDrawable(LatestTransactionsActivity.this, R.drawable.ic_loss_latest_transaction));
                    }
                } else {
                    holder.imgView.setImageDrawable(ContextCompat.getDrawable(LatestTransactionsActivity.this, R.drawable.ic_loss_latest_transaction));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Safe to read without a null check because the adapter is created only after results
            // holds at least one row.
            return results.length();
        }

        /**
         * Caches the row's views once per holder so binding does not repeat findViewById.
         */
        private class LatestTransactionViewHolder extends RecyclerView.ViewHolder {

            private TextView tvTargetScheme, tvFolioNumber, tvAmount, tvTime, tvTransactionType, tvUnitPrice, tvDate;
            private ImageView imgView;

            private LatestTransactionViewHolder(View itemView) {
                super(itemView);
                tvTargetScheme = itemView.findViewById(R.id.target_scheme);
                tvFolioNumber = itemView.findViewById(R.id.tvFolioNumber);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvTransactionType = itemView.findViewById(R.id.tvTransactionType);
                tvUnitPrice = itemView.findViewById(R.id.tvUnitPrice);
                tvDate = itemView.findViewById(R.id.tvDate);
                imgView = itemView.findViewById(R.id.imgView);
            }
        }
    }
}
