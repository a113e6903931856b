/*
 * Submits a redemption or switch order for the products chosen earlier, then hands approval to the
 * payment gateway screen. onCreate first runs setup to build the comma-separated ids. It then
 * reads subTxnType: R builds a redemption request and anything else builds a switch request, and
 * either is posted through MfuRestClient. Both requests are filled from intent extras and the
 * selectedProducts JSON, using the same holder, folio and volume rules. onTransactionResponse
 * handles both replies. Admins get a dialog saying the client must approve, other users go to
 * MfuPaymentGatewayActivity on the primary holder link, and failures list the server's message and
 * errors.
 */
package com.fenvora.finnsys.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.mfu.MfuRestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.HolderBean;
import com.fenvora.finnsys.model.mfu.MfuRedeemTransactionDto;
import com.fenvora.finnsys.model.mfu.MfuRedemptionSchemeDto;
import com.fenvora.finnsys.model.mfu.MfuSwitchSchemeDto;
import com.fenvora.finnsys.model.mfu.MfuSwitchTransactionDto;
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

public class MfuRedeemSwitchActivity extends AppCompatActivity {
    /**
     * Comma-joined product ids, forwarded to the gateway screen, which sends them as the cart
     * items to delete. setup appends to the starting empty value, so it must run only once.
     */
    protected String ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mfu_redeem_switch);

        // Must run before the request is sent, because onTransactionResponse forwards the ids it
        // builds.
        setup();

        // Only R, ignoring case, redeems. A null or any other value takes the switch path.
        if ("R".equalsIgnoreCase(getIntent().getStringExtra("subTxnType"))) {
            getSupportActionBar().setTitle("Redemption in progress");
            mfuRedeem(prepareRedeemRequest());
        }
        else {
            getSupportActionBar().setTitle("Switch in progress");
            mfuSwitch(prepareSwitchRequest());
        }
    }

    /**
     * For products with ids 12, 15 and 20 it builds 12,15,20, with no trailing comma. A parse
     * error is only printed, and ids keeps whatever was appended before the error.
     */
    protected void setup() {
        try {
            JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            for (int i = 0; i < selectedProducts.length(); i++) {
                JSONObject product = selectedProducts.getJSONObject(i);
                ids += product.getString("id");
                if (i != selectedProducts.length() - 1) {
                    ids += ",";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a connection only a toast is shown and no request is sent. Any HTTP reply goes to
     * onTransactionResponse, and transport failures go to an error dialog.
     */
    private void mfuRedeem(MfuRedeemTransactionDto redeemTransactionDto) {
        if (NetworkUtil.isConnectedToInternet(this)) {
            MfuRestClient.mfuRedeem(redeemTransactionDto, new Callback<MfuTransactionResponse>() {
                @Override
                public void onResponse(Call<MfuTransactionResponse> call, Response<MfuTransactionResponse> response) {
                    onTransactionResponse(response);
                }

                @Override
                public void onFailure(Call<MfuTransactionResponse> call, Throwable throwable) {
                    String errorMessage = getString(R.string.error_generic_with_error_code) + throwable.getMessage();
                    DialogUtil.showDialog(MfuRedeemSwitchActivity.this, getString(R.string.dialog_title_error), errorMessage);
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * payoutFlag is always N. The jointHolderFlag extra must be present because equals is called
     * on it. holderList is read only when that flag is Y, and each holder contributes its type and
     * PAN.
     */
    protected MfuRedeemTransactionDto prepareRedeemRequest() {
        MfuRedeemTransactionDto redeemTransactionDto = new MfuRedeemTransactionDto();

        redeemTransactionDto.setCan(getIntent().getStringExtra("can"));
        redeemTransactionDto.setPayoutFlag("N");

        String jointHolderFlag = getIntent().getStringExtra("jointHolderFlag");
        redeemTransactionDto.setJointHolderFlag(jointHolderFlag);
        if (jointHolderFlag.equals("Y")) {
            List<HolderBean> holders = (List<HolderBean>) getIntent().getSerializableExtra("holderList");

            List<MfuTransactionHolderDto> holderDtos = new ArrayList<>();
            for (HolderBean holderBean : holders) {
                MfuTransactionHolderDto holderDto = new MfuTransactionHolderDto();
                holderDto.setType(holderBean.getHolderType());
                holderDto.setPan(holderBean.getHolderPan());
                holderDtos.add(holderDto);
            }
            redeemTransactionDto.setHolders(holderDtos);
        }

        try {
            JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            List<MfuRedemptionSchemeDto> schemeDtos =  new ArrayList<>();
            for (int i = 0; i < selectedProducts.length(); i++) {
                JSONObject product = selectedProducts.getJSONObject(i);
                MfuRedemptionSchemeDto schemeDto = new MfuRedemptionSchemeDto();
                schemeDto.setSchemeCode(product.getString("prod_code"));
                String folio = product.getString("folio");
                // A folio such as 12345/67 is split into number 12345 and check digit 67. A folio
                // without a slash keeps the whole value with an empty check digit. Only the first
                // two slash-separated parts are used.
                if (folio.contains("/")) {
                    schemeDto.setFolioNo(folio.split("/")[0]);
                    schemeDto.setFolioCheckDigit(folio.split("/")[1]);
                }
                else {
                    schemeDto.setFolioNo(folio);
                    schemeDto.setFolioCheckDigit("");
                }
                schemeDto.setAmcCode(product.getString("amc_code"));
                // all_units N means a partial order. An empty txn_amount sends txn_units with type
                // U; otherwise the amount is sent with type A, so txn_amount 5000 gives volume
                // 5000 and type A. Any other all_units value sends an empty volume with type E.
                if ("N".equalsIgnoreCase(product.getString("all_units"))) {
                    if ("".equalsIgnoreCase(product.getString("txn_amount"))) {
                        schemeDto.setTxnVolume(product.getString("txn_units"));
                        schemeDto.setTxnVolumeType("U");
                    }
                    else {
                        schemeDto.setTxnVolume(product.getString("txn_amount"));
                        schemeDto.setTxnVolumeType("A");
                    }
                }
                else {
                    schemeDto.setTxnVolume("");
                    schemeDto.setTxnVolumeType("E");
                }
                schemeDtos.add(schemeDto);
            }
            redeemTransactionDto.setSchemes(schemeDtos);
        }
        catch (JSONException e) {
            // Unlike setup, a parse error here is rethrown unchecked, so onCreate fails instead of
            // posting a partial request.
            throw new RuntimeException(e);
        }

        return redeemTransactionDto;
    }

    /**
     * Same flow as mfuRedeem: a toast when offline, every HTTP reply to onTransactionResponse, and
     * an error dialog on transport failure.
     */
    private void mfuSwitch(MfuSwitchTransactionDto switchTransactionDto) {
        if (NetworkUtil.isConnectedToInternet(this)) {
            MfuRestClient.mfuSwitch(switchTransactionDto, new Callback<MfuTransactionResponse>() {
                @Override
                public void onResponse(Call<MfuTransactionResponse> call, Response<MfuTransactionResponse> response) {
                    onTransactionResponse(response);
                }

                @Override
                public void onFailure(Call<MfuTransactionResponse> call, Throwable throwable) {
                    String errorMessage = getString(R.string.error_generic_with_error_code) + throwable.getMessage();
                    DialogUtil.showDialog(MfuRedeemSwitchActivity.this, getString(R.string.dialog_title_error), errorMessage);
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the ARN from Config and the EUIN from the session to the same CAN and holder fields
     * that redemption uses. Each scheme also gets a target scheme and a dividend option, while
     * folio and volume follow the redemption rules.
     */
    protected MfuSwitchTransactionDto prepareSwitchRequest() {
        MfuSwitchTransactionDto switchTransactionDto = new MfuSwitchTransactionDto();

        switchTransactionDto.setArn(Config.getArn(this));
        switchTransactionDto.setEuin(SessionUtil.getValueForKey(this, "MFU_EUIN"));
        switchTransactionDto.setCan(getIntent().getStringExtra("can"));

        String jointHolderFlag = getIntent().getStringExtra("jointHolderFlag");
        switchTransactionDto.setJointHolderFlag(jointHolderFlag);
        if (jointHolderFlag.equals("Y")) {
            List<HolderBean> holders = (List<HolderBean>) getIntent().getSerializableExtra("holderList");

            List<MfuTransactionHolderDto> holderDtos = new ArrayList<>();
            for (HolderBean holderBean : holders) {
                MfuTransactionHolderDto holderDto = new MfuTransactionHolderDto();
                holderDto.setType(holderBean.getHolderType());
                holderDto.setPan(holderBean.getHolderPan());
                holderDtos.add(holderDto);
            }
            switchTransactionDto.setHolders(holderDtos);
        }

        try {
            JSONArray selectedProducts = new JSONArray(getIntent().getStringExtra("selectedProducts"));
            List<MfuSwitchSchemeDto> schemeDtos =  new ArrayList<>();
            for (int i = 0; i < selectedProducts.length(); i++) {
                JSONObject product = selectedProducts.getJSONObject(i);
                MfuSwitchSchemeDto schemeDto = new MfuSwitchSchemeDto();
                schemeDto.setSourceSchemeCode(product.getString("prod_code"));
                schemeDto.setTargetSchemeCode(product.getString("tgt_prod_code"));
                String reInvFlag = product.getString("tgt_reinv_flag");
                // tgt_reinv_flag Z maps to N and Y maps to R. Any other value, including an empty
                // one, gives P. The comparison is case-sensitive.
                if ("Z".equals(reInvFlag)) {
                    schemeDto.setDividendOption("N");
                }
                else if ("Y".equals(reInvFlag)) {
                    schemeDto.setDividendOption("R");
                }
                else {
                    schemeDto.setDividendOption("P");
                }
                String folio = product.getString("folio");
                if (folio.contains("/")) {
                    schemeDto.setFolioNo(folio.split("/")[0]);
                    schemeDto.setFolioCheckDigit(folio.split("/")[1]);
                }
                else {
                    schemeDto.setFolioNo(folio);
                    schemeDto.setFolioCheckDigit("");
                }
                schemeDto.setAmcCode(product.getString("amc_code"));
                if ("N".equalsIgnoreCase(product.getString("all_units"))) {
                    if ("".equalsIgnoreCase(product.getString("txn_amount"))) {
                        schemeDto.setTxnVolume(product.getString("txn_units"));
                        schemeDto.setTxnVolumeType("U");
                    }
                    else {
                        schemeDto.setTxnVolume(product.getString("txn_amount"));
                        schemeDto.setTxnVolumeType("A");
                    }
                }
                else {
                    schemeDto.setTxnVolume("");
                    schemeDto.setTxnVolumeType("E");
                }
                schemeDtos.add(schemeDto);
            }
            switchTransactionDto.setSchemes(schemeDtos);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return switchTransactionDto;
    }

    /**
     * Shared by both request types. A null body shows the HTTP code, code 1 means the order was
     * posted, and anything else lists the server's reasons.
     */
    private void onTransactionResponse(Response<MfuTransactionResponse> response) {
        MfuTransactionResponse mfuTransactionResponse = response.body();
        if (mfuTransactionResponse == null) {
            DialogUtil.showDialog(MfuRedeemSwitchActivity.this, getString(R.string.dialog_title_error),
                    getString(R.string.error_generic_with_error_code) + "API response code - " + response.code());
            return;
        }
        if (mfuTransactionResponse.getCode() == 1) {
            // With Config.IS_ADMIN set, no gateway is opened and the dialog's button returns to
            // the dashboard.
            if (Config.IS_ADMIN) {
                new AlertDialog.Builder(MfuRedeemSwitchActivity.this)
                        .setTitle("Great!")
                        .setMessage("Your transaction is successfully posted and is awaiting your client's final approval!\nPlease ask your client to submit the OTP sent on their mobile phone or approve the link sent on their E mail.")
                        .setPositiveButton("Back to Dashboard", (dialog, which) -> Utility.goToHome(MfuRedeemSwitchActivity.this))
                        .show();
                return;
            }

            // The gateway runs its order path because isOtmRequest is not set. can, subTxnType and
            // orderReferenceNumber feed its status polling, and ids feeds its cart clearing.
            Intent paymentGatewayIntent = new Intent(MfuRedeemSwitchActivity.this, MfuPaymentGatewayActivity.class);
            paymentGatewayIntent.putExtra("payment_url", mfuTransactionResponse.getPrimaryHolderLink());
            paymentGatewayIntent.putExtra("ids", ids);
            paymentGatewayIntent.putExtra("subTxnType", getIntent().getStringExtra("subTxnType"));
            paymentGatewayIntent.putExtra("can", getIntent().getStringExtra("can"));
            paymentGatewayIntent.putExtra("orderReferenceNumber", mfuTransactionResponse.getOrderReferenceNumber());
            paymentGatewayIntent.putExtra("title", "Approve Transaction");
            startActivity(paymentGatewayIntent);
        }
        else {
            // For message Invalid and errors A and B, the text is Invalid, a blank line, "- A", a
            // blank line, "- B". A null message or an empty error list only leaves that part out.
            StringBuffer sb = new StringBuffer("");
            if (mfuTransactionResponse.getMessage() != null) {
                sb.append(mfuTransactionResponse.getMessage() + "\n");
            }
            if (mfuTransactionResponse.getErrors() != null && mfuTransactionResponse.getErrors().size() > 0) {
                for (String s : mfuTransactionResponse.getErrors()) {
                    sb.append("\n- " + s + "\n");
                }
            }
            DialogUtil.showDialog(MfuRedeemSwitchActivity.this, getString(R.string.dialog_title_error), sb.toString());
        }
    }
}
