/*
 * Collects address, city, state and a pincode, and checks them locally before any request is sent.
 * On Proceed it posts them through RestClient.updateForm with the session's authorization token.
 * The flow moves on only when the reply's object text is non-empty; otherwise the user sees an
 * error dialog or a toast. On resume, and when the host shows it again, the host is cast to
 * VideoKYCActivity to mark progress step two.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.request.AddressFormData;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Address step of the KYC flow, after POIFragment: the investor enters the address, which is
 * saved to the onboarding form (updateForm, type "address") and into the host's kycData. Then
 * CancelledChequeFragment is added on top.
 */
public class AddressKYCFragment extends Fragment implements IFragmentVisibleListener {

    private TextInputLayout inputAddress, inputCity, inputState, inputPincode;

    /**
     * The fragment takes no arguments. All of its input comes from its own fields and the session.
     */
    public static AddressKYCFragment newInstance() {
        return new AddressKYCFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The common-UI flags choose the standard layout, and every other build gets the custom
        // one. Both layouts must define the same view ids that onViewCreated looks up.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_address_kyc, container, false);
        return inflater.inflate(R.layout.custom_fragment_address_kyc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputAddress = view.findViewById(R.id.inputAddress);
        inputCity = view.findViewById(R.id.inputCity);
        inputState = view.findViewById(R.id.inputState);
        inputPincode = view.findViewById(R.id.inputPincode);
        RelativeLayout rlProceed = view.findViewById(R.id.rlProceed);
        // updateForm runs only after every check in isValidForm passes.
        rlProceed.setOnClickListener(v -> {
            if (isValidForm())
                updateForm();
        });
        // Consumes taps so they do not reach the step beneath.
        view.findViewById(R.id.rlMain).setOnClickListener(v -> {
        });
    }

    /**
     * Values are trimmed, so a field holding only spaces counts as empty, and the saved values
     * carry no leading or trailing spaces.
     */
    private String text(TextInputLayout input) {
        return input.getEditText().getText().toString().trim();
    }

    /**
     * Checks run in field order, and only the first failing one is reported.
     */
    private boolean isValidForm() {
        if (TextUtils.isEmpty(text(inputAddress))) {
            DialogUtil.showDialog(getActivity(), "Error", "Address is required.");
            return false;
        }
        if (TextUtils.isEmpty(text(inputCity))) {
            DialogUtil.showDialog(getActivity(), "Error", "City is required.");
            return false;
        }
        if (TextUtils.isEmpty(text(inputState))) {
            DialogUtil.showDialog(getActivity(), "Error", "State is required.");
            return false;
        }
        // The pincode must be exactly six digits after trimming. "400001" passes, while "40001"
        // and "400 001" fail.
        if (!text(inputPincode).matches("\\d{6}")) {
            DialogUtil.showDialog(getActivity(), "Error", "Please enter a 6-digit Pincode.");
            return false;
        }
        return true;
    }

    private void updateForm() {
        // When offline, only a toast is shown and no request is made.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            UpdateFormRequest<AddressFormData> request = new UpdateFormRequest<>();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            request.setSave("formData");
            // The type "address" is set on both the request and its data object.
            request.setType("address");

            AddressFormData data = new AddressFormData();
            data.setAddress(text(inputAddress));
            data.setCity(text(inputCity));
            data.setState(text(inputState));
            data.setPincode(text(inputPincode));
            data.setType("address");
            request.setData(data);
            request.setArn(Config.getArn(getActivity()));
            // This is the logged-in investor's id, the key Utility.getInvestorId reads, not the
            // group member picked in the member list.
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            // The dialog is shown before the call starts, and both callbacks dismiss it first.
            Utility.showProgressDialog(getActivity());
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<UpdateFormResponse>() {
                @Override
                public void onResponse(Call<UpdateFormResponse> call, Response<UpdateFormResponse> response) {
                    Utility.dismissProgressDialog();
                    // The fragment may have been detached while the request ran, so the code
                    // returns before it touches the activity or the fields.
                    if (getActivity() == null)
                        return;
                    if (response.body() != null) {
                        // Success is judged only by a non-empty object in the body. A body with an
                        // empty object leads to the error dialog.
                        if (!TextUtils.isEmpty(response.body().getObject())) {
                            // The address is copied into kycData only when the host is
                            // VideoKYCActivity. The fields are read again at this point.
                            if (getActivity() instanceof VideoKYCActivity) {
                                VideoKYCActivity.KycData kycData = ((VideoKYCActivity) getActivity()).kycData;
                                kycData.invAddress = text(inputAddress);
                                kycData.invCity = text(inputCity);
                                kycData.invState = text(inputState);
                                kycData.invPincode = text(inputPincode);
                            }
                            // The cheque step is added on top of this one, not swapped in for it.
                            // Its back-stack entry lets Back return to this step.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.fragment_container, CancelledChequeFragment.newInstance())
                                    .addToBackStack(CancelledChequeFragment.class.getName())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                        } else {
                            DialogUtil.showDialog(getActivity(), "Error in saving Address", "We are unable to save your Address. Please try again.");
                        }
                    } else if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // This expects an error body shaped like
                            // {"error":{"details":[{"message":...}]}}. A missing object throws
                            // JSONException, and a missing array gives a NullPointerException; the
                            // catch turns either into the generic error dialog.
                            String message = jsonObject.getJSONObject("error").optJSONArray("details").optJSONObject(0).optString("message");
                            DialogUtil.showDialog(getActivity(), "", message);
                        } catch (Exception e) {
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.generic_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateFormResponse> call, Throwable t) {
                    // On a network failure the dialog is dismissed, and the toast appears only
                    // while the fragment is still attached.
                    Utility.dismissProgressDialog();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The host calls this when it shows this step again. Adding the next step on top does not
     * pause this fragment, so onResume does not run again when that step is popped.
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    /**
     * This sets the same step-two state as onFragmentVisible, for the first display and for a
     * return from the background.
     */
    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((VideoKYCActivity) getActivity()).showHideState(true);
        super.onResume();
    }
}
