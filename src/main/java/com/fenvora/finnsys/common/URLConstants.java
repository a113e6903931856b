/*
 * Holds the endpoint paths and base URLs as String constants, plus one boolean, and builds a
 * per-company base URL from a stored session value. Used as Retrofit relative URLs, paths without
 * a leading slash resolve under the base URL's path, while those starting with a slash replace
 * that path from the host root. Because static final Strings and booleans are compile-time
 * constants, the compiler copies their values into the classes that use them, so an edit here only
 * takes effect once those classes are rebuilt.
 */
package com.fenvora.finnsys.common;

import android.content.Context;

public final class URLConstants {
    public static final String LOGIN_URL = "master.login.asp";
    public static final String SCHEME_MASTER = "master.scheme.php";
    public static final String SERVICE_URL = "master.service.asp";
    public static final String GET_ARN_INFO = "getArnInfo.php";
    public static final String API_MASTER = "api.master.php";
    public static final String EXPORT_TO_PDF = "/finnsys/app/api.pdf.php";

    public static final String APP_VERSIONS = "app.versions.php";

    /**
     * Base URLs end in a slash because Retrofit.Builder.baseUrl rejects a base whose path does
     * not, and without it the last segment would be replaced rather than extended.
     */
    public static final String WRAPPER_URL = "https://www.vendor.example/wrapper/";
    public static final String HOME = "home";
    public static final String FAMILY = "family";
    public static final String PORTFOLIO = "portfolio";
    public static final String SOA = "soa";
    public static final String FINNSYS_NAV = "finnsysnav.asp";
    public static final String MFU_BASE_URL = "https://api.platform.example/mfu/v1/";
    /**
     * Repeats the path part of MFU_BASE_URL, so the two have to change together; the same pairing
     * holds for the other PREFIX and BASE_URL constants below.
     */
    public static final String MFU_URL_PREFIX = "/mfu/v1/";
    public static final String MF_UPLOAD_SERVICE = "StarMFWebService/StarMFWebService.svc/Secure";
    public static final String MF_UPLOAD_SERVICE_ACTION = "2016/01/IStarMFWebService/";
    public static final String MF_ORDER = "MFOrderEntry/MFOrder.svc/Secure";
    public static final String MF_ORDER_2FA = "BSEMFWEBAPI/api/_2FA_AuthenticationController/_2FA_Authentication/w";
    /**
     * Holds the same text as MF_UPLOAD_SERVICE, but as a separate constant, so changing one leaves
     * the other as it is.
     */
    public static final String STAR_MF_WEB_SERVICE = "StarMFWebService/StarMFWebService.svc/Secure";
    public static final String DOCUMENT_UPLOAD = "/api/files/upload";
    public static final String PROFIT_AND_LOSS = "pandl";
    public static final String XIRR = "xirr";
    //    KYC
    public static final String KYC_BASE_URL = "https://api.platform.example/kyc/v1/";
    public static final String KYC_URL_PREFIX = "/kyc/v1/";
    public static final String KYC_STATUS = "status";

    public static final String KYC_CAPTCHA = "organs/captchax/captchas";
    public static final String ICICI_BASE_URL = "https://api.platform.example/icici/v1/";
    public static final String ICICI_URL_PREFIX = "/icici/v1/";
    public static final String FINTECH_BASE_URL = "https://api.platform.example";
    /**
     * The full paths below repeat each prefix as literal text rather than concatenating it, so
     * editing a prefix leaves paths such as ORDER_PAYMENT unchanged.
     */
    public static final String PAYMENTS_PREFIX = "payments/";
    public static final String CHECK_IMPS_ALLOWED = "checkImpsAllowed";
    public static final String ORDER_PAYMENT = "payments/order-payment";
    public static final String REGISTRATION_PREFIX = "registration/";
    public static final String CREATE_BSE_ACCOUNT = "account";
    public static final String SIP_REGISTRATION = "registration/sip-registration";
    public static final String MANDATE_REGISTRATION = "registration/mandate-registration";
    public static final String CLIENT_REGISTRATION = "registration/client-registration";
    public static final String FATCA_REGISTRATION = "registration/fatca-registration";
    public static final String REPORTS_PREFIX = "reports/";
    public static final String CLIENT_MASTER_REPORT = "reports/client-master-report";
    public static final String MANDATE_STATUS_REPORT = "reports/mandate-status-report";
    public static final String TRANSACTION_PREFIX = "transaction/";
    public static final String PURCHASE_REDEMPTION_ORDER = "transaction/purchase-redemption-order";
    public static final String SWITCH_ORDER = "transaction/switch-order";
    public static final String BSE_URL_PREFIX = "/bse/v2/";
    public static final String BSE_DEMO_URL = "https://bsestarmfdemo.bseindia.com/";
    public static final String BSE_LIVE_URL = "https://www.bsestarmf.in/";
    /**
     * Same text as the LIVE URL constant above it, yet kept as its own constant, so the two can
     * drift apart if only one is edited.
     */
    public static final String BSE_OLD_BASE_URL = "https://www.bsestarmf.in/";
    public static final String BSE_BASE_URL = "https://api.platform.example/bse/v2/";
    public static final String UPDATE_FORM = "onboardings/updateForm";
    public static final String ONBOARDING_LOGIN = "onboardings/login";
    public static final String EXECUTE = "onboardings/execute";
    public static final String CONTRACT = "onboardings/contract";
    public static final String NSE_V2_URL_PREFIX = "/nse/v2/";
    public static final String NSE_V2_BASE_URL = "https://api.platform.example/nse/v2/";
    public static final String SET_GOAL = "setgoal";
    public static final String RECOMMENDED_FUNDS = "fundrecom";
    public static final String INV_FOLIO_MASTER = "invfoliomaster";
    public static final String MFU_ORDER_STATUS = "transactions/orderStatus";
    public static final String MFU_PURCHASE = "transactions/purchase";
    public static final String MFU_REDEEM = "transactions/redeem";
    public static final String MFU_SWITCH = "transactions/switch";
    public static final String MFU_SIP = "transactions/sip";
    public static final String MFU_MANDATES = "mandates";
    public static final String MFU_CAN_STATUS = "cans/{can}/status";
    public static final String MFU_CAN_PROOF_UPLOAD = "cans/{can}/proof";
    public static final String MFU_MANDATE_STATUS = "mandates/{can}/{mmrn}/status";
    public static final String GENERATE_BSE_CLIENT_CODE = "generatebseclientcode";
    public static final String SAVE_BSE_CODE = "savebsecode";
    public static final String UPDATE_INVESTOR = "updateinvestor";
    public static final String GENERATE_NSE_CLIENT_IIN = "generatenseclientiin";
    public static final String SAVE_NSE_IIN = "savenseiin";
    public static final String GOAL_INVESTMENTS = "goalinvestments";
    public static final String MASTERS = "masters";
    //    My Portfolio
    public static final String MY_INVESTMENTS = "myinvestments";
    public static final String MY_GOALS = "mygoals";
    public static final String MY_PURSE_FOLIO_MASTER = "mypursefoliomaster";
    public static final String GET_INVESTOR_DETAILS = "getinvestordetails";
    public static final String MSG_TO_CLIENT = "msgtoclient";
    public static final String REFER_CLIENT = "referclient";
    public static final String GET_GOAL = "getgoal";
    public static final String GET_CART = "getcart";
    public static final String NOTIFICATIONS = "notiflist";
    public static final String RISK_RATING = "riskrating";
    public static final String GOAL_MAPPING = "goalmapping";
    public static final String ADD_CART_LUMPSUM = "addcartlumpsum";
    public static final String DELETE_GOAL = "deletegoal";
    public static final String DELETE_CART = "deletecart";
    public static final String REDEEM_SUBMIT = "redeemSubmit";
    public static final String RISK_PROFILING_BASIC = "riskprofiling.basic";
    public static final String RISK_PROFILING_DETAILED = "riskprofiling.detail";
    public static final String CHANGE_RISK_PROFILE = "riskprofiling.change";
    public static final String STP_REPORT = "stpreport";
    //    For 2 Factor
    public static final String GET_REDEEM_BANK_DETAILS = "getRedeemBankDetails";
    public static final String SEND_TRANSACTION_OTP = "sendTransactionOtp";
    public static final String GET_TRANSACTIONS = "gettxns";
    public static final String GET_TXN_GW = "gettxngw";
    public static final String ADD_CART_SIP = "addcartsip";
    public static final String ADD_CART_REDEMPTION = "addcartredemption";
    public static final String ADD_CART_SWITCH = "addcartswitch";
    public static final String NEWS_AND_ARTICLES = "newsandarticles";
    public static final String FINNSYS_PARENT_URL = "https://www.vendor.example/";
    public static final String SWP_STP = "swpstp";
    public static final String MAIL_TO_ADMIN = "mailtoadmin";
    public static final String IP_API_BASE_URL = "https://ipapi.co";
    /**
     * The leading slash resolves from the host root, so against IP_API_BASE_URL this gives that
     * host's /json path.
     */
    public static final String IP_API_JSON = "/json";
    public static final String SIP_STP = "sipstp";
    /**
     * As a compile-time true, branches that test it may be dropped by the compiler in the classes
     * that use it, so flipping it needs those classes recompiled.
     */
    public static final boolean IS_BSE_LIVE = true;
    public static final String CHANNEL_LOGIN = "channels/login";
    public static final String SIGNZY_DOCUMENT_UPLOAD_BASE_URL = "https://persist.signzy.tech";

    public static String getBaseUrl(Context context) {
        return SessionUtil.getValueForKey(context, "COMPANY_WEBSITE") + "/finnsys/app/";
    }
}
