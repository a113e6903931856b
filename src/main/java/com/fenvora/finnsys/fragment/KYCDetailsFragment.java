/*
 * Shows gender, place of birth and an income slab. On proceed it checks that gender and place are
 * filled, then sends them as the "personalDetails" part of the onboarding form, with merchant id,
 * ARN and investor id taken from the session, under the stored authorization token. A reply with a
 * non-empty object counts as saved: the values are copied into the host's kycData when the host is
 * VideoKYCActivity, and SignatureFragment is added over this one on the back stack. For an error
 * body, the first detail message is shown. onResume and onFragmentVisible both set the host's step
 * bar to three and show it, casting the host to VideoKYCActivity.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.fenvora.finnsys.model.request.KYCDetailsFormData;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Personal details step of the KYC flow, after CancelledChequeFragment: gender, place of birth
 * and annual income, saved to the onboarding form (updateForm, type "personalDetails") and into
 * the host's kycData. Then SignatureFragment is added on top.
 */
public class KYCDetailsFragment extends Fragment implements IFragmentVisibleListener {

    private RadioGroup rgGender;
    private TextInputLayout inputPlaceOfBirth;
    private Spinner spIncome;

    public static KYCDetailsFragment newInstance() {
        return new KYCDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Either config flag selects the common layout; the custom layout is used only when both
        // flags are false.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_kyc_details, container, false);
        return inflater.inflate(R.layout.custom_fragment_kyc_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rgGender = view.findViewById(R.id.rgGender);
        inputPlaceOfBirth = view.findViewById(R.id.inputPlaceOfBirth);
        spIncome = view.findViewById(R.id.spIncome);
        RelativeLayout rlProceed = view.findViewById(R.id.rlProceed);
        rlProceed.setOnClickListener(v -> {
            if (isValidForm())
                updateForm();
        });
        // Consumes taps so they do not reach the step beneath.
        view.findViewById(R.id.rlMain).setOnClickListener(v -> {
        });
    }

    /** M, F or O for the checked button; null when none is checked. */
    private String getGender() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches none of the
        // ids and so gives null.
        int checked = rgGender.getCheckedRadioButtonId();
        if (checked == R.id.rdMale)
            return "M";
        if (checked == R.id.rdFemale)
            return "F";
        if (checked == R.id.rdOthers)
            return "O";
        return null;
    }

    /** The income code of the chosen slab (31 to 36, in the order of R.array.kyc_income_slabs). */
    private String getIncome() {
        // The position maps straight onto the code; for example, the third entry, position 2,
        // sends "33".
        return String.valueOf(31 + spIncome.getSelectedItemPosition());
    }

    private String getPlaceOfBirth() {
        return inputPlaceOfBirth.getEditText().getText().toString().trim();
    }

    /**
     * Only gender and place are checked; income is sent as whichever slab the spinner has
     * selected.
     */
    private boolean isValidForm() {
        if (getGender() == null) {
            DialogUtil.showDialog(getActivity(), "Error", "Gender is required.");
            return false;
        }
        if (TextUtils.isEmpty(getPlaceOfBirth())) {
            DialogUtil.showDialog(getActivity(), "Error", "Place of Birth is required.");
            return false;
        }
        return true;
    }

    private void updateForm() {
        // When offline, only a toast appears and nothing is sent.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            UpdateFormRequest<KYCDetailsFormData> request = new UpdateFormRequest<>();
            request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
            // Save and type mark which section of the form this is; the same type is also set on
            // the data object itself.
            request.setSave("formData");
            request.setType("personalDetails");

            KYCDetailsFormData data = new KYCDetailsFormData();
            data.setGender(getGender());
            data.setBirthPlace(getPlaceOfBirth());
            data.setIncome(getIncome());
            data.setType("personalDetails");
            request.setData(data);
            request.setArn(Config.getArn(getActivity()));
            request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
            Utility.showProgressDialog(getActivity());
            // The token goes as a separate argument, not inside the request body.
            RestClient.updateForm(SessionUtil.getValueForKey(getActivity(), "authorization_token"), request, new Callback<UpdateFormResponse>() {
                @Override
                public void onResponse(Call<UpdateFormResponse> call, Response<UpdateFormResponse> response) {
                    // Dismissed before the detach check, so the dialog closes even when the
                    // fragment is already gone.
                    Utility.dismissProgressDialog();
                    if (getActivity() == null)
                        return;
                    if (response.body() != null) {
                        // Success is judged only by a non-empty object string in the body; an
                        // empty one shows the save error dialog.
                        if (!TextUtils.isEmpty(response.body().getObject())) {
                            if (getActivity() instanceof VideoKYCActivity) {
                                // The values are read again from the widgets, which still hold
                                // what was sent, and stored on the host so they outlive this
                                // fragment.
                                VideoKYCActivity.KycData kycData = ((VideoKYCActivity) getActivity()).kycData;
                                kycData.invGender = getGender();
                                kycData.invBirthPlace = getPlaceOfBirth();
                                kycData.invIncome = getIncome();
                            }
                            // add, unlike replace, keeps this view underneath the signature step,
                            // and the back-stack entry lets back return here.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.fragment_container, SignatureFragment.newInstance())
                                    .addToBackStack(SignatureFragment.class.getName())
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                        } else {
                            DialogUtil.showDialog(getActivity(), "Error in saving Details", "We are unable to save your Details. Please try again.");
                        }
                    } else if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            // Expects error.details[0].message; a missing level either throws or
                            // yields null and fails on the next call, and both cases fall to the
                            // generic message below.
                            String message = jsonObject.getJSONObject("error").optJSONArray("details").optJSONObject(0).optString("message");
                            DialogUtil.showDialog(getActivity(), "", message);
                        } catch (Exception e) {
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.generic_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateFormResponse> call, Throwable t) {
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
     * Does the same step-bar update as onResume, for when the host reports this step as visible
     * without a resume.
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((VideoKYCActivity) getActivity()).showHideState(true);
        super.onResume();
    }
}
