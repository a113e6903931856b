/*
 * Static entry points that pick a base URL, obtain a Retrofit client for it from RetrofitUtil and
 * start the matching FinnsysApi call. The call is enqueued with the caller's callback, so each
 * method returns at once and the result arrives later. Raw-text endpoints use getClient while
 * typed JSON endpoints use getGsonClient, and each method must keep the client whose converter
 * matches its declared types. Base URLs come either from URLConstants for the given Context or
 * from fixed hosts, and relative interface paths resolve beneath the base URL's path. The two
 * Observable methods send nothing until subscribed.
 */
package com.fenvora.finnsys.api;

import android.content.Context;

import com.fenvora.finnsys.common.RetrofitUtil;
import com.fenvora.finnsys.common.URLConstants;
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

import retrofit2.Callback;

public class RestClient {

    /**
     * Delegates with RetrofitUtil.DEFAULT_TIMEOUT so both overloads share one code path.
     */
    public static void callService(Context context, Map<String, Object> inputData, Callback<String> callback) {
        callService(context, RetrofitUtil.DEFAULT_TIMEOUT, inputData, callback);
    }

    /**
     * The base URL is looked up on every call and passed to getClient, so a new value from
     * URLConstants applies to the next request; connectTimeout is handed over unchanged, in
     * whatever unit RetrofitUtil expects.
     */
    public static void callService(Context context, int connectTimeout, Map<String, Object> inputData, Callback<String> callback) {
        String baseUrl = URLConstants.getBaseUrl(context);
        RetrofitUtil.getClient(baseUrl, connectTimeout, context).callService(inputData).enqueue(callback);
    }

    /**
     * Same Context-based lookup as callService but with the default timeout only; the form fields
     * go to the login script.
     */
    public static void callLogin(Context context, Map<String, Object> inputData, Callback<String> callback) {
        String baseUrl = URLConstants.getBaseUrl(context);
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT, context).callLogin(inputData).enqueue(callback);
    }

    /**
     * The base ends in a directory with a trailing slash, so the relative getArnInfo.php resolves
     * inside it; this getClient overload takes no Context.
     */
    public static void callWrapper(String arn, Callback<String> callback) {
        String baseUrl = "https://www.fintech-portal.example/wrapper/";
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).callWrapper(arn).enqueue(callback);
    }

    /**
     * Same endpoint as callWrapper, queried by mobile instead of arn.
     */
    public static void getAdvisorInfo(String mobile, Callback<String> callback) {
        String baseUrl = "https://www.fintech-portal.example/wrapper/";
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).getAdvisorInfo(mobile).enqueue(callback);
    }


    /**
     * The base has no path, so the service name lands under mftools/json/ at the host root.
     */
    public static void callFinnsysParent(String serviceName, Map<String, Object> inputData, Callback<String> callback) {
        String baseUrl = "https://www.fintech-portal.example/";
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).callFinnsysParent(serviceName, inputData).enqueue(callback);
    }

    /**
     * The base URL comes from the Context but the client is built without it, and the interface
     * path's leading slash discards any path that base carries, keeping only its host.
     */
    public static void getPDFDownloadLink(Context context, Map<String, Object> inputData, Callback<String> callback) {
        String baseUrl = URLConstants.getBaseUrl(context);
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).getPDFDownloadLink(inputData).enqueue(callback);
    }

    /**
     * Returns the Observable unsubscribed; the request is sent only on subscription, once per
     * subscriber, so the caller must subscribe and choose threads.
     */
    public static Observable<String> getMasters(Integer master_typ) {
        String baseUrl = "https://www.fintech-portal.example/";
        return RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).getMasters(master_typ);
    }

    /**
     * As with getMasters, nothing is sent until subscription; the order object is converted by the
     * plain client's converter.
     */
    public static Observable<String> callMFOrder(Object mfOrderRequest) {
        String baseUrl = "https://www.bsestarmf.in/";
        return RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).callMFOrder(mfOrderRequest);
    }

    /**
     * body must already be the complete JSON text; it is posted unchanged.
     */
    public static void callMfOrder2Fa(String body, Callback<String> callback) {
        String baseUrl = "https://www.bsestarmf.in/";
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).callMfOrder2Fa(body).enqueue(callback);
    }


    /**
     * Same endpoint and client as callStarMFWebService, so the two differ only in name.
     */
    public static void callMFUploadService(Object mfOrderRequest, Callback<String> callback) {
        String baseUrl = "https://www.bsestarmf.in/";
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).callMFUploadService(mfOrderRequest).enqueue(callback);
    }

    public static void callStarMFWebService(Object mfOrderRequest, Callback<String> callback) {
        String baseUrl = "https://www.bsestarmf.in/";
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).callStarMFWebService(mfOrderRequest).enqueue(callback);
    }


    /**
     * Typed request and reply, hence the Gson client; the relative account path resolves beneath
     * this base's directory.
     */
    public static void createBseAccount(BseAccountRequest request, Callback<BaseResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/bse/v2/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).createBseAccount(request).enqueue(callback);
    }

    /**
     * Most methods below share this base and the Gson client; relative paths such as
     * channels/login resolve beneath its directory.
     */
    public static void channelLogin(ChannelLoginRequest body, Callback<ChannelLoginResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).channelLogin(body).enqueue(callback);
    }

    public static void createCaptcha(Callback<CaptchaResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).createCaptcha().enqueue(callback);
    }

    public static void verifyCaptcha(String text, String id, Callback<List<CaptchaResponse>> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).verifyCaptcha(text, id).enqueue(callback);
    }

    /**
     * token goes straight into the Authorization header, as in every token-taking method here.
     */
    public static void onboardingLogin(String token, OnboardingLoginRequest body, Callback<OnboardingLoginResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).onboardingLogin(token, body).enqueue(callback);
    }

    /**
     * This base is a bare host without a trailing slash, which Retrofit accepts because it has no
     * path; the interface path starts with a slash, so the upload goes to the host root.
     */
    public static void uploadDocument(String token, MultipartBody.Part file, MultipartBody.Part data, Callback<UploadDocumentResponse> callback) {
        String baseUrl = "https://persist.signzy.tech";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).uploadDocument(token, file, data).enqueue(callback);
    }

    /**
     * Each execute method posts to the same onboardings/execute path; the method chosen fixes only
     * the response class Gson fills.
     */
    public static void executePOI(String token, DocumentExecuteRequest body, Callback<ExecutePOIResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executePOI(token, body).enqueue(callback);
    }

    public static void executeAadhaar(String token, DocumentExecuteRequest body, Callback<AadhaarExecuteResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executeAadhaar(token, body).enqueue(callback);
    }

    public static void executeDL(String token, DocumentExecuteRequest body, Callback<DLExecuteResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executeDL(token, body).enqueue(callback);
    }

    public static void executePassport(String token, DocumentExecuteRequest body, Callback<PassportExecuteResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executePassport(token, body).enqueue(callback);
    }

    public static void executeCancelledCheque(String token, DocumentExecuteRequest body, Callback<CancelledChequeExecuteResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executeCancelledCheque(token, body).enqueue(callback);
    }

    public static void executePennyTransfer(String token, DocumentExecuteRequest body, Callback<PennyTransferExecuteResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executePennyTransfer(token, body).enqueue(callback);
    }

    /**
     * The reply is parsed as VerifyBankAccountExecuteResponse from the shared onboardings/execute
     * path.
     */
    public static void executeVerifyBankAccount(String token, DocumentExecuteRequest body, Callback<VerifyBankAccountExecuteResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executeVerifyBankAccount(token, body).enqueue(callback);
    }

    public static void generateTransactionId(String token, DocumentExecuteRequest body, Callback<GenerateTransactionIdResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).generateTransactionId(token, body).enqueue(callback);
    }

    /**
     * The video request type is its only difference from the document execute methods around it.
     */
    public static void executeVideo(String token, VideoExecuteRequest body, Callback<VideoExecuteResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executeVideo(token, body).enqueue(callback);
    }

    public static void executeVerificationRequest(String token, ExecuteVerificationRequest body, Callback<ExecuteVerificationResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).executeVerificationRequest(token, body).enqueue(callback);
    }

    /**
     * Posts to onboardings/contract, unlike its execute neighbours.
     */
    public static void createContractRequest(String token, CreateContractRequest body, Callback<CreateContractResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).createContractRequest(token, body).enqueue(callback);
    }

    public static void saveEsignedContractRequest(String token, DocumentExecuteRequest body, Callback<SaveEsignedContractResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).saveEsignedContractRequest(token, body).enqueue(callback);
    }

    public static void updateForm(String token, UpdateFormRequest body, Callback<UpdateFormResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).updateForm(token, body).enqueue(callback);
    }

    /**
     * No token here: the request is identified by arn, investorId and pan alone, and a null one is
     * dropped from the query.
     */
    public static void checkKYCStatus(String arn, String investorId, String pan, Callback<CheckKycResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example/kyc/v1/";
        RetrofitUtil.getGsonClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT).checkKYCStatus(arn, investorId, pan).enqueue(callback);
    }

    /**
     * Fixed base but the Context-taking getClient, as with callService and callLogin.
     */
    public static void checkVersion(Context context, Map<String, Object> inputData, Callback<String> callback) {
        String baseUrl = "https://www.fintech-portal.example/wrapper/";
        RetrofitUtil.getClient(baseUrl, RetrofitUtil.DEFAULT_TIMEOUT, context).checkVersion(inputData).enqueue(callback);
    }

    /**
     * url may be relative, resolving against this host, or absolute, in which case the base host
     * is ignored. The missing trailing slash is accepted since the base has no path.
     */
    public static void createTxnAccount(String url,AccountRequest accountRequest, Callback<AccountCreateResponse> callback) {
        String baseUrl = "https://api.advisor-platform.example";
        RetrofitUtil.getGsonClient(baseUrl,RetrofitUtil.DEFAULT_TIMEOUT).createTxnAccount(url,accountRequest).enqueue(callback);
    }

    /**
     * The interface path /json resolves from this host's root, and Gson parses the reply into
     * IpApiJsonResponse.
     */
    public static void ipApiJson(Callback<IpApiJsonResponse> callback) {
        String baseUrl = "https://ipapi.co";
        RetrofitUtil.getGsonClient(baseUrl,RetrofitUtil.DEFAULT_TIMEOUT).ipApiJson().enqueue(callback);
    }

}
