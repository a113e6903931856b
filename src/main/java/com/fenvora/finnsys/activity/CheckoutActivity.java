package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.mfu.MfuRestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.BankBean;
import com.fenvora.finnsys.model.HolderBean;
import com.fenvora.finnsys.model.OtmBean;
import com.fenvora.finnsys.model.mfu.MfuPurchaseSchemeDto;
import com.fenvora.finnsys.model.mfu.MfuPurchaseTransactionDto;
import com.fenvora.finnsys.model.mfu.MfuSipSchemeDto;
import com.fenvora.finnsys.model.mfu.MfuSipTransactionDto;
import com.fenvora.finnsys.model.mfu.MfuTransactionHolderDto;
import com.fenvora.finnsys.model.mfu.MfuTransactionResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The last look at a cart before it is placed: the account chosen in SelectInvestorActivity (iin
 * and iinName; can for MFU, bankAccountNo for BSE), the selected items (selectedProducts, all of
 * one subTxnType) and their total. Confirming hands the cart, with every extra received and the
 * total, to the screen that places it: PaymentOptionActivity (NSE purchase), OtmActivity (NSE
 * SIP), RedeemSwitchActivity (NSE redemption and switch), MfuRedeemSwitchActivity (MFU redemption
 * and switch). An MFU purchase or SIP is placed here, paid from the bank or through the approved OTM
 * picked in the spinner, and goes to MfuPaymentGatewayActivity for the investor's approval.
 */
public class CheckoutActivity extends AppCompatActivity {

    private String subTxnType;
    private double total;
    private String ids = "";
    private List<BankBean> banks;
    private List<OtmBean> otms;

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
        if ("MFU".equals(gateway()) && ("N".equals(subTxnType) || "S".equals(subTxnType))) {
            showPayFrom();
        }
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
                ids += (i == 0 ? "" : ",") + product.getString("id");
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

    /** The CAN's banks to pay a purchase from, or its approved OTMs to carry a SIP. */
    private void showPayFrom() {
        List<String> labels = new ArrayList<>();
        if ("N".equals(subTxnType)) {
            banks = (List<BankBean>) getIntent().getSerializableExtra("bankList");
            for (BankBean bank : banks) {
                labels.add("Pay from " + bank.getBankName() + " - " + bank.getBankAccountNo());
            }
        } else {
            otms = new ArrayList<>();
            for (OtmBean otm : (List<OtmBean>) getIntent().getSerializableExtra("otmList")) {
                if ("1".equals(otm.getStatus())) {
                    otms.add(otm);
                    labels.add("OTM " + otm.getMmrn() + " - " + otm.getBankName() + " " + otm.getBankAccountNo());
                }
            }
        }
        Spinner spinner = findViewById(R.id.spCheckoutPayFrom);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        spinner.setVisibility(View.VISIBLE);
    }

    private void proceed() {
        if ("MFU".equals(gateway()) && ("N".equals(subTxnType) || "S".equals(subTxnType))) {
            placeMfuOrder();
            return;
        }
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

    /** Places the MFU purchase or SIP of the selected items on the CAN, as MfuRedeemSwitchActivity places redemptions. */
    private void placeMfuOrder() {
        if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        int choice = ((Spinner) findViewById(R.id.spCheckoutPayFrom)).getSelectedItemPosition();
        Callback<MfuTransactionResponse> callback = new Callback<MfuTransactionResponse>() {
            @Override
            public void onResponse(Call<MfuTransactionResponse> call, Response<MfuTransactionResponse> response) {
                Utility.dismissProgressDialog();
                onMfuOrderPlaced(response.body());
            }

            @Override
            public void onFailure(Call<MfuTransactionResponse> call, Throwable throwable) {
                Utility.dismissProgressDialog();
                String errorMessage = getString(R.string.error_generic_with_error_code) + throwable.getMessage();
                DialogUtil.showDialog(CheckoutActivity.this, getString(R.string.dialog_title_error), errorMessage);
            }
        };
        try {
            JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            Utility.showProgressDialog(this);
            if ("N".equals(subTxnType)) {
                MfuPurchaseTransactionDto purchaseTransactionDto = new MfuPurchaseTransactionDto();
                purchaseTransactionDto.setArn(Config.getArn(this));
                purchaseTransactionDto.setEuin(SessionUtil.getValueForKey(this, "MFU_EUIN"));
                purchaseTransactionDto.setCan(getIntent().getStringExtra("can"));
                purchaseTransactionDto.setBankId(banks.get(choice).getBankId());
                purchaseTransactionDto.setJointHolderFlag(getIntent().getStringExtra("jointHolderFlag"));
                purchaseTransactionDto.setHolders(holders());
                List<MfuPurchaseSchemeDto> schemeDtos = new ArrayList<>();
                for (int i = 0; i < selectedProducts.length(); i++) {
                    schemeDtos.add(scheme(new MfuPurchaseSchemeDto(), selectedProducts.getJSONObject(i), "txn_amount"));
                }
                purchaseTransactionDto.setSchemes(schemeDtos);
                MfuRestClient.mfuPurchase(purchaseTransactionDto, callback);
            } else {
                MfuSipTransactionDto sipTransactionDto = new MfuSipTransactionDto();
                sipTransactionDto.setArn(Config.getArn(this));
                sipTransactionDto.setEuin(SessionUtil.getValueForKey(this, "MFU_EUIN"));
                sipTransactionDto.setCan(getIntent().getStringExtra("can"));
                sipTransactionDto.setMmrn(otms.get(choice).getMmrn());
                sipTransactionDto.setJointHolderFlag(getIntent().getStringExtra("jointHolderFlag"));
                sipTransactionDto.setHolders(holders());
                List<MfuSipSchemeDto> schemeDtos = new ArrayList<>();
                for (int i = 0; i < selectedProducts.length(); i++) {
                    JSONObject product = selectedProducts.getJSONObject(i);
                    MfuSipSchemeDto schemeDto = scheme(new MfuSipSchemeDto(), product, "sip_amt");
                    schemeDto.setFrequency(product.getString("sip_freq"));
                    schemeDto.setStartDate(product.getString("sip_st_date"));
                    schemeDto.setEndDate(product.getString("sip_en_date"));
                    schemeDtos.add(schemeDto);
                }
                sipTransactionDto.setSchemes(schemeDtos);
                MfuRestClient.mfuSip(sipTransactionDto, callback);
            }
        } catch (JSONException e) {
            Utility.dismissProgressDialog();
            DialogUtil.showDialog(this, getString(R.string.dialog_title_error),
                    getString(R.string.error_generic_with_error_code) + e.getMessage());
        }
    }

    /** The joint holders' types and PANs, sent only when jointHolderFlag is "Y". */
    private List<MfuTransactionHolderDto> holders() {
        if (!"Y".equals(getIntent().getStringExtra("jointHolderFlag"))) {
            return null;
        }
        List<MfuTransactionHolderDto> holderDtos = new ArrayList<>();
        for (HolderBean holderBean : (List<HolderBean>) getIntent().getSerializableExtra("holderList")) {
            MfuTransactionHolderDto holderDto = new MfuTransactionHolderDto();
            holderDto.setType(holderBean.getHolderType());
            holderDto.setPan(holderBean.getHolderPan());
            holderDtos.add(holderDto);
        }
        return holderDtos;
    }

    private static <T extends MfuPurchaseSchemeDto> T scheme(T schemeDto, JSONObject product, String amountKey) throws JSONException {
        schemeDto.setSchemeCode(product.getString("prod_code"));
        String folio = product.optString("folio");
        schemeDto.setFolioNo(folio.split("/")[0]);
        schemeDto.setFolioCheckDigit(folio.contains("/") ? folio.split("/")[1] : "");
        schemeDto.setAmcCode(product.optString("amc_code"));
        schemeDto.setAmount(product.getString(amountKey));
        return schemeDto;
    }

    private void onMfuOrderPlaced(MfuTransactionResponse mfuTransactionResponse) {
        if (mfuTransactionResponse.getCode() == 1) {
            if (Config.IS_ADMIN) {
                new AlertDialog.Builder(this)
                        .setTitle("Great!")
                        .setMessage("Your transaction is successfully posted and is awaiting your client's final approval!\nPlease ask your client to submit the OTP sent on their mobile phone or approve the link sent on their E mail.")
                        .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(this))
                        .show();
                return;
            }
            Intent paymentGatewayIntent = new Intent(this, MfuPaymentGatewayActivity.class);
            paymentGatewayIntent.putExtra("payment_url", mfuTransactionResponse.getPrimaryHolderLink());
            paymentGatewayIntent.putExtra("ids", ids);
            paymentGatewayIntent.putExtra("subTxnType", subTxnType);
            paymentGatewayIntent.putExtra("can", getIntent().getStringExtra("can"));
            paymentGatewayIntent.putExtra("orderReferenceNumber", mfuTransactionResponse.getOrderReferenceNumber());
            paymentGatewayIntent.putExtra("title", "Approve Transaction");
            paymentGatewayIntent.putExtra("totalAmount", total);
            startActivity(paymentGatewayIntent);
        } else {
            StringBuilder sb = new StringBuilder();
            if (mfuTransactionResponse.getMessage() != null) {
                sb.append(mfuTransactionResponse.getMessage()).append("\n");
            }
            if (mfuTransactionResponse.getErrors() != null) {
                for (String s : mfuTransactionResponse.getErrors()) {
                    sb.append("\n- ").append(s).append("\n");
                }
            }
            DialogUtil.showDialog(this, getString(R.string.dialog_title_error), sb.toString());
        }
    }
}
