/*
 * Lets an investor pick a usable one-time bank mandate (OTM) to pay for a cart, or, in view-only
 * mode, lists mandates (pending ones included) and starts mandate creation for a chosen bank.
 * onCreate requests the NSE mandate status report, and its callback fills otmDataList;
 * setupDropDown then filters those rows into otmList and acceptedOtmData, and displayOtm records
 * selectedIndex. For an SIP cart ("S"), the purchase button registers every cart item against the
 * selected mandate, deletes the registered items from the cart in clearCart and finally shows
 * showPaymentDialog. Any other cart goes through isValidForm and initiatePayment, and
 * onPurchaseSuccess then shows a confirmation and sends a push notification.
 */
package com.fenvora.finnsys.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.nse.v2.NseV2RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DateUtils;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.nse.v2.dto.registration.SipRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.dto.registration.SipRegistrationDto;
import com.fenvora.finnsys.model.nse.v2.dto.reports.MandateStatusReportDataDto;
import com.fenvora.finnsys.model.nse.v2.request.registration.SipRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.request.reports.MandateStatusReportRequest;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtmActivity extends AbstractNsePurchaseActivity {

  /**
   * Rows from the mandate status report, renamed to the keys ACH_MANDATE_STATUS, UMRN_NO, TO_DATE,
   * AMOUNT, BANK_NAME, ACCOUNT_NO and MANDATE_ID; it stays null until the report returns code 1.
   */
  private List<Map<String, String>> otmDataList;
  /**
   * Cart parsed from the "selectedProducts" extra; the partial-success handler reads it by
   * position, so reg_data entries must come back in cart order.
   */
  private JSONArray selectedProducts;
  /**
   * Set from the intent; decides the title, which purchase views are hidden, whether pending
   * mandates are listed and whether the create-OTM button appears.
   */
  private boolean viewOnly = false;
  /**
   * Comma-separated cart item ids that clearCart sends as "del"; built in placeSipOrders and
   * rebuilt when registration only partly succeeds.
   */
  private String ids = "";
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Common or custom-with-common-UI builds use the shared layout, and every other build uses the
    // custom one; both must define the view ids used below.
    if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
      setContentView(R.layout.activity_otm);
    } else {
      setContentView(R.layout.custom_activity_otm);
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar()
        .setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
    // In view-only mode setup() is never called, so the purchase button gets no listener, besides
    // being hidden.
    viewOnly = getIntent().getBooleanExtra("viewOnly", false);
    if (!viewOnly) {
      getSupportActionBar().setTitle("Select One Time Mandate");
      setup();
    } else {
      getSupportActionBar().setTitle("View OTMs");
      findViewById(R.id.tvTotalAmount).setVisibility(View.GONE);
      findViewById(R.id.total_amount).setVisibility(View.GONE);
      findViewById(R.id.btn_purchase).setVisibility(View.GONE);
      findViewById(R.id.tvChoose).setVisibility(View.GONE);
      findViewById(R.id.tvCutOffNote).setVisibility(View.GONE);
    }

    // Both reports are requested together; when offline only a toast appears and nothing is
    // fetched.
    if (NetworkUtil.isConnectedToInternet(this)) {
      mandateStatusReport();
      clientMasterReport();
    } else {
      Toast.makeText(
          this,
          this.getString(R.string.internet_connection_error),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The toolbar up arrow behaves exactly like the back button.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Shows the cart total from the "total" extra, which is 0 when absent.
   */
  @Override
  protected void setup() {
    ((TextView) findViewById(R.id.total_amount)).setText(Utility
        .currencyFormat(getIntent().getDoubleExtra("total", 0)));

    TextView btnPurchase = findViewById(R.id.btn_purchase);
    if (btnPurchase != null) {
      // SIP carts ("S") go straight to registration without isValidForm, while every other
      // transaction type must pass isValidForm before initiatePayment.
      btnPurchase.setOnClickListener(v -> {
        if (NetworkUtil.isConnectedToInternet(this)) {
          if ("S".equals(getIntent().getStringExtra("subTxnType"))) {
            placeSipOrders();
          } else if (isValidForm()) {
            initiatePayment();
          }
        } else {
          Toast.makeText(this,
              this.getString(R.string.internet_connection_error),
              Toast.LENGTH_SHORT)
              .show();
        }
      });
    }
  }

  /**
   * Builds one SIP registration per cart item, all tied to the mandate currently shown, and posts
   * them in a single request.
   */
  private void placeSipOrders() {
    List<SipRegistrationDto> sipRegistrationDtos = new ArrayList<>();
    // Reset so a repeated tap does not append ids from the previous attempt.
    ids = "";
    try {
      selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
      for (int i = 0; i < selectedProducts.length(); i++) {
        JSONObject json_object = selectedProducts.getJSONObject(i);
        SipRegistrationDto sipRegistrationDto = new SipRegistrationDto();
        sipRegistrationDto.setAmcCode(json_object.getString("amc_code"));
        sipRegistrationDto.setSchemeCode(json_object.getString("prod_code"));
        sipRegistrationDto.setClientCode(getIntent().getStringExtra("iin"));
        // Converts the cart's start date from dd-MMM-yyyy to the dd/MM/yyyy form the registration
        // expects.
        sipRegistrationDto.setStartDate(
            DateUtils.changeDateFormat(json_object.optString("sip_st_date"), "dd-MMM-yyyy",
                "dd/MM/yyyy"));
        // Only "OM" frequency sets a frequency type and installment count; other frequencies leave
        // both unset.
        if ("OM".equalsIgnoreCase(json_object.getString("sip_freq"))) {
          sipRegistrationDto.setFrequencyType("MONTHLY");
          DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
          Calendar startDate = Calendar.getInstance();
          try {
            // If parsing fails, the Calendar keeps the current time, so the month count is
            // computed against today.
            startDate.setTime(df.parse(json_object.getString("sip_st_date")));
          } catch (ParseException e) {
            e.printStackTrace();
          }

          Calendar endDate = Calendar.getInstance();
          try {
            endDate.setTime(df.parse(json_object.getString("sip_en_date")));
          } catch (ParseException e) {
            e.printStackTrace();
          }

          // Counts whole calendar months and ignores the day: with a start in month index 10 of
          // one year and an end in month index 2 of the next, (1 * 12) + 2 - 10 = 4 installments.
          final int monthDiff = (endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12
              + endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
          sipRegistrationDto.setInstallmentNo(Integer.toString(monthDiff));
        }
        sipRegistrationDto.setInstallmentAmount(json_object.getString("sip_amt"));
        sipRegistrationDto.setMemberCode(SessionUtil.getValueForKey(this, "NSE_MEMBER_CODE"));
        sipRegistrationDto.setFolioNo(json_object.getString("folio"));
        sipRegistrationDto.setSipRemarks(json_object.getString("prod_name"));
        // Uses the entry chosen through displayOtm; the same mandate id goes into every
        // registration in the request.
        String OTM_Id = otmList.get(selectedIndex);
        sipRegistrationDto.setSipMandateId(acceptedOtmData.get(OTM_Id).get("MANDATE_ID"));
        String NSE_EUIN = SessionUtil.getValueForKey(this, "NSE_EUIN");
        sipRegistrationDto.setEuinNumber(NSE_EUIN);
        // The EUIN declaration is "Y" only when an EUIN is stored in the session, otherwise "N".
        sipRegistrationDto.setEuinDeclaration("Y");
        if (TextUtils.isEmpty(NSE_EUIN)) {
          sipRegistrationDto.setEuinDeclaration("N");
        }
        sipRegistrationDto.setSubBrokerArn(SessionUtil.getValueForKey(this, "SUB_BROK_ARN"));
        sipRegistrationDto.setPrimaryHolderMobile(SessionUtil.getValueForKey(this, "mobile"));
        sipRegistrationDto.setPrimaryHolderEmail(SessionUtil.getValueForKey(this, "investorEmail"));
        sipRegistrationDtos.add(sipRegistrationDto);
        // Ids are joined with commas and no trailing comma, for example 12 and 15 give "12,15".
        ids += json_object.getString("id");
        if (i != selectedProducts.length() - 1) {
          ids += ",";
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    SipRegistrationRequest sipRegistrationRequest = new SipRegistrationRequest();
    sipRegistrationRequest.setArn(Config.getArn(this));
    if (SessionUtil.hasKey(this, "username")) {
      sipRegistrationRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
    }
    if (SessionUtil.hasKey(this, "password")) {
      sipRegistrationRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
    }
    SipRegistrationDetailsDto sipRegistrationDetailsDto = new SipRegistrationDetailsDto();
    sipRegistrationDetailsDto.setSipRegistrationDtos(sipRegistrationDtos);
    sipRegistrationRequest.setData(sipRegistrationDetailsDto);
    // The dialog is dismissed here only on error; on success clearCart's callbacks dismiss it.
    Utility.showProgressDialog(this);
    NseV2RestClient.sipRegistration(sipRegistrationRequest, new Callback<NseResponse>() {
      @Override
      public void onResponse(final Call<NseResponse> call,
          final Response<NseResponse> response) {
        if (response.body() != null) {
          // Code 1 means all items registered, so every id collected in the loop is deleted from
          // the cart.
          if (response.body().getCode() == 1) {
            clearCart(response.body().getMessage());
          } else if (response.body().getCode() == 2) {
            // Partial success: only the successfully registered products are removed from the cart
            try {
              // Rebuilds ids from scratch, pairing reg_data entry i with cart item i; for statuses
              // success, failure, success on items a, b and c, ids becomes "a,c".
              ids = "";
              Map<String, Object> rootDataMap = (Map<String, Object>) response.body().getData();
              List<Map<String, Object>> regList = (List<Map<String, Object>>) rootDataMap
                  .get("reg_data");
              for (int i = 0; i < regList.size(); i++) {
                Map<String, Object> regMap = regList.get(i);
                if ("REG_SUCCESS"
                    .equalsIgnoreCase((String) regMap.get("reg_status"))) {
                  if (!TextUtils.isEmpty(ids)) {
                    ids += ",";
                  }
                  ids += selectedProducts.getJSONObject(i).getString("id");
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            clearCart(response.body().getMessage());
          } else {
            Utility.dismissProgressDialog();
            DialogUtil.showDialog(OtmActivity.this, "Error",
                response.body().getMessage());
          }
        } else {
          // With no parsed body, the HTTP status code is appended to the generic error text.
          Utility.dismissProgressDialog();
          String errMsg = OtmActivity.this.getString(R.string.error_generic_with_error_code)
              + "API response code - " + response.code();
          DialogUtil.showDialog(OtmActivity.this,
              OtmActivity.this.getString(R.string.dialog_title_error), errMsg);
        }
      }

      @Override
      public void onFailure(final Call<NseResponse> call, final Throwable t) {
        Utility.dismissProgressDialog();
        String errMsg = OtmActivity.this.getString(R.string.error_generic_with_error_code)
            + t.getMessage();
        DialogUtil.showDialog(OtmActivity.this,
            OtmActivity.this.getString(R.string.dialog_title_error), errMsg);
      }
    });
  }


  /**
   * Requests all mandates registered for the investor whose IIN came in the intent.
   */
  private void mandateStatusReport() {

    MandateStatusReportRequest mandateStatusReportRequest = new MandateStatusReportRequest();
    mandateStatusReportRequest.setArn(Config.getArn(this));
    if (SessionUtil.hasKey(this, "username")) {
      mandateStatusReportRequest.setUsername(SessionUtil.getValueForKey(this, "username"));
    }
    if (SessionUtil.hasKey(this, "password")) {
      mandateStatusReportRequest.setPassword(SessionUtil.getValueForKey(this, "password"));
    }

    MandateStatusReportDataDto mandateStatusReportDataDto = new MandateStatusReportDataDto();

    mandateStatusReportDataDto.setClientCode(getIntent().getStringExtra("iin"));
    mandateStatusReportRequest.setData(mandateStatusReportDataDto);

    Utility.showProgressDialog(this);
    NseV2RestClient.mandateStatusReport(mandateStatusReportRequest,
        new Callback<NseResponse>() {
          @Override
          public void onResponse(final Call<NseResponse> call,
              final Response<NseResponse> response) {
            // The progress dialog is closed before the result is handled, whatever the outcome.
            Utility.dismissProgressDialog();
            if (response.body() != null) {
              if (response.body().getCode() == 1) {
                Map<String, Object> rootDataMap = (Map<String, Object>) response.body().getData();
                List<Map<String, Object>> reportDataList = (List<Map<String, Object>>) rootDataMap
                    .get("report_data");
                // Report fields are copied under the internal key names that setupDropDown,
                // displayOtm and the comparator read.
                otmDataList = new ArrayList<>();
                for (Map<String, Object> reportData : reportDataList) {
                  Map<String, String> otm = new HashMap<>();
                  otm.put("ACH_MANDATE_STATUS", (String) reportData.get("status"));
                  otm.put("UMRN_NO", (String) reportData.get("umrnNo"));
                  otm.put("TO_DATE", (String) reportData.get("endDate"));
                  otm.put("AMOUNT", (String) reportData.get("amount"));
                  otm.put("BANK_NAME", (String) reportData.get("bankName"));
                  otm.put("ACCOUNT_NO", (String) reportData.get("bankAccountNumber"));
                  otm.put("MANDATE_ID", (String) reportData.get("mandateId"));
                  otmDataList.add(otm);
                }
                setupDropDown();
              } else {
                DialogUtil.showDialog(OtmActivity.this, "Error",
                    response.body().getMessage());
              }
            } else {
              String errMsg = OtmActivity.this.getString(R.string.error_generic_with_error_code)
                  + "API response code - " + response.code();
              DialogUtil.showDialog(OtmActivity.this,
                  OtmActivity.this.getString(R.string.dialog_title_error), errMsg);
            }
          }

          @Override
          public void onFailure(final Call<NseResponse> call, final Throwable t) {
            Utility.dismissProgressDialog();
            String errMsg = OtmActivity.this.getString(R.string.error_generic_with_error_code)
                + t.getMessage();
            DialogUtil.showDialog(OtmActivity.this,
                OtmActivity.this.getString(R.string.dialog_title_error), errMsg);
          }
        });
  }

  /**
   * Reached after the non-SIP payment flow succeeds: shows the approval prompt and notifies the
   * investor.
   */
  @Override protected void onPurchaseSuccess(Object purchaseSuccessData) {
    showPurchaseInitiationSuccess();
    sendSuccessNotification();
  }

  /**
   * Rebuilds the selectable mandate labels and their data map from the report rows.
   */
  private void setupDropDown() {
    acceptedOtmData = new HashMap<>();
    otmList = new ArrayList<>();
    // Sorting by status string groups mandates of the same status together before filtering.
    Collections.sort(otmDataList, new MandateStatusComparator());
    for (Map<String, String> otm_data : otmDataList) {
      // Listed by UMRN only when the status is one of the four accepted ones and the UMRN is not
      // "PENDING"; in view-only mode, rows with status PENDING are also listed under their mandate
      // id plus " - Pending". All other rows are dropped.
      if (("APPROVED".equalsIgnoreCase(otm_data.get("ACH_MANDATE_STATUS"))
          || "ASSIGNED TO AGENCY"
          .equalsIgnoreCase(otm_data.get("ACH_MANDATE_STATUS"))
          || "SCAN IMAGE NOT UPLOADED"
          .equalsIgnoreCase(otm_data.get("ACH_MANDATE_STATUS"))
          || "RECEIVED BY EXCHANGE"
          .equalsIgnoreCase(otm_data.get("ACH_MANDATE_STATUS"))) && !"PENDING"
          .equalsIgnoreCase(otm_data.get("UMRN_NO"))) {
        otmList.add(otm_data.get("UMRN_NO"));
        acceptedOtmData.put(otm_data.get("UMRN_NO"), otm_data);
      } else if (viewOnly && "PENDING"
          .equalsIgnoreCase(otm_data.get("ACH_MANDATE_STATUS"))) {
        otmList.add(otm_data.get("MANDATE_ID") + " - Pending");
        acceptedOtmData.put(otm_data.get("MANDATE_ID") + " - Pending", otm_data);
      }
    }
    // With nothing listed, only a toast appears: the progress bar stays, the page stays hidden and
    // the dropdown gets no listener.
    if (otmList.isEmpty()) {
      Toast.makeText(
          this,
          "You do not have any supported OTMs associated with your account.",
          Toast.LENGTH_LONG)
          .show();
      return;
    }
    // The first listed mandate is selected by default, which sets selectedIndex before any
    // purchase.
    displayOtm(0);

    findViewById(R.id.otm_dropdown).setOnClickListener(v -> {
      showSelectionDialog();
    });
    findViewById(R.id.progress_bar).setVisibility(View.GONE);
    findViewById(R.id.page_container).setVisibility(View.VISIBLE);
  }

  /**
   * The clicked position equals the index into otmList, because the adapter is filled in list
   * order.
   */
  private void showSelectionDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
        android.R.layout.simple_list_item_1);
    builder.setTitle("Select OTM");
    arrayAdapter.addAll(otmList);
    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

    builder.setAdapter(arrayAdapter, (dialog, which) -> {
      displayOtm(which);
      dialog.dismiss();
    });
    builder.show();
  }

  /**
   * Sets the selectedIndex that placeSipOrders later reads, then fills the detail views from the
   * label's map entry.
   */
  private void displayOtm(int index) {
    selectedIndex = index;
    String OTM_Id = otmList.get(selectedIndex);
    Map<String, String> otm_data = acceptedOtmData.get(OTM_Id);
    ((TextView) findViewById(R.id.umrn_num)).setText(OTM_Id);
    ((TextView) findViewById(R.id.otm_validity)).setText(otm_data.get("TO_DATE"));
    ((TextView) findViewById(R.id.otm_trx_limit)).setText(Utility
        .currencyFormat(Double.parseDouble(otm_data.get("AMOUNT"))));
    ((TextView) findViewById(R.id.bankName)).setText(otm_data.get("BANK_NAME"));
    ((TextView) findViewById(R.id.ac_num)).setText(otm_data.get("ACCOUNT_NO"));
  }

  /**
   * Only view-only mode exposes mandate creation; in purchase mode no bank button is shown.
   */
  @Override
  protected void setupBankDropDown() {
    if (viewOnly) {
      findViewById(R.id.create_otm).setVisibility(View.VISIBLE);
      findViewById(R.id.create_otm).setOnClickListener(this::showBankSelectionDialog);
    }
  }

  /**
   * The clicked position indexes both bankList (labels) and bankDataList (details), so the two
   * lists must stay aligned.
   */
  private void showBankSelectionDialog(final View view) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Select Bank");
    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
        android.R.layout.simple_list_item_1);
    arrayAdapter.addAll(bankList);
    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

    builder.setAdapter(arrayAdapter, (dialog, which) -> {
      Map<String, String> bankData = bankDataList.get(which);
      // Passes the bank details and investor identity to the creation screen; cart extras are
      // added only outside view-only mode, with the total renamed to "totalAmount".
      Intent createOtmIntent = new Intent(OtmActivity.this, CreateOtmActivity.class);
      createOtmIntent.putExtra("BANK_NAME", bankData.get("BANK_NAME"));
      createOtmIntent.putExtra("AC_TYPE", bankData.get("AC_TYPE"));
      createOtmIntent.putExtra("AC_NO", bankData.get("AC_NO"));
      createOtmIntent.putExtra("IFSC_CODE", bankData.get("IFSC_CODE"));
      createOtmIntent.putExtra("BRANCH_CITY", bankData.get("BRANCH_CITY"));
      createOtmIntent.putExtra("iin", getIntent().getStringExtra("iin"));
      createOtmIntent.putExtra("iinName", getIntent().getStringExtra("iinName"));
      createOtmIntent.putExtra("viewOnly", viewOnly);
      if (!viewOnly) {
        createOtmIntent.putExtra("selectedProducts", getIntent().getStringExtra("selectedProducts"));
        createOtmIntent.putExtra("subTxnType", getIntent().getStringExtra("subTxnType"));
        createOtmIntent.putExtra("totalAmount", getIntent().getDoubleExtra("total", 0));
      }
      startActivity(createOtmIntent);
      dialog.dismiss();
    });
    builder.show();
  }

  /**
   * Orders rows by the natural, case-sensitive order of their status strings; a row with a null
   * status throws a NullPointerException during sorting.
   */
  public class MandateStatusComparator implements Comparator<Map<String, String>> {

    @Override
    public int compare(final Map<String, String> o1, final Map<String, String> o2) {
      return o1.get("ACH_MANDATE_STATUS").compareTo(o2.get("ACH_MANDATE_STATUS"));
    }
  }

  /**
   * Admin builds ask the advisor to get the client's approval; others ask the investor to approve
   * directly.
   */
  private void showPurchaseInitiationSuccess() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String strMsg = Config.IS_ADMIN
        ? "Your transaction is successfully posted and is awaiting your client's final approval!"
        + "\nPlease ask your client to submit the OTP sent on their mobile phone or approve the "
        + "link sent on their E mail."
        : "Your transaction is successfully posted and is awaiting your final approval!"
            + "\nSubmit the OTP sent on your mobile phone or approve the link sent on your E mail.";
    builder.setTitle("Great!")
        .setMessage(strMsg)
        .setPositiveButton("Back to Dashboard", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            Utility.goToHome(OtmActivity.this);
          }
        }).show();
  }

  /**
   * Sends the investor a push message that the order awaits approval; "N" is labelled Lumpsum and
   * any other value, null included, is labelled SIP.
   */
  private void sendSuccessNotification() {
    String buyTypeStr = "N".equalsIgnoreCase(getIntent().getStringExtra("subTxnType")) ? "Lumpsum"
        : "SIP";
    Map<String, Object> dataMap = new HashMap<>();
    if (SessionUtil.hasKey(this, "username")) {
      dataMap.put("log", SessionUtil.getValueForKey(this, "username"));
    }
    if (SessionUtil.hasKey(this, "password")) {
      dataMap.put("pwd", SessionUtil.getValueForKey(this, "password"));
    }
    dataMap.put("svc", "msgtoclient");
    dataMap.put("msgtyp", 3);
    dataMap.put("ntitle", "Your " + buyTypeStr + " order approval pending");
    dataMap.put("nbody",
        "Transaction cart of Rs "
            + Utility.currencyFormat(getIntent().getDoubleExtra("total", 0))
            + " under " + buyTypeStr
            + " has been processed. Please check your email and approve it."
    );
    // The outcome is only printed, so a failed notification never affects the screen.
    RestClient
        .callService(this, dataMap,
            new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
              @Override
              public void onResponse(final Call<String> call,
                  final Response<String> response) {
                System.out.println("done");
              }

              @Override
              public void onResponseError() {
                System.out.println("fail");
              }

              @Override
              public void onFailure(final Call<String> call, final Throwable t) {
                System.out.println("fail");
              }
            }));
  }

  /**
   * Deletes the registered items listed in ids from the investor's cart, then shows the success
   * dialog.
   */
  private void clearCart(String message) {
    Map<String, Object> dataMap = new HashMap<>();
    if (SessionUtil.hasKey(this, "username")) {
      dataMap.put("log", SessionUtil.getValueForKey(this, "username"));
    }
    if (SessionUtil.hasKey(this, "password")) {
      dataMap.put("pwd", SessionUtil.getValueForKey(this, "password"));
    }
    dataMap.put("svc", "deletecart");
    dataMap.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
    dataMap.put("del", ids);
    RestClient
        .callService(this, dataMap,
            new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
              @Override
              public void onResponse(final Call<String> call,
                  final Response<String> response) {
                // All three callbacks dismiss progress and show the dialog, so the user sees the
                // registration message even if the cart deletion fails.
                Utility.dismissProgressDialog();
                showPaymentDialog(message);
              }

              @Override
              public void onResponseError() {
                Utility.dismissProgressDialog();
                showPaymentDialog(message);
              }

              @Override
              public void onFailure(final Call<String> call, final Throwable t) {
                Utility.dismissProgressDialog();
                showPaymentDialog(message);
              }
            }));
  }

  /**
   * Sends the approval notification, then shows the server's message with approval instructions;
   * both variants return to the dashboard.
   */
  private void showPaymentDialog(String message) {
    sendSuccessNotification();
    if (Config.IS_ADMIN) {
      androidx.appcompat.app.AlertDialog.Builder builder =
          new androidx.appcompat.app.AlertDialog.Builder(this);
      builder.setTitle("Great!")
          .setMessage(message + "\n\n"
              + "Please ask your client to submit the OTP sent on their mobile phone or approve "
              + "the link sent on their E mail and make payment for the first order.")
          .setPositiveButton("Back to Dashboard", (dialog, which) -> {
            Utility.goToHome(OtmActivity.this);
          }).show();
    } else {
      androidx.appcompat.app.AlertDialog.Builder builder =
          new androidx.appcompat.app.AlertDialog.Builder(this);
      builder.setTitle("Great!")
          .setMessage(message + "\n\n"
              + "Please approve the link sent on your E-mail/Mobile phone and make payment for "
              + "the first order to complete your SIP registration.")
          .setPositiveButton("Back to Dashboard", (dialog, which) -> {
            Utility.goToHome(OtmActivity.this);
          }).show();
    }
  }
}
