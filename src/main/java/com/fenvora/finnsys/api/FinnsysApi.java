/*
 * Declares the app's HTTP endpoints as a Retrofit interface; RestClient builds an implementation
 * per base URL and either enqueues the returned Call with a callback or hands back the Observable.
 * Methods typed as Call<String> or Observable<String> deliver raw response text for the caller to
 * parse. The typed methods rely on a client built with a Gson converter to map JSON into the model
 * classes. Several methods share one path and headers and differ only in body or declared response
 * class, so picking a method decides how the reply is parsed, not where it goes. Paths that begin
 * with a slash resolve from the host root and drop any path carried by the base URL.
 */
package com.fenvora.finnsys.api;

import com.fenvora.finnsys.model.request.AccountRequest;
import com.fenvora.finnsys.model.request.BseAccountRequest;
import com.fenvora.finnsys.model.request.ChannelLoginRequest;
import com.fenvora.finnsys.model.request.CreateContractRequest;
import com.fenvora.finnsys.model.request.DocumentExecuteRequest;
import com.fenvora.finnsys.model.request.ExecuteVerificationRequest;
import com.fenvora.finnsys.model.request.OnboardingLoginRequest;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.request.VideoExecuteRequest;
import com.fenvora.finnsys.model.response.AadhaarExecuteResponse;
import com.fenvora.finnsys.model.response.AccountCreateResponse;
import com.fenvora.finnsys.model.response.BaseResponse;
import com.fenvora.finnsys.model.response.CancelledChequeExecuteResponse;
import com.fenvora.finnsys.model.response.CaptchaResponse;
import com.fenvora.finnsys.model.response.ChannelLoginResponse;
import com.fenvora.finnsys.model.response.CheckKycResponse;
import com.fenvora.finnsys.model.response.CreateContractResponse;
import com.fenvora.finnsys.model.response.DLExecuteResponse;
import com.fenvora.finnsys.model.response.ExecutePOIResponse;
import com.fenvora.finnsys.model.response.ExecuteVerificationResponse;
import com.fenvora.finnsys.model.response.GenerateTransactionIdResponse;
import com.fenvora.finnsys.model.response.IpApiJsonResponse;
import com.fenvora.finnsys.model.response.OnboardingLoginResponse;
import com.fenvora.finnsys.model.response.PassportExecuteResponse;
import com.fenvora.finnsys.model.response.PennyTransferExecuteResponse;
import com.fenvora.finnsys.model.response.SaveEsignedContractResponse;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.fenvora.finnsys.model.response.UploadDocumentResponse;
import com.fenvora.finnsys.model.response.VerifyBankAccountExecuteResponse;
import com.fenvora.finnsys.model.response.VideoExecuteResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface FinnsysApi {

    /**
     * Sends inputData as a form-encoded body; Retrofit turns each value into text with toString
     * and throws while building the request if the map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("master.login.asp")
    Call<String> callLogin(@FieldMap Map<String, Object> inputData);

    /**
     * Same form encoding and null rules as callLogin, aimed at the service script instead of the
     * login one.
     */
    @FormUrlEncoded
    @POST("master.service.asp")
    Call<String> callService(@FieldMap Map<String, Object> inputData);

    /**
     * Shares its endpoint with getAdvisorInfo; only the query key differs, arn here and mob there.
     * A null argument drops the parameter rather than sending it empty.
     */
    @GET("getArnInfo.php")
    Call<String> callWrapper(@Query("arn") String arn);

    @GET("getArnInfo.php")
    Call<String> getAdvisorInfo(@Query("mob") String mobile);

    /**
     * serviceName fills the path segment and is URL-encoded, so a name containing a slash stays
     * one encoded segment instead of adding a directory.
     */
    @GET("mftools/json/{serviceName}")
    Call<String> callFinnsysParent(@Path("serviceName") String serviceName, @QueryMap Map<String, Object> inputData);

    /**
     * Each map entry becomes a query parameter; a null value makes Retrofit throw when the request
     * is built, before anything is sent.
     */
    @GET("app.versions.php")
    Call<String> checkVersion(@QueryMap Map<String, Object> inputData);

    /**
     * The leading slash resolves this from the host root, so a base URL ending in some directory
     * still yields a request at the root-level finnsys path.
     */
    @GET("/finnsys/app/api.pdf.php")
    Call<String> getPDFDownloadLink(@QueryMap Map<String, Object> inputData);

    /**
     * The Observable is cold: nothing is sent until it is subscribed, and each subscription sends
     * the request again. A null master_typ leaves the query parameter out.
     */
    @GET("mftools/json/api.master.php")
    Observable<String> getMasters(@Query("master_typ") Integer master_typ);

    /**
     * SOAP request with fixed headers; the Object body is serialized by whichever converter the
     * client was built with, and the reply arrives as raw text through a cold Observable.
     */
    @Headers({
            "Content-Type: application/soap+xml",
            "Accept-Charset: utf-8"
    })
    @POST("MFOrderEntry/MFOrder.svc/Secure")
    Observable<String> callMFOrder(@Body Object mfOrderRequest);

    @POST("BSEMFWEBAPI/api/_2FA_AuthenticationController/_2FA_Authentication/w")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<String> callMfOrder2Fa(@Body String body);

    /**
     * Same endpoint and headers as callStarMFWebService, so the two are interchangeable at the
     * HTTP level.
     */
    @Headers({
            "Content-Type: application/soap+xml",
            "Accept-Charset: utf-8"
    })
    @POST("StarMFWebService/StarMFWebService.svc/Secure")
    Call<String> callMFUploadService(@Body Object mfOrderRequest);

    @Headers({
            "Content-Type: application/soap+xml",
            "Accept-Charset: utf-8"
    })
    @POST("StarMFWebService/StarMFWebService.svc/Secure")
    Call<String> callStarMFWebService(@Body Object object);

    /**
     * Typed request and reply, so this must be reached through the Gson-converter client; the
     * relative path resolves beneath the base URL's directory.
     */
    @POST("account")
    Call<BaseResponse> createBseAccount(@Body BseAccountRequest body);

    @POST("channels/login")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<ChannelLoginResponse> channelLogin(@Body ChannelLoginRequest body);

    @POST("organs/captchax/captchas")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<CaptchaResponse> createCaptcha();

    /**
     * The reply must be a JSON array to convert into the list; a single object would fail
     * conversion and reach the callback's onFailure.
     */
    @GET("organs/captchax/captchas")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<List<CaptchaResponse>> verifyCaptcha(@Query("text") String text, @Query("id") String id);

    /**
     * token is copied verbatim into the Authorization header, so any scheme prefix must already be
     * part of it; a null token omits the header.
     */
    @POST("onboardings/login")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<OnboardingLoginResponse> onboardingLogin(@Header("Authorization") String token, @Body OnboardingLoginRequest body);

    /**
     * Each MultipartBody.Part carries its own name and content type, which is why the annotations
     * take no part name. The leading slash sends the upload to the host root.
     */
    @Multipart
    @POST("/api/files/upload")
    @Headers({
            "Accept: application/json"
    })
    Call<UploadDocumentResponse> uploadDocument(@Header("Authorization") String token, @Part MultipartBody.Part file, @Part MultipartBody.Part data);

    /**
     * This and the other methods on onboardings/execute send identical headers to one path; only
     * the request body and the response class Gson fills tell them apart.
     */
    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<ExecutePOIResponse> executePOI(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<AadhaarExecuteResponse> executeAadhaar(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<DLExecuteResponse> executeDL(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<PassportExecuteResponse> executePassport(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<CancelledChequeExecuteResponse> executeCancelledCheque(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<PennyTransferExecuteResponse> executePennyTransfer(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<VerifyBankAccountExecuteResponse> executeVerifyBankAccount(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<GenerateTransactionIdResponse> generateTransactionId(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    /**
     * Differs from the neighbouring execute calls only in taking a VideoExecuteRequest body.
     */
    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<VideoExecuteResponse> executeVideo(@Header("Authorization") String token, @Body VideoExecuteRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<ExecuteVerificationResponse> executeVerificationRequest(@Header("Authorization") String token, @Body ExecuteVerificationRequest body);

    /**
     * Uses the onboardings/contract path, while saveEsignedContractRequest below goes back to
     * onboardings/execute.
     */
    @POST("onboardings/contract")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<CreateContractResponse> createContractRequest(@Header("Authorization") String token, @Body CreateContractRequest body);

    @POST("onboardings/execute")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<SaveEsignedContractResponse> saveEsignedContractRequest(@Header("Authorization") String token, @Body DocumentExecuteRequest body);

    @POST("onboardings/updateForm")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<UpdateFormResponse> updateForm(@Header("Authorization") String token, @Body UpdateFormRequest body);

    /**
     * A null argument is left out of the query string rather than sent empty, so a missing pan
     * produces a request carrying only arn and investorId.
     */
    @GET("status")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<CheckKycResponse> checkKYCStatus(@Query("arn") String arn, @Query("investorId") String investorId, @Query("pan") String pan);

    @POST
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json"
    })
    Call<AccountCreateResponse> createTxnAccount(@Url String url, @Body AccountRequest request);

    /**
     * The leading slash resolves from the host root, and the fixed User-Agent takes the place of
     * the default one OkHttp would otherwise add.
     */
    @GET("/json")
    @Headers({
            "User-Agent: Finnsys"
    })
    Call<IpApiJsonResponse> ipApiJson();
}
