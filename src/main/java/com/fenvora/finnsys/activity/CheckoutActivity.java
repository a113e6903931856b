package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last look at a cart before it is placed: the account chosen in SelectInvestorActivity (iin
 * and iinName; can for MFU, bankAccountNo for BSE), the selected items (selectedProducts, all of
 * one subTxnType) and their total. Confirming hands the cart, with every extra received and the
 * total, to the screen that places it: PaymentOptionActivity (NSE purchase), OtmActivity (NSE
 * SIP), RedeemSwitchActivity (NSE redemption and switch), MfuRedeemSwitchActivity (MFU redemption
 * and switch).
 */
public class CheckoutActivity extends AppCompatActivity {

    private String subTxnType;
    private double total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        getSupportActionBar().setTitle("Checkout");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        subTxnType = getIntent().getStringExtra("subTxnType");
        ((TextView) findViewById(R.id.tvCheckoutAccount)).setText(
                getIntent().getStringExtra("iinName") + " - " + getIntent().getStringExtra("iin"));
        ((TextView) findViewById(R.id.tvCheckoutType)).setText(typeName(subTxnType) + " through " + gateway());
        showItems();
        findViewById(R.id.rlConfirm).setOnClickListener(view -> proceed());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The gateway of the account: SelectInvestorActivity sends can only for MFU, bankAccountNo only for BSE. */
    private String gateway() {
        if (getIntent().hasExtra("can")) {
            return "MFU";
        }
        if (getIntent().hasExtra("bankAccountNo")) {
            return "BSE";
        }
        return "NSE";
    }

    private static String typeName(String subTxnType) {
        if ("S".equals(subTxnType)) {
            return "SIP";
        } else if ("R".equals(subTxnType)) {
            return "Redemption";
        } else if ("W".equals(subTxnType)) {
            return "Switch";
        }
        return "Purchase";
    }

    private void showItems() {
        LinearLayout llItems = findViewById(R.id.llCheckoutItems);
        total = 0;
        try {
            JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for (int i = 0; i < selectedProducts.length(); i++) {
                JSONObject product = selectedProducts.getJSONObject(i);
                String amount = "S".equals(subTxnType) ? product.optString("sip_amt") : product.optString("txn_amount");
                String value;
                if (("R".equals(subTxnType) || "W".equals(subTxnType)) && !"N".equalsIgnoreCase(product.optString("all_units"))) {
                    value = "All Units";
                } else if (TextUtils.isEmpty(amount)) {
                    value = product.optString("txn_units") + " Unit(s)";
                } else {
                    value = "Rs " + amount;
                    total += Double.parseDouble(amount);
                }
                String name = product.optString("prod_name");
                if ("W".equals(subTxnType)) {
                    name += "\nto " + product.optString("tgt_prod_name");
                }
                TextView tvItem = new TextView(this);
                tvItem.setPadding(0, 12, 0, 12);
                tvItem.setTextColor(0xFF212121);
                tvItem.setText(name + "\n" + value);
                llItems.addView(tvItem);
            }
        } catch (JSONException | NumberFormatException e) {
            DialogUtil.showDialog(this, getString(R.string.dialog_title_error),
                    getString(R.string.error_generic_with_error_code) + e.getMessage());
        }
        ((TextView) findViewById(R.id.tvCheckoutTotal)).setText("Total: Rs " + Utility.currencyFormat(total));
    }

    private void proceed() {
        Class<?> target = null;
        if ("NSE".equals(gateway())) {
            if ("N".equals(subTxnType)) {
                target = PaymentOptionActivity.class;
            } else if ("S".equals(subTxnType)) {
                target = OtmActivity.class;
            } else {
                target = RedeemSwitchActivity.class;
            }
        } else if ("MFU".equals(gateway()) && ("R".equals(subTxnType) || "W".equals(subTxnType))) {
            target = MfuRedeemSwitchActivity.class;
        }
        if (target == null) {
            DialogUtil.showDialog(this, "Not available",
                    typeName(subTxnType) + " through " + gateway() + " cannot be placed from the app. Please contact your advisor.");
            return;
        }
        Intent intent = new Intent(this, target);
        intent.putExtras(getIntent());
        intent.putExtra("total", total);
        startActivity(intent);
    }
}
