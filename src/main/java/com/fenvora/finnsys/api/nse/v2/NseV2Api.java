/*
 * Declares the Retrofit contract for the v2 service: every method is a POST whose single argument
 * is serialized as the request body by the configured converter (Gson in NseV2RestClient). Each
 * method returns an unexecuted Call that the caller must enqueue or execute. All endpoints except
 * masters answer with the shared NseResponse type.
 */
package com.fenvora.finnsys.api.nse.v2;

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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NseV2Api {

    /**
     * Paths carry no leading slash, so Retrofit resolves them under the base URL's path (nse/v2/
     * plus masters gives nse/v2/masters); a leading slash would resolve from the host root and
     * drop the nse/v2 segment.
     */
    @POST("masters")
    Call<MastersResponse> masters(@Body NseRequest nseRequest);

    @POST("registration/fatca-registration")
    Call<NseResponse> fatcaRegistration(@Body FatcaRegistrationRequest registrationRequest);

    @POST("registration/client-registration")
    Call<NseResponse> clientRegistration(@Body ClientRegistrationRequest clientRegistrationRequest);

    @POST("reports/client-master-report")
    Call<NseResponse> clientMasterReport(@Body ClientMasterReportRequest request);

    @POST("registration/mandate-registration")
    Call<NseResponse> mandateRegistration(@Body MandateRegistrationRequest mandateRegistrationRequest);

    @POST("reports/mandate-status-report")
    Call<NseResponse> mandateStatusReport(@Body MandateStatusReportRequest mandateStatusReportRequest);

    @POST("transaction/purchase-redemption-order")
    Call<NseResponse> purchaseRedemptionOrder(@Body PurchaseRedemptionOrderRequest request);

    @POST("registration/sip-registration")
    Call<NseResponse> sipRegistration(@Body SipRegistrationRequest sipRegistrationRequest);

    @POST("transaction/switch-order")
    Call<NseResponse> switchOrder(@Body SwitchOrderRequest switchOrderRequest);

    @POST("payments/order-payment")
    Call<NseResponse> orderPayment(@Body OrderPaymentRequest orderPaymentRequest);
}
