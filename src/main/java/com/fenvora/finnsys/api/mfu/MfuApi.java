/*
 * Declares the MFU calls for CAN proof upload and status, mandate creation and status, order
 * status, and four kinds of transaction. Each method returns an unexecuted Retrofit Call.
 * Identifiers reach the server as path slots, query parameters or a body object, depending on the
 * endpoint.
 */
package com.fenvora.finnsys.api.mfu;

import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.model.mfu.MfuPurchaseTransactionDto;
import com.fenvora.finnsys.model.mfu.MfuRedeemTransactionDto;
import com.fenvora.finnsys.model.mfu.MfuSipTransactionDto;
import com.fenvora.finnsys.model.mfu.MfuSwitchTransactionDto;
import com.fenvora.finnsys.model.mfu.MfuTransactionResponse;
import com.fenvora.finnsys.model.mfu.cans.MfuCanProofUploadResponse;
import com.fenvora.finnsys.model.mfu.cans.MfuCanStatusResponse;
import com.fenvora.finnsys.model.mfu.mandates.MfuCreateMandateDto;
import com.fenvora.finnsys.model.mfu.mandates.MfuCreateMandateResponse;
import com.fenvora.finnsys.model.mfu.mandates.MfuGetMandateStatusResponse;
import com.fenvora.finnsys.model.mfu.transactions.MfuOrderStatusResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface for the MFU endpoints. Paths have no leading "/", so they resolve under the
 * .../mfu/v1/ base URL; the CAN goes in the path where the path has a {can} slot.
 */
public interface MfuApi {

    /**
     * Each part carries its own form-data name (set by the caller), so the @Part annotations name
     * none.
     */
    @Multipart
    @POST(URLConstants.MFU_CAN_PROOF_UPLOAD)
    Call<MfuCanProofUploadResponse> mfuCanProofUpload(@Path("can") String can,
                                                      @Part MultipartBody.Part actionType,
                                                      @Part MultipartBody.Part imageType,
                                                      @Part MultipartBody.Part file);

    @GET(URLConstants.MFU_CAN_STATUS)
    Call<MfuCanStatusResponse> mfuCanStatus(@Path("can") String can);

    /**
     * The mandate details travel as the body object. The reply is an MfuCreateMandateResponse.
     */
    @POST(URLConstants.MFU_MANDATES)
    Call<MfuCreateMandateResponse> mfuCreateMandate(@Body MfuCreateMandateDto mfuCreateMandateDto);

    @GET(URLConstants.MFU_MANDATE_STATUS)
    Call<MfuGetMandateStatusResponse> mfuGetMandateStatus(@Path("can") String can, @Path("mmrn") String mmrn);

    /**
     * Both values are appended as query parameters, for example ?orderNo=123&can=ABC. Retrofit
     * leaves out a parameter whose value is null.
     */
    @GET(URLConstants.MFU_ORDER_STATUS)
    Call<MfuOrderStatusResponse> mfuOrderStatus(@Query("orderNo") String orderNo, @Query("can") String can);

    /**
     * Purchase, SIP, redeem and switch all return MfuTransactionResponse, so callers read the
     * result the same way for every kind of transaction.
     */
    @POST(URLConstants.MFU_PURCHASE)
    Call<MfuTransactionResponse> mfuPurchase(@Body MfuPurchaseTransactionDto mfuPurchaseTransactionDto);

    /**
     * The SIP details travel as the body object.
     */
    @POST(URLConstants.MFU_SIP)
    Call<MfuTransactionResponse> mfuSip(@Body MfuSipTransactionDto mfuSipTransactionDto);

    /**
     * The redemption details travel as the body object.
     */
    @POST(URLConstants.MFU_REDEEM)
    Call<MfuTransactionResponse> mfuRedeem(@Body MfuRedeemTransactionDto mfuRedeemTransactionDto);

    /**
     * The switch details travel as the body object.
     */
    @POST(URLConstants.MFU_SWITCH)
    Call<MfuTransactionResponse> mfuSwitch(@Body MfuSwitchTransactionDto mfuSwitchTransactionDto);
}
