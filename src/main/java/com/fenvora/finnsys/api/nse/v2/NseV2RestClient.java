/*
 * Gives static, callback-style access to every NseV2Api endpoint: each method gets a proxy bound
 * to the v2 base URL, creates the Call for its request and enqueues it. It therefore returns
 * immediately, and the response or failure arrives later through the Callback. The wrappers match
 * the interface methods one to one and add no validation, retries or state, so all per-call logic
 * lives in the request objects and the callbacks.
 */
package com.fenvora.finnsys.api.nse.v2;

import com.fenvora.finnsys.common.RetrofitUtil;
import com.fenvora.finnsys.model.nse.v2.request.NseRequest;
import com.fenvora.finnsys.model.nse.v2.request.payments.OrderPaymentRequest;
import com.fenvora.finnsys.model.nse.v2.request.registration.ClientRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.request.registration.FatcaRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.request.registration.MandateRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.request.registration.SipRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.request.reports.ClientMasterReportRequest;
import com.fenvora.finnsys.model.nse.v2.request.reports.MandateStatusReportRequest;
import com.fenvora.finnsys.model.nse.v2.request.transaction.PurchaseRedemptionOrderRequest;
import com.fenvora.finnsys.model.nse.v2.request.transaction.SwitchOrderRequest;
import com.fenvora.finnsys.model.nse.v2.response.MastersResponse;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;

import retrofit2.Callback;

public class NseV2RestClient {

    /**
     * The proxy is requested anew on each call with the default timeout; the trailing slash on the
     * base URL is needed for the relative paths in NseV2Api to resolve beneath nse/v2.
     */
    private static NseV2Api getGsonClient() {
        return (NseV2Api) RetrofitUtil.getGsonClient("https://api.fundsplatform.example/nse/v2/", RetrofitUtil.DEFAULT_TIMEOUT, NseV2Api.class);
    }

    /**
     * masters is the only wrapper whose callback takes MastersResponse; all the others take
     * NseResponse, so a callback written for one of them fits every other wrapper except this one.
     */
    public static void masters(NseRequest nseRequest, Callback<MastersResponse> callback) {
        getGsonClient().masters(nseRequest).enqueue(callback);
    }

    public static void fatcaRegistration(FatcaRegistrationRequest request, Callback<NseResponse> callback) {
        getGsonClient().fatcaRegistration(request).enqueue(callback);
    }

    public static void clientRegistration(ClientRegistrationRequest request, Callback<NseResponse> callback) {
        getGsonClient().clientRegistration(request).enqueue(callback);
    }

    public static void clientMasterReport(ClientMasterReportRequest request, Callback<NseResponse> callback) {
        getGsonClient().clientMasterReport(request).enqueue(callback);
    }

    public static void mandateRegistration(MandateRegistrationRequest request, Callback<NseResponse> callback) {
        getGsonClient().mandateRegistration(request).enqueue(callback);
    }

    public static void mandateStatusReport(MandateStatusReportRequest request, Callback<NseResponse> callback) {
        getGsonClient().mandateStatusReport(request).enqueue(callback);
    }

    /**
     * A Retrofit Call can run only once, and each wrapper builds a new one, so calling the same
     * method twice sends two independent requests.
     */
    public static void purchaseRedemptionOrder(PurchaseRedemptionOrderRequest request, Callback<NseResponse> callback) {
        getGsonClient().purchaseRedemptionOrder(request).enqueue(callback);
    }

    public static void sipRegistration(SipRegistrationRequest request, Callback<NseResponse> callback) {
        getGsonClient().sipRegistration(request).enqueue(callback);
    }

    public static void switchOrder(SwitchOrderRequest request, Callback<NseResponse> callback) {
        getGsonClient().switchOrder(request).enqueue(callback);
    }

    public static void orderPayment(OrderPaymentRequest request, Callback<NseResponse> callback) {
        getGsonClient().orderPayment(request).enqueue(callback);
    }
}
