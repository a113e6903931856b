/*
 * Reads the extras in onCreate to list the selected items with their total and, for an MFU
 * purchase or SIP, to fill the pay-from spinner. The gateway is not stored: gateway() derives it
 * from which extras exist, and proceed combines it with subTxnType to forward every extra or place
 * the order here. showItems fills ids and total; showPayFrom fills banks or otms in spinner order
 * for placeMfuOrder to index. BSE orders go out one at a time on an IO thread, and accepted rows
 * collect in bseIds and are removed from the cart.
 */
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
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.mfu.MfuRestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DateUtils;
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
import com.fenvora.finnsys.model.request.MfOrderRequest;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * picked in the spinner, and goes to MfuPaymentGatewayActivity for the investor's approval. BSE
 * carts are placed here too, each item as one order on the BSE StAR MF order entry service.
 */
public class CheckoutActivity extends AppCompatActivity {

    /**
     * One type for the whole cart, from the subTxnType extra; the amount key, the labels and each
     * routing choice in proceed depend on it.
     */
    private String subTxnType;
    /**
     * Sum of the amounts listed by showItems; rows shown in units or as all units add nothing.
     * Sent on as total or totalAmount.
     */
    private double total;
    /**
     * Ids of every selected row in list order, comma-joined by showItems and passed as ids to
     * MfuPaymentGatewayActivity.
     */
    private String ids = "";
    /**
     * Filled by showPayFrom, banks for an MFU purchase and otms for an MFU SIP, each in the same
     * order as the spinner labels; otherwise left null.
     */
    private List<BankBean> banks;
    private List<OtmBean> otms;
    /** Comma-separated ids of the cart rows whose order BSE accepted, sent as "del" to deletecart. */
    private String bseIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        getSupportActionBar().setTitle("Checkout");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        // Read before showItems and showPayFrom, which both branch on it.
        subTxnType = getIntent().getStringExtra("subTxnType");
        ((TextView) findViewById(R.id.tvCheckoutAccount)).setText(
                getIntent().getStringExtra("iinName") + " - " + getIntent().getStringExtra("iin"));
        ((TextView) findViewById(R.id.tvCheckoutType)).setText(typeName(subTxnType) + " through " + gateway());
        showItems();
        // The same test guards placeMfuOrder in proceed, so banks or otms are set before that
        // method reads them.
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
        // can is tested first, so an intent holding both can and bankAccountNo counts as MFU; with
        // neither the account is NSE.
        if (getIntent().hasExtra("can")) {
            return "MFU";
        }
        if (getIntent().hasExtra("bankAccountNo")) {
            return "BSE";
        }
        return "NSE";
    }

    /**
     * A null or unknown type is named Purchase.
     */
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
                // The first id has no comma before it: rows with ids 12 and 15 give "12,15".
                ids += (i == 0 ? "" : ",") + product.getString("id");
                // A SIP's amount is its instalment in sip_amt; other types use txn_amount.
                String amount = "S".equals(subTxnType) ? product.optString("sip_amt") : product.optString("txn_amount");
                String value;
                // For a redemption or switch any all_units value but N (any case) shows All Units,
                // a missing one included since optString then gives an empty string.
                if (("R".equals(subTxnType) || "W".equals(subTxnType)) && !"N".equalsIgnoreCase(product.optString("all_units"))) {
                    value = "All Units";
                } else if (TextUtils.isEmpty(amount)) {
                    value = product.optString("txn_units") + " Unit(s)";
                } else {
                    value = "Rs " + amount;
                    // Amounts 500 and 1500 give a total of 2000; a non-numeric amount throws
                    // NumberFormatException, caught below.
                    total += Double.parseDouble(amount);
                }
                String name = product.optString("prod_name");
                // A switch names both schemes, source first and target on its own line.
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
            // Every bank is listed, so spinner position p is banks.get(p).
            banks = (List<BankBean>) getIntent().getSerializableExtra("bankList");
            for (BankBean bank : banks) {
                labels.add("Pay from " + bank.getBankName() + " - " + bank.getBankAccountNo());
            }
        } else {
            otms = new ArrayList<>();
            for (OtmBean otm : (List<OtmBean>) getIntent().getSerializableExtra("otmList")) {
                // Only OTMs with status 1 are kept, in otms and labels alike, so positions still
                // match after the filter.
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
        // BSE is handled here for every type; MFU places only purchases and SIPs here, and every
        // other case leaves for another screen.
        if ("BSE".equals(gateway())) {
            placeBseOrders();
            return;
        }
        if ("MFU".equals(gateway()) && ("N".equals(subTxnType) || "S".equals(subTxnType))) {
            placeMfuOrder();
            return;
        }
        Class<?> target;
        if ("MFU".equals(gateway())) {
            target = MfuRedeemSwitchActivity.class;
        } else if ("N".equals(subTxnType)) {
            target = PaymentOptionActivity.class;
        } else if ("S".equals(subTxnType)) {
            target = OtmActivity.class;
        } else {
            target = RedeemSwitchActivity.class;
        }
        Intent intent = new Intent(this, target);
        // All received extras travel on, so the target sees the same account, products and type;
        // total is added so it need not sum again.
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
        // The spinner position indexes banks or otms, which showPayFrom built in label order.
        int choice = ((Spinner) findViewById(R.id.spCheckoutPayFrom)).getSelectedItemPosition();
        // One callback serves purchase and SIP, since both answer with MfuTransactionResponse.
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
            // Shown after the product list parses; a JSONException from a later getString still
            // reaches the catch, which dismisses it.
            Utility.showProgressDialog(this);
            if ("N".equals(subTxnType)) {
                MfuPurchaseTransactionDto purchaseTransactionDto = new MfuPurchaseTransactionDto();
                purchaseTransactionDto.setArn(Config.getArn(this));
                purchaseTransactionDto.setEuin(SessionUtil.getValueForKey(this, "MFU_EUIN"));
                purchaseTransactionDto.setCan(getIntent().getStringExtra("can"));
                // The purchase is paid from the bank at the chosen position.
                purchaseTransactionDto.setBankId(banks.get(choice).getBankId());
                purchaseTransactionDto.setJointHolderFlag(getIntent().getStringExtra("jointHolderFlag"));
                purchaseTransactionDto.setHolders(holders());
                List<MfuPurchaseSchemeDto> schemeDtos = new ArrayList<>();
                for (int i = 0; i < selectedProducts.length(); i++) {
                    // Each scheme's purchase amount comes from txn_amount.
                    schemeDtos.add(scheme(new MfuPurchaseSchemeDto(), selectedProducts.getJSONObject(i), "txn_amount"));
                }
                purchaseTransactionDto.setSchemes(schemeDtos);
                MfuRestClient.mfuPurchase(purchaseTransactionDto, callback);
            } else {
                MfuSipTransactionDto sipTransactionDto = new MfuSipTransactionDto();
                sipTransactionDto.setArn(Config.getArn(this));
                sipTransactionDto.setEuin(SessionUtil.getValueForKey(this, "MFU_EUIN"));
                sipTransactionDto.setCan(getIntent().getStringExtra("can"));
                // The SIP is tied to the chosen OTM through its mmrn.
                sipTransactionDto.setMmrn(otms.get(choice).getMmrn());
                sipTransactionDto.setJointHolderFlag(getIntent().getStringExtra("jointHolderFlag"));
                sipTransactionDto.setHolders(holders());
                List<MfuSipSchemeDto> schemeDtos = new ArrayList<>();
                for (int i = 0; i < selectedProducts.length(); i++) {
                    JSONObject product = selectedProducts.getJSONObject(i);
                    MfuSipSchemeDto schemeDto = scheme(new MfuSipSchemeDto(), product, "sip_amt");
                    // getString throws on a missing SIP field, so one incomplete row stops the
                    // whole order before any request is sent.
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
        // Holders go only with a joint flag of Y; otherwise the DTO gets null.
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

    /**
     * Bound to MfuPurchaseSchemeDto so one helper fills both scheme types and returns the caller's
     * own type, which the SIP loop then extends with frequency and dates.
     */
    private static <T extends MfuPurchaseSchemeDto> T scheme(T schemeDto, JSONObject product, String amountKey) throws JSONException {
        schemeDto.setSchemeCode(product.getString("prod_code"));
        String folio = product.optString("folio");
        // Folio 12345/6 gives number 12345 and check digit 6; a folio with no slash is used whole
        // with an empty check digit.
        schemeDto.setFolioNo(folio.split("/")[0]);
        schemeDto.setFolioCheckDigit(folio.contains("/") ? folio.split("/")[1] : "");
        schemeDto.setAmcCode(product.optString("amc_code"));
        // amountKey picks the field, txn_amount for a purchase and sip_amt for a SIP; getString
        // throws if it is missing.
        schemeDto.setAmount(product.getString(amountKey));
        return schemeDto;
    }

    private void onMfuOrderPlaced(MfuTransactionResponse mfuTransactionResponse) {
        // Code 1 means MFU accepted the order; anything else is shown as an error.
        if (mfuTransactionResponse.getCode() == 1) {
            // With Config.IS_ADMIN the order awaits the client's approval by OTP or e-mail, so the
            // user is sent home instead of to approval.
            if (Config.IS_ADMIN) {
                new AlertDialog.Builder(this)
                        .setTitle("Great!")
                        .setMessage("Your transaction is successfully posted and is awaiting your client's final approval!\nPlease ask your client to submit the OTP sent on their mobile phone or approve the link sent on their E mail.")
                        .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(this))
                        .show();
                return;
            }
            Intent paymentGatewayIntent = new Intent(this, MfuPaymentGatewayActivity.class);
            // The primary holder's link opens for approval; ids, type, CAN, order reference and
            // total go with it.
            paymentGatewayIntent.putExtra("payment_url", mfuTransactionResponse.getPrimaryHolderLink());
            paymentGatewayIntent.putExtra("ids", ids);
            paymentGatewayIntent.putExtra("subTxnType", subTxnType);
            paymentGatewayIntent.putExtra("can", getIntent().getStringExtra("can"));
            paymentGatewayIntent.putExtra("orderReferenceNumber", mfuTransactionResponse.getOrderReferenceNumber());
            paymentGatewayIntent.putExtra("title", "Approve Transaction");
            paymentGatewayIntent.putExtra("totalAmount", total);
            startActivity(paymentGatewayIntent);
        } else {
            // The message comes first, then each error as a dash item; either part is left out
            // when null.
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

    // ---- BSE: each selected item is one order on the BSE StAR MF order entry service.

    /** Places the orders one after the other, then clears the accepted rows and lists the results. */
    private void placeBseOrders() {
        // All rows are parsed before any order is sent, so a parse error places nothing.
        List<JSONObject> rows = new ArrayList<>();
        try {
            JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for (int i = 0; i < selectedProducts.length(); i++) {
                rows.add(selectedProducts.getJSONObject(i));
            }
        } catch (JSONException e) {
            DialogUtil.showDialog(this, getString(R.string.dialog_title_error),
                    getString(R.string.error_generic_with_error_code) + e.getMessage());
            return;
        }
        // Cleared so ids from an earlier confirm are not deleted again.
        bseIds = "";
        Utility.showProgressDialog(this);
        // concatMap sends each order only after the previous completes, keeping cart order;
        // onErrorReturn turns a failed call into a result line so the rest still go; toList
        // gathers the lines, subscribeOn moves the work to an IO thread, and runOnUiThread brings
        // the outcome back.
        Observable.fromIterable(rows)
                .concatMap(row -> RestClient.callMFOrder(bseOrder(row))
                        .map(reply -> bseResult(row, reply))
                        .onErrorReturn(e -> row.optString("prod_name") + ": not placed (" + e.getMessage() + ")"))
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe(results -> runOnUiThread(() -> clearBseCart(TextUtils.join("\n", results))),
                        e -> runOnUiThread(() -> clearBseCart(e.getMessage())));
    }

    /** The order entry call for one cart row, as the service takes a purchase, redemption, SIP or switch. */
    private MfOrderRequest bseOrder(JSONObject row) {
        // Credentials and EUIN come from the session; the client code is the account's iin extra.
        String user = SessionUtil.getValueForKey(this, "BSE_USER_ID");
        String member = SessionUtil.getValueForKey(this, "BSE_MEMBER_ID");
        String password = SessionUtil.getValueForKey(this, "BSE_PWD");
        String euin = SessionUtil.getValueForKey(this, "BSE_EUIN");
        // EUIN flag: Y when an EUIN is stored, N when it is empty.
        String euinVal = TextUtils.isEmpty(euin) ? "N" : "Y";
        String client = getIntent().getStringExtra("iin");
        // Current time in milliseconds followed by the row id, so two rows sent in one run still
        // differ by id.
        String transNo = System.currentTimeMillis() + row.optString("id");
        // Only the folio number is sent; any check digit after a slash is dropped.
        String folio = row.optString("folio").split("/")[0];
        // Any all_units other than N (any case) means all units, which blanks both amount and
        // units.
        String allUnits = "N".equalsIgnoreCase(row.optString("all_units")) ? "N" : "Y";
        String amount = "Y".equals(allUnits) ? "" : row.optString("txn_amount");
        String units = "Y".equals(allUnits) ? "" : row.optString("txn_units");
        // For a SIP the start date is rewritten from dd-MMM-yyyy to dd/MM/yyyy, an OM frequency
        // becomes MONTHLY while others pass as they are, and the count comes from installments.
        if ("S".equals(subTxnType)) {
            return new MfOrderRequest("sipOrderEntryParam", "TransactionCode", "NEW", "UniqueRefNo", transNo,
                    "SchemeCode", row.optString("prod_code"), "MemberCode", member, "ClientCode", client, "UserID", user,
                    "InternalRefNo", "", "TransMode", "P", "DpTxnMode", "P",
                    "StartDate", DateUtils.changeDateFormat(row.optString("sip_st_date"), "dd-MMM-yyyy", "dd/MM/yyyy"),
                    "FrequencyType", "OM".equalsIgnoreCase(row.optString("sip_freq")) ? "MONTHLY" : row.optString("sip_freq"),
                    "FrequencyAllowed", "1", "InstallmentAmount", row.optString("sip_amt"),
                    "NoOfInstallment", installments(row), "Remarks", "", "FolioNo", folio, "FirstOrderFlag", "N",
                    "SubberCode", "", "Euin", euin, "EuinVal", euinVal, "DPC", "N", "RegId", "", "IPAdd", "",
                    "Password", password, "PassKey", "");
        } else if ("W".equals(subTxnType)) {
            // For a switch the source scheme is prod_code and the target tgt_prod_code, sent with
            // amount, units and the all-units flag.
            return new MfOrderRequest("switchOrderEntryParam", "TransCode", "NEW", "TransNo", transNo, "OrderId", "",
                    "UserId", user, "MemberId", member, "ClientCode", client, "FromSchemeCd", row.optString("prod_code"),
                    "ToSchemeCd", row.optString("tgt_prod_code"), "BuySell", "SO", "BuySellType", "FRESH",
                    "DPTxn", "PHYSICAL", "OrderVal", amount, "SwitchUnits", units, "AllUnitsFlag", allUnits,
                    "FolioNo", folio, "Remarks", "", "KYCStatus", "Y", "SubBrCode", "", "EUIN", euin, "EUINVal", euinVal,
                    "MinRedeem", "N", "IPAdd", "", "Password", password, "PassKey", "");
        }
        // Purchase and redemption share one request: a redemption sends amount, units and the
        // all-units flag, a purchase always sends txn_amount; a purchase into an existing folio is
        // ADDITIONAL, any redemption or a purchase with no folio FRESH.
        boolean redeem = "R".equals(subTxnType);
        return new MfOrderRequest("orderEntryParam", "TransCode", "NEW", "TransNo", transNo, "OrderId", "",
                "UserID", user, "MemberId", member, "ClientCode", client, "SchemeCd", row.optString("prod_code"),
                "BuySell", redeem ? "R" : "P", "BuySellType", redeem || folio.isEmpty() ? "FRESH" : "ADDITIONAL",
                "DPTxn", "PHYSICAL", "OrderVal", redeem ? amount : row.optString("txn_amount"),
                "Qty", redeem ? units : "", "AllRedeem", redeem ? allUnits : "N", "FolioNo", folio, "Remarks", "",
                "KYCStatus", "Y", "RefNo", "", "SubBrCode", "", "EUIN", euin, "EUINVal", euinVal, "MinRedeem", "N",
                "DPC", "N", "IPAdd", "", "Password", password, "PassKey", "");
    }

    /** Monthly installments from the SIP's start date to its end date, both included. */
    private static String installments(JSONObject row) {
        // Only year and month count, the day is ignored: a start in March and an end in February
        // two years later give 2 × 12 + 1 − 2 + 1 = 24, as Calendar months count from 0. A date
        // that does not parse gives an empty string.
        Date from = DateUtils.getDateFromString(row.optString("sip_st_date"), "dd-MMM-yyyy");
        Date to = DateUtils.getDateFromString(row.optString("sip_en_date"), "dd-MMM-yyyy");
        if (from == null || to == null) {
            return "";
        }
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        return String.valueOf((end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + end.get(Calendar.MONTH) - start.get(Calendar.MONTH) + 1);
    }

    /**
     * One line for a row from BSE's reply, "NEW|TransNo|OrderId|UserID|MemberId|ClientCode|Remarks|
     * SuccessFlag" (for a SIP the registration number comes sixth), flag 0 when accepted.
     */
    private String bseResult(JSONObject row, String reply) {
        // Takes the text after the first Result> up to the next <.
        Matcher result = Pattern.compile("Result>([^<]*)<").matcher(reply);
        // The -1 limit keeps trailing empty fields, so the count reflects every separator in the
        // reply.
        String[] fields = result.find() ? result.group(1).split("\\|", -1) : new String[0];
        String name = row.optString("prod_name");
        // Fewer than eight fields shows the raw reply; otherwise a flag other than 0 shows the
        // remarks field.
        if (fields.length < 8 || !"0".equals(fields[7])) {
            return name + ": not placed (" + (fields.length < 8 ? reply : fields[6]) + ")";
        }
        // Runs on the IO thread inside the chain; bseIds is read in clearBseCart after the chain
        // completes.
        bseIds += (bseIds.isEmpty() ? "" : ",") + row.optString("id");
        // Example: reply NEW|T1|987|U|M|C|OK|0 gives order 987; a SIP shows field 5 as its
        // registration.
        return "S".equals(subTxnType) ? name + ": SIP registration " + fields[5] : name + ": order " + fields[2];
    }

    /** Removes the accepted rows from the cart as PaymentOptionActivity does, then shows the results. */
    private void clearBseCart(String message) {
        // With nothing accepted there is nothing to remove, so deletecart is skipped.
        if (bseIds.isEmpty()) {
            Utility.dismissProgressDialog();
            showBseOrders(message);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (SessionUtil.hasKey(this, "username")) {
            params.put("log", SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        }
        // The accepted ids go as del; the investor is the session's currentInvestorId.
        params.put("svc", "deletecart");
        params.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
        params.put("del", bseIds);

        // All three outcomes dismiss the dialog and show the results, so the order outcome is
        // reported even if cart removal fails.
        RestClient.callService(this, params, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                showBseOrders(message);
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
                showBseOrders(message);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                showBseOrders(message);
            }
        }));
    }

    private void showBseOrders(String message) {
        // Its button leads to the dashboard through Utility.goToHome.
        new AlertDialog.Builder(this).setTitle(typeName(subTxnType) + " through BSE").setMessage(message)
                .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(this)).show();
    }
}
