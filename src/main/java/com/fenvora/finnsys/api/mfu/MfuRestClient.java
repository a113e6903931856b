/*
 * Wraps the MfuApi endpoints in static methods that fetch a Gson-backed Retrofit proxy for a fixed
 * base URL on every call and enqueue the request. Each method therefore returns before any network
 * work finishes, and the outcome is delivered only to the given Callback. Purchase, SIP, redeem
 * and switch share MfuTransactionResponse, so one callback type can serve all four, while the
 * other calls each have their own response type. Nothing is stored between calls and the class
 * enforces no sequence among them.
 */
package com.fenvora.finnsys.api.mfu;

import com.fenvora.finnsys.common.RetrofitUtil;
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

import retrofit2.Callback;

public class MfuRestClient {

    /**
     * The proxy is looked up on each call, so every request uses this same base URL and
     * RetrofitUtil.DEFAULT_TIMEOUT; a per-call timeout would need a different lookup here.
     */
    private static MfuApi getMfuGsonClient() {
        return (MfuApi) RetrofitUtil.getGsonClient("https://api.fundsplatform.example/mfu/v1/", RetrofitUtil.DEFAULT_TIMEOUT, MfuApi.class);
    }

    /**
     * The CAN goes in the path; the action type, the image type and the proof file go as separate
     * multipart parts, each named by the caller.
     */
    public static void mfuCanProofUpload(String can, MultipartBody.Part actionType, MultipartBody.Part imageType,
                                         MultipartBody.Part file, Callback<MfuCanProofUploadResponse> callback) {
        getMfuGsonClient()
                .mfuCanProofUpload(can, actionType, imageType, file)
                .enqueue(callback);
    }

    /**
     * Only the ARN string is forwarded; any check for null or empty input is left to the caller
     * and the server.
     */
    public static void mfuCanStatus(String arn, Callback<MfuCanStatusResponse> callback) {
        getMfuGsonClient()
                .mfuCanStatus(arn)
                .enqueue(callback);
    }

    public static void mfuCreateMandate(MfuCreateMandateDto mfuCreateMandateDto,
                                        Callback<MfuCreateMandateResponse> callback) {
        getMfuGsonClient()
                .mfuCreateMandate(mfuCreateMandateDto)
                .enqueue(callback);
    }

    /**
     * arn and mandateId are both Strings passed by position, so swapping them compiles silently
     * and sends the wrong values; the same holds for orderNo and can in mfuOrderStatus.
     */
    public static void mfuGetMandateStatus(String arn, String mandateId,
                                           Callback<MfuGetMandateStatusResponse> callback) {
        getMfuGsonClient()
                .mfuGetMandateStatus(arn, mandateId)
                .enqueue(callback);
    }

    public static void mfuOrderStatus(String orderNo, String can, Callback<MfuOrderStatusResponse> callback) {
        getMfuGsonClient().mfuOrderStatus(orderNo, can).enqueue(callback);
    }

    /**
     * The DTO is passed on unchanged and serialized by the Gson client.
     */
    public static void mfuPurchase(MfuPurchaseTransactionDto mfuPurchaseTransactionDto,
                                   Callback<MfuTransactionResponse> callback) {
        getMfuGsonClient()
                .mfuPurchase(mfuPurchaseTransactionDto)
                .enqueue(callback);
    }

    public static void mfuSip(MfuSipTransactionDto mfuSipTransactionDto,
                              Callback<MfuTransactionResponse> callback) {
        getMfuGsonClient()
                .mfuSip(mfuSipTransactionDto)
                .enqueue(callback);
    }

    public static void mfuRedeem(MfuRedeemTransactionDto mfuRedeemTransactionDto,
                                 Callback<MfuTransactionResponse> callback) {
        getMfuGsonClient()
                .mfuRedeem(mfuRedeemTransactionDto)
                .enqueue(callback);
    }

    public static void mfuSwitch(MfuSwitchTransactionDto mfuSwitchTransactionDto,
                                 Callback<MfuTransactionResponse> callback) {
        getMfuGsonClient()
                .mfuSwitch(mfuSwitchTransactionDto)
                .enqueue(callback);
    }
}
