/*
 * Decides which screen the app opens on, first loading the advisor (ARN) details from the server
 * when needed and storing them in the session. onCreate looks for a Firebase Dynamic Link that
 * carries an "arn" query parameter and, if one is found, fetches that ARN at once; otherwise it
 * calls startApp. startApp is a small state machine driven by login state, onboarding state, the
 * build flavour in Config and the arnDetailsUpdated field. When details are still needed it calls
 * getARNInfo, whose success callback sets the field and re-enters startApp, which then navigates
 * and finishes this activity. saveArnInfo is static so that ARNActivity can store a fetched
 * advisor with the same keys.
 */
package com.fenvora.finnsys.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.service.VersionUpdateService;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends Activity {

    /**
     * Set true once advisor details have been loaded, or once a failed request is tolerated
     * because a base URL is already known. startApp reads it to choose between fetching and
     * navigating, so the startApp → getARNInfo → startApp round trip ends after one fetch.
     */
    private boolean arnDetailsUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Config.IS_COMMON selects the shared layout; any other build uses the custom splash
        // layout.
        if (Config.IS_COMMON) {
            setContentView(R.layout.activity_splash);
        } else {
            setContentView(R.layout.custom_activity_splash);
        }
        // Reset on every launch so a "true" left from an earlier deep-link start does not carry
        // over; only a link with a non-empty "arn" sets it to "true" again.
        SessionUtil.saveValueForKey(SplashActivity.this, "FROM_DEEP_LINK", "false");
        // Deep links are checked only for users who are not logged in; a logged-in user goes
        // straight to startApp.
        if (!SessionUtil.isUserLoggedIn(this) && getIntent() != null)
        {
            // When the task is reopened from recents, the activity receives the intent it was
            // first started with, so the link lookup is skipped and the normal start flow runs.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            {
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(SplashActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                // Get deep link from result (may be null if no link is found)
                                if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null && !TextUtils.isEmpty(pendingDynamicLinkData.getLink().getQueryParameter("arn"))) {
                                    SessionUtil.saveValueForKey(SplashActivity.this, "FROM_DEEP_LINK", "true");
                                    // Bypasses startApp's onboarding and login checks; once the
                                    // fetch succeeds, startApp runs with arnDetailsUpdated true.
                                    // If onboarding is unfinished this opens AppIntroActivity;
                                    // otherwise it opens ARNActivity in the common build and
                                    // LoginActivity in a custom build.
                                    getARNInfo(pendingDynamicLinkData.getLink().getQueryParameter("arn"));
                                } else {
                                    startApp();
                                }
                            }
                        })
                        .addOnFailureListener(SplashActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed link lookup falls back to the normal start flow rather
                                // than blocking on the splash screen.
                                startApp();
                            }
                        });
            }
            else
            {
                startApp();
            }
        }
        else
        {
            startApp();
        }
    }

    /**
     * Chooses the next screen or a fetch. Example for a custom build with a new user: onboarding
     * is empty and the flag is false, so it fetches Config.CUSTOM_ARN; the success callback sets
     * the flag and calls this again, and the same test now opens AppIntroActivity.
     */
    private void startApp() {
        // Queued on every call, including each re-entry after a successful fetch.
        VersionUpdateService.enqueueWork(this, new Intent());

        // check if the user is either logged in or has completed On boarding, only if not start the on boarding
        if (!SessionUtil.isUserLoggedIn(this) &&
                (TextUtils.isEmpty(SessionUtil.getValueForKey(this, "on_boarding_completed")))) {
            // continue with on boarding
            if (!Config.IS_COMMON && !arnDetailsUpdated) {
                // Just get ARN details
                getARNInfo(Config.CUSTOM_ARN);
            } else {
                // In the common build, onboarding starts without any ARN fetch.
                startActivity(new Intent(SplashActivity.this, AppIntroActivity.class));
                finish();
            }
            // Stops here so that the login checks below cannot start a second activity.
            return;
        }

        // check if user is already logged in
        if (SessionUtil.isUserLoggedIn(this)) {
            // A logged-in common-build user with no stored ARN must pick one in ARNActivity before
            // continuing.
            if (Config.IS_COMMON && TextUtils.isEmpty(Config.getArn(SplashActivity.this))) {
                startActivity(new Intent(this, ARNActivity.class));
                finish();
                return;
            }

            // After the details are loaded, the profile state decides the screen: MpinActivity if
            // the profile is updated, otherwise ProfileActivity flagged as part of the login flow.
            if (arnDetailsUpdated) {
                Intent intent;
                if (SessionUtil.isProfileUpdated(this)) {
                    intent = new Intent(this, MpinActivity.class);
                } else {
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("FROM", "LOGIN_FLOW");
                }
                startActivity(intent);
                finish();
            } else {
                // The common build fetches the ARN saved in the session; a custom build always
                // fetches its built-in ARN.
                if (Config.IS_COMMON) {
                    getARNInfo(Config.getArn(SplashActivity.this));
                } else {
                    getARNInfo(Config.CUSTOM_ARN);
                }
            }
            return;
        }

        // user is not logged in
        if (Config.IS_COMMON) {
            // A logged-out common-build user who has finished onboarding picks an ARN without any
            // fetch here; a custom build fetches its ARN first and then opens LoginActivity.
            startActivity(new Intent(SplashActivity.this, ARNActivity.class));
            finish();
        } else {
            if (arnDetailsUpdated) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                getARNInfo(Config.CUSTOM_ARN);
            }
        }
    }

    /**
     * Fetches one advisor record for userArn. On success it stores the record, sets
     * arnDetailsUpdated and re-enters startApp. Every other outcome shows an error dialog, except
     * a network failure while a base URL is set, which continues as if the fetch had succeeded.
     */
    private void getARNInfo(final String userArn) {
        // adding custom key - ARN and Username
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The Crashlytics keys are set before the connectivity check, so they are recorded even
        // when no request is sent.
        crashlytics.setCustomKey("ARN", userArn);
        crashlytics.setCustomKey("userName", SessionUtil.getValueForKey(this, "username"));

        // Getting ARN details
        if (NetworkUtil.isConnectedToInternet(this)) {
            RestClient.callWrapper(userArn, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A null body ends with the generic restart dialog and no navigation, so the
                    // user stays on the splash screen.
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // getInt throws JSONException if "code" is missing or not numeric; the
                            // catch below turns that into an error dialog.
                            int resultCode = jsonObject.getInt("code");

                            if (resultCode == 1) {
                                // Only the first element of "result" is used; an empty array makes
                                // getJSONObject(0) throw JSONException, which ends in the
                                // catch-block dialog.
                                final JSONObject jsonObjectResult = jsonObject.getJSONArray("result")
                                        .getJSONObject(0);

                                saveArnInfo(SplashActivity.this, jsonObjectResult);

                                arnDetailsUpdated = true;

                                // Runs startApp again with the flag now true, so this time it
                                // navigates instead of fetching.
                                startApp();
                            } else {
                                // show alert dialog
                                String errorMessage = getString(R.string.error_generic_restart_app_with_error_code) + "Unable to find ARN " + userArn + ". Response code is " + jsonObject.getInt("code");
                                // The message joins the string resource, the ARN and the returned
                                // code; for example code 0 for ARN X ends with "Unable to find ARN
                                // X. Response code is 0".
                                DialogUtil.showErrorDialog(SplashActivity.this, getString(R.string.dialog_title_error), errorMessage,
                                        "Close", (dialog, which) -> {
                                            // Closing the dialog logs out in the common build,
                                            // where the ARN came from the user's session, and
                                            // closes the splash screen in a custom build.
                                            if (Config.IS_COMMON) {
                                                Utility.logout(SplashActivity.this);
                                            } else {
                                                SplashActivity.this.finish();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // The exception message is appended after the localized prefix so that
                            // the user sees the parse error.
                            String errorMessage = getString(R.string.error_generic_restart_app_with_error_code) + e.getMessage();
                            DialogUtil.showErrorDialog(SplashActivity.this, getString(R.string.dialog_title_error), errorMessage);
                        }
                    } else {
                        DialogUtil.showErrorDialog(SplashActivity.this, getString(R.string.dialog_title_error),
                                getString(R.string.error_generic_restart_app));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On a transport failure, a non-empty base URL is taken as enough to continue:
                    // the flag is set and the flow proceeds with whatever the session already
                    // holds.
                    String baseUrl = URLConstants.getBaseUrl(SplashActivity.this);
                    if (!"".equalsIgnoreCase(baseUrl))
                    {
                        arnDetailsUpdated = true;
                        startApp();
                    }
                    else
                    {
                        String errorMessage = getString(R.string.error_generic_restart_app_with_error_code) + t.getMessage();
                        DialogUtil.showErrorDialog(SplashActivity.this, getString(R.string.dialog_title_error), errorMessage);
                    }
                }
            });
        } else {
            // With no connection nothing is requested and nothing navigates; the dialog is the
            // only result.
            DialogUtil.showErrorDialog(this, getString(R.string.dialog_title_error),
                    getString(R.string.internet_connection_error));
        }
    }

    /**
     * Saves the advisor that getArnInfo.php returned (result[0]) in the session. ARNActivity
     * saves the ARN a user enters the same way.
     */
    static void saveArnInfo(Context context, JSONObject jsonObjectResult) {
        // optString returns "" for missing keys, so absent fields are stored as empty strings
        // rather than causing an error. "url" is written under two keys, and "Company" is used for
        // both the company name and the advisor name.
        SessionUtil.saveValueForKey(context, "COMPANY_WEBSITE",
                jsonObjectResult.optString("url"));

        SessionUtil.saveValueForKey(context, "LOGO_URL",
                jsonObjectResult.optString("logo_url"));
        SessionUtil.saveValueForKey(context, "COMPANY_NAME",
                jsonObjectResult.optString("Company"));
        SessionUtil.saveValueForKey(context, "arn",
                jsonObjectResult.optString("ARN_no"));

        SessionUtil.saveValueForKey(context, "advisor_name",
                jsonObjectResult.optString("Company"));
        SessionUtil.saveValueForKey(context, "advisor_address",
                Utility.formatAdvisorAddress(jsonObjectResult));
        SessionUtil.saveValueForKey(context, "advisor_email",
                jsonObjectResult.optString("email"));
        SessionUtil.saveValueForKey(context, "advisor_website",
                jsonObjectResult.optString("url"));
        SessionUtil.saveValueForKey(context, "advisor_mobile",
                jsonObjectResult.optString("mob"));

        // The server sends separate feature flags for the common build ("_FC" keys) and for a
        // custom build ("_WL_AND" keys); only the exact string "1" turns a feature on, and any
        // other value, including a missing one, stores "false".
        if (Config.IS_COMMON) {
            // Video KYC
            if ("1".equals(jsonObjectResult.optString("V_KYC_FC"))) {
                SessionUtil.saveValueForKey(context, "is_video_kyc_applicable", "true");
            } else {
                SessionUtil.saveValueForKey(context, "is_video_kyc_applicable", "false");
            }

            // Gamezop
            if ("1".equals(jsonObjectResult.optString("GMZOP_FC"))) {
                SessionUtil.saveValueForKey(context, "gamezop_enabled", "true");
                // The common build takes its game URL from GMZOP_FC_URL and a custom build from
                // GMZOP_CUSTOM_URL.
                SessionUtil.saveValueForKey(context, "gamezop_url", jsonObjectResult.optString("GMZOP_FC_URL"));
            } else {
                // When the feature is off only the flag is written; any stored gamezop_url is left
                // as it is.
                SessionUtil.saveValueForKey(context, "gamezop_enabled", "false");
            }
        } else {
            // Video KYC
            if ("1".equals(jsonObjectResult.optString("V_KYC_WL_AND"))) {
                SessionUtil.saveValueForKey(context, "is_video_kyc_applicable", "true");
            } else {
                SessionUtil.saveValueForKey(context, "is_video_kyc_applicable", "false");
            }

            // Gamezop
            if ("1".equals(jsonObjectResult.optString("GMZOP_WL_AND"))) {
                SessionUtil.saveValueForKey(context, "gamezop_enabled", "true");
                SessionUtil.saveValueForKey(context, "gamezop_url", jsonObjectResult.optString("GMZOP_CUSTOM_URL"));
            } else {
                SessionUtil.saveValueForKey(context, "gamezop_enabled", "false");
            }
        }
    }
}
