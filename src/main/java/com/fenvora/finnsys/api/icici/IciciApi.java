/*
 * Declares four redemption calls. Each returns an unexecuted Retrofit Call that the caller runs
 * with execute or enqueue, and the request object is serialized as the body.
 */
package com.fenvora.finnsys.api.icici;

import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.model.icici.request.CheckImpsAllowedRequest;
import com.fenvora.finnsys.model.icici.request.GetRedeemBankDetailsRequest;
import com.fenvora.finnsys.model.icici.request.RedeemSubmitRequest;
import com.fenvora.finnsys.model.icici.request.SendTransactionOtpRequest;
import com.fenvora.finnsys.model.icici.response.CheckImpsAllowedResponse;
import com.fenvora.finnsys.model.icici.response.GetRedeemBankDetailsResponse;
import com.fenvora.finnsys.model.icici.response.RedeemSubmitResponse;
import com.fenvora.finnsys.model.icici.response.SendTransactionOtpResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface for the ICICI instant-redemption endpoints. Every call is a JSON POST whose
 * path has no leading "/", so it resolves under the .../icici/v1/ base URL.
 */
public interface IciciApi {

    /**
     * The path is a URLConstants constant because annotation values must be compile-time
     * constants.
     */
    @POST(URLConstants.CHECK_IMPS_ALLOWED)
    Call<CheckImpsAllowedResponse> checkImpsAllowed(@Body CheckImpsAllowedRequest checkImpsAllowedRequest);

    /**
     * The reply type is GetRedeemBankDetailsResponse; Retrofit's converter builds it from the body
     * of the reply.
     */
    @POST(URLConstants.GET_REDEEM_BANK_DETAILS)
    Call<GetRedeemBankDetailsResponse> getRedeemBankDetails(@Body GetRedeemBankDetailsRequest getRedeemBankDetailsRequest);

    /**
     * The call carries a SendTransactionOtpRequest body and yields a SendTransactionOtpResponse.
     */
    @POST(URLConstants.SEND_TRANSACTION_OTP)
    Call<SendTransactionOtpResponse> sendTransactionOtp(@Body SendTransactionOtpRequest sendTransactionOtpRequest);

    /**
     * The call carries a RedeemSubmitRequest body and yields a RedeemSubmitResponse.
     */
    @POST(URLConstants.REDEEM_SUBMIT)
    Call<RedeemSubmitResponse> redeemSubmit(@Body RedeemSubmitRequest redeemSubmitRequest);
}
