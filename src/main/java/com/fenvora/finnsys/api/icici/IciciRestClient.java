/*
 * Exposes four calls to one remote service as static methods that each get an IciciApi proxy from
 * RetrofitUtil, start the request asynchronously with enqueue and return at once, so results reach
 * the caller only through the supplied Callback. The class holds no state of its own and imposes
 * no order between the calls.
 */
package com.fenvora.finnsys.api.icici;

import com.fenvora.finnsys.common.RetrofitUtil;
import com.fenvora.finnsys.model.icici.request.CheckImpsAllowedRequest;
import com.fenvora.finnsys.model.icici.request.GetRedeemBankDetailsRequest;
import com.fenvora.finnsys.model.icici.request.RedeemSubmitRequest;
import com.fenvora.finnsys.model.icici.request.SendTransactionOtpRequest;
import com.fenvora.finnsys.model.icici.response.CheckImpsAllowedResponse;
import com.fenvora.finnsys.model.icici.response.GetRedeemBankDetailsResponse;
import com.fenvora.finnsys.model.icici.response.RedeemSubmitResponse;
import com.fenvora.finnsys.model.icici.response.SendTransactionOtpResponse;

import retrofit2.Callback;

public class IciciRestClient {

    /**
     * Retrofit requires a base URL ending in a slash, which this one has; the cast relies on
     * RetrofitUtil returning a proxy of the interface class passed in.
     */
    private static IciciApi getGsonClient() {
        return (IciciApi) RetrofitUtil.getGsonClient("https://api.fundsplatform.example/icici/v1/", RetrofitUtil.DEFAULT_TIMEOUT, IciciApi.class);
    }

    public static void checkImpsAllowed(CheckImpsAllowedRequest checkImpsAllowedRequest,
                                        Callback<CheckImpsAllowedResponse> callback) {
        // A non-2xx HTTP status still arrives in the callback's onResponse; only transport or
        // conversion failures go to onFailure.
        getGsonClient().checkImpsAllowed(checkImpsAllowedRequest)
                .enqueue(callback);
    }

    public static void getRedeemBankDetails(GetRedeemBankDetailsRequest getRedeemBankDetailsRequest,
                                            Callback<GetRedeemBankDetailsResponse> callback) {
        getGsonClient().getRedeemBankDetails(getRedeemBankDetailsRequest)
                .enqueue(callback);
    }

    public static void sendTransactionOtp(SendTransactionOtpRequest sendTransactionOtpRequest,
                                          Callback<SendTransactionOtpResponse> callback) {
        getGsonClient().sendTransactionOtp(sendTransactionOtpRequest)
                .enqueue(callback);
    }

    public static void redeemSubmit(RedeemSubmitRequest redeemSubmitRequest,
                                    Callback<RedeemSubmitResponse> callback) {
        getGsonClient().redeemSubmit(redeemSubmitRequest).enqueue(callback);
    }
}
