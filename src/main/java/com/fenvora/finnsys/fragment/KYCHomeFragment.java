/*
 * Runs the first step of the KYC flow. When the proceed row is tapped, the user's IP country is
 * looked up and must be India. Next a channel login is made with credentials read from the
 * session, and the id pair it returns feeds an onboarding login. That login's token and merchant
 * id are saved to the session before the POI screen is pushed. Each network step shows the shared
 * progress dialog and checks whether the fragment is still attached before touching the UI.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.request.ChannelLoginRequest;
import com.fenvora.finnsys.model.request.OnboardingLoginRequest;
import com.fenvora.finnsys.model.response.ChannelLoginResponse;
import com.fenvora.finnsys.model.response.IpApiJsonResponse;
import com.fenvora.finnsys.model.response.OnboardingLoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state between steps: each call in the chain reads what it needs from SessionUtil and
 * receives the earlier response's ids as arguments.
 */
public class KYCHomeFragment extends Fragment {

    private RelativeLayout rlProceed;
    private ProgressBar progressBar;
    /**
     * Never read or written in this class.
     */
    private String kycStatus;
    private TextView tvInvestorName;

    public static KYCHomeFragment newInstance() {
        return new KYCHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layouts must define rlProceed, progress_bar and tvInvestorName, because init()
        // looks them up by id whichever layout was inflated.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_kyc, container, false);
        return inflater.inflate(R.layout.custom_fragment_kyc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init() calls getView(), which is only non-null once onCreateView has returned, so it
        // runs here rather than in onCreateView.
        init();
    }

    private void init() {
        rlProceed = getView().findViewById(R.id.rlProceed);
        progressBar = getView().findViewById(R.id.progress_bar);
        tvInvestorName = getView().findViewById(R.id.tvInvestorName);
        tvInvestorName.setText("Hi " + SessionUtil.getValueForKey(getActivity(), "investorName"));
        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLocation();
            }
        });
    }

    // KYC may only proceed when the user's IP geolocates to India
    private void checkLocation() {
        // The dialog is shown before the connectivity check, so the offline branch below must
        // dismiss it too.
        Utility.showProgressDialog(getActivity());
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            RestClient.ipApiJson(new Callback<IpApiJsonResponse>() {
                @Override
                public void onResponse(Call<IpApiJsonResponse> call, Response<IpApiJsonResponse> response) {
                    Utility.dismissProgressDialog();
                    // getString() throws IllegalStateException on a detached fragment, so a
                    // response arriving after the user has left stops here.
                    if (getActivity() == null)
                        return;
                    IpApiJsonResponse ipApiJsonResponse = response.body();
                    // Retrofit leaves the body null for non-2xx responses, so an HTTP error ends
                    // up on this generic error path.
                    if (ipApiJsonResponse == null) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The comparison ignores case, so "in" also passes. A null country code fails
                    // it and falls through to the dialog.
                    if ("IN".equalsIgnoreCase(ipApiJsonResponse.getCountry()))
                        channelLogin();
                    else {
                        String message = "You are executing KYC from " + ipApiJsonResponse.getCountryName() +
                                " however, as per KYC norms, KYC can only be executed when the user is physically present in India.";
                        DialogUtil.showDialog(getActivity(), "Invalid Country", message);
                    }
                }

                @Override
                public void onFailure(Call<IpApiJsonResponse> call, Throwable t) {
                    // Unlike onResponse, the dialog is only dismissed while the fragment is
                    // attached.
                    if (getActivity() != null) {
                        Utility.dismissProgressDialog();

                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs only after the country check passes, and shows its own progress dialog because
     * checkLocation already dismissed the previous one.
     */
    private void channelLogin() {
        Utility.showProgressDialog(getActivity());
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            ChannelLoginRequest channelLoginRequest = new ChannelLoginRequest();
            // Username, password and investor id come from session keys saved elsewhere. The same
            // keys are read again in onboardingLogin.
            channelLoginRequest.setUserName(SessionUtil.getValueForKey(getActivity(), "username"));
            channelLoginRequest.setPassword(SessionUtil.getValueForKey(getActivity(), "password"));
            channelLoginRequest.setArn(Config.getArn(getActivity()));
            channelLoginRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            channelLoginRequest.setPlatform("ANDROID");
            channelLoginRequest.setAppName(getString(R.string.app_name));
            channelLoginRequest.setAppVersion("6.3.16");
            RestClient.channelLogin(channelLoginRequest, new Callback<ChannelLoginResponse>() {
                @Override
                public void onResponse(Call<ChannelLoginResponse> call, Response<ChannelLoginResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null && response.body() != null) {
                        // Makes the proceed row visible and hides the inline spinner once a body
                        // has arrived.
                        rlProceed.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        ChannelLoginResponse channelLoginResponse = response.body();
                        // The response's id becomes the channel token and its userId the channel
                        // id, matching the parameter order of onboardingLogin.
                        onboardingLogin(channelLoginResponse.getId(), channelLoginResponse.getUserId());
                    } else if (getActivity() != null)
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(Call<ChannelLoginResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        Utility.dismissProgressDialog();
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the two earlier steps, connectivity is checked before the dialog is shown, so the
     * offline branch has no dialog to dismiss.
     */
    private void onboardingLogin(String channelToken, String channelId) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            OnboardingLoginRequest onboardingLoginRequest = new OnboardingLoginRequest();
            onboardingLoginRequest.setEmail(SessionUtil.getValueForKey(getActivity(), "investorEmail"));
            onboardingLoginRequest.setUserName(SessionUtil.getValueForKey(getActivity(), "username"));
            onboardingLoginRequest.setPassword(SessionUtil.getValueForKey(getActivity(), "password"));
            onboardingLoginRequest.setName(SessionUtil.getValueForKey(getActivity(), "investorName"));
            // channelId is the userId from the channel login response. channelToken is sent
            // separately as the first argument of the RestClient call.
            onboardingLoginRequest.setChannelId(channelId);
            onboardingLoginRequest.setPhone(SessionUtil.getValueForKey(getActivity(), "mobile"));
            onboardingLoginRequest.setArn(Config.getArn(getActivity()));
            onboardingLoginRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            RestClient.onboardingLogin(channelToken, onboardingLoginRequest, new Callback<OnboardingLoginResponse>() {
                @Override
                public void onResponse(Call<OnboardingLoginResponse> call, Response<OnboardingLoginResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            OnboardingLoginResponse onboardingLoginResponse = response.body();
                            // Both ids must be non-empty. A body carrying only one of them gets
                            // the generic error and leaves the session untouched.
                            if (!TextUtils.isEmpty(onboardingLoginResponse.getId()) && !TextUtils.isEmpty(onboardingLoginResponse.getUserId())) {
                                // These session keys must be written before POIFragment is
                                // created, since later KYC screens may read them from the session.
                                SessionUtil.saveValueForKey(getActivity(), "authorization_token", onboardingLoginResponse.getId());
                                SessionUtil.saveValueForKey(getActivity(), "merchantId", onboardingLoginResponse.getUserId());

                                POIFragment poiFragment = POIFragment.newInstance();
                                // add() keeps this fragment under the POI screen, and the
                                // back-stack entry named after POIFragment lets Back pop straight
                                // back here.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .add(R.id.fragment_container, poiFragment)
                                        .addToBackStack(POIFragment.class.getName())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                            } else
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<OnboardingLoginResponse> call, Throwable t) {
                    // Dismisses the dialog before the attachment check, unlike the failure
                    // handlers in the two earlier steps.
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        // The isEmpty check guards against a null message. A message equal to
                        // "502", in any case, gets the profile-details text, and everything else
                        // gets the generic error.
                        if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().equalsIgnoreCase("502"))
                            Toast.makeText(getActivity(), "Your profile details are not correct. Please be accurate and try again.", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // No dialog was shown on this path, so there is nothing to dismiss.
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
