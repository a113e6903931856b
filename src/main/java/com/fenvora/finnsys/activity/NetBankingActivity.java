/*
 * Payment screen that lets the user pick one of their bank accounts for a net banking or UPI
 * purchase, built on AbstractNsePurchaseActivity. onCreate picks a layout from Config flags, shows
 * the VPA field for UPI, calls the inherited setup() and, when online, clientMasterReport(). The
 * setupBankDropDown override shows the first bank and opens a picker over the inherited bankList
 * and bankDataList. onPurchaseSuccess forwards the returned short URL to PaymentGatewayActivity.
 */
package com.fenvora.finnsys.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.NetworkUtil;

import java.util.Map;

public class NetBankingActivity extends AbstractNsePurchaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_net_banking);
        } else {
            setContentView(R.layout.custom_activity_net_banking);
        }
        getSupportActionBar().setTitle("Select Bank");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        // Matched case-insensitively; any other or absent mode keeps the VPA input hidden.
        if ("UPI".equalsIgnoreCase(getIntent().getStringExtra("paymentMode"))) {
            findViewById(R.id.tvUpi).setVisibility(View.VISIBLE);
            findViewById(R.id.etVpa).setVisibility(View.VISIBLE);
        }
        setup();
        if (NetworkUtil.isConnectedToInternet(this))
            clientMasterReport();
        else
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPurchaseSuccess(Object data) {
        // Expects data to be a Map holding "short_url"; any other type throws ClassCastException.
        String paymentUrl = (String) ((Map) data).get("short_url");
        Intent i = new Intent(this, PaymentGatewayActivity.class);
        i.putExtra("payment_url", paymentUrl);
        i.putExtra("subTxnType", getIntent().getStringExtra("subTxnType"));
        // Defaults to 0 when the launching intent carried no "total".
        i.putExtra("totalAmount", getIntent().getDoubleExtra("total", 0));
        if ("UPI".equalsIgnoreCase(getIntent().getStringExtra("paymentMode"))) {
            i.putExtra("title", "UPI");
        } else {
            i.putExtra("title", "Net Banking");
        }
        startActivity(i);
        // Restores the page and hides the progress bar once the gateway screen has been launched.
        findViewById(R.id.page_container).setVisibility(View.VISIBLE);
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    protected void setupBankDropDown() {
        // Defaults to the first account; bankDataList must be non-empty, or get(0) throws.
        displayBank(0);
        findViewById(R.id.bank_dropdown).setOnClickListener(v -> showBankSelectionDialog());
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.page_container).setVisibility(View.VISIBLE);
    }

    private void showBankSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Bank");
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // The dialog's positions must line up with bankDataList, because the click index is passed
        // straight to displayBank.
        arrayAdapter.addAll(bankList);
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            displayBank(which);
            dialog.dismiss();
        });
        builder.show();
    }

    private void displayBank(int position) {
        // Records the choice in the inherited selectedBankIndex before filling the account fields
        // from the same entry.
        this.selectedBankIndex = position;
        Map<String, String> bank = bankDataList.get(position);
        ((TextView) findViewById(R.id.bankName)).setText(bank.get("BANK_NAME"));
        ((TextView) findViewById(R.id.ac_type)).setText(bank.get("AC_TYPE"));
        ((TextView) findViewById(R.id.ac_num)).setText(bank.get("AC_NO"));
        ((TextView) findViewById(R.id.ifsc_code)).setText(bank.get("IFSC_CODE"));
        ((TextView) findViewById(R.id.branch_city)).setText(bank.get("BRANCH_CITY"));
    }

}
