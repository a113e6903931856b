/*
 * Collects the bank account type, account number and IFSC code as one step of a client creation
 * flow, then moves on to signature upload. The account type choices come from a master-data object
 * in the arguments, and the chosen code is stored when a dialog item is picked. Proceed validates
 * the three values and passes them, with every incoming argument, to the next fragment, which is
 * added on top of this one. When shown or resumed, the fragment sets the activity's step bar to
 * step three.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.model.nse.v2.dto.master.Master;
import com.fenvora.finnsys.model.nse.v2.dto.master.MastersDto;
import com.kofigyan.stateprogressbar.StateProgressBar;

public class CreateClientBankDetailsFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    /**
     * Master lists read from the "masterData" argument; stays null if no arguments were given.
     */
    private MastersDto data;
    /**
     * accountType is set only by the dialog, while the other two are read from the text fields
     * each time the user proceeds.
     */
    private String accountType, accountNum, ifscCode;

    public static CreateClientBankDetailsFragment newInstance() {
        return new CreateClientBankDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            view = inflater.inflate(R.layout.fragment_create_client_bank_details, container, false);
        } else {
            view = inflater.inflate(R.layout.custom_fragment_create_client_bank_details, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private void init() {
        // The account type field opens a picker instead of taking typed text, and proceed runs
        // validation and then navigation.
        getView().findViewById(R.id.acc_type).setOnClickListener(view -> showAccountTypeDialog());

        getView().findViewById(R.id.rlProceed).setOnClickListener(view -> createClient());

        Bundle bundle = getArguments();

        if (bundle != null) {
            data = (MastersDto) bundle.getSerializable("masterData");
        }
    }

    private void createClient() {
        if (isValidData()) {
            goToUploadSignature();
        }
    }

    private void showAccountTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);

        builder.setTitle("Select Account Type");

        // With no master data, the dialog shows no items, so no code can be picked.
        if (data != null) {
            for (Master master : data.getBankAccountTypeList()) {
                adapter.add(master.getDisplayName());
            }
        }

        builder.setNegativeButton("Cancel", (di, i) -> di.dismiss());

        builder.setAdapter(adapter, (di, i) -> {
            // The dialog index maps back to the master list, since the adapter was filled in the
            // same order. The code is kept for the request and the display name is shown.
            accountType = data.getBankAccountTypeList().get(i).getCode();
            ((TextView) getView().findViewById(R.id.acc_type)).setText((CharSequence) adapter.getItem(i));
            di.dismiss();
        });

        builder.show();
    }

    private boolean isValidData() {
        accountNum = ((EditText) getView().findViewById(R.id.acc_no)).getText().toString();
        ifscCode = ((EditText) getView().findViewById(R.id.ifsc_code)).getText().toString();

        // Only the first missing value is reported: the type, then the number, then the IFSC code.
        // Text is checked only for emptiness, so a single space passes.
        if (TextUtils.isEmpty(accountType)) {
            Toast.makeText(getActivity(), "Account type is required.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(accountNum)) {
            Toast.makeText(getActivity(), "Account number is required.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(ifscCode)) {
            Toast.makeText(getActivity(), "IFSC code is required.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    /**
     * Repeats the step-bar update on resume so that step three shows again when this fragment
     * returns from the back stack.
     */
    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((CreateClientActivity) getActivity()).showHideState(true);
        super.onResume();
    }

    private void goToUploadSignature() {
        Bundle bundle = new Bundle();
        // The incoming arguments, including masterData and any earlier step's values, are copied
        // forward, so each step adds its fields to one growing bundle.
        bundle.putAll(getArguments());
        bundle.putString("accountType", accountType);
        bundle.putString("accountNum", accountNum);
        bundle.putString("ifscCode", ifscCode);

        CreateClientSignatureUploadFragment fragment = CreateClientSignatureUploadFragment.newInstance();
        fragment.setArguments(bundle);

        // add keeps this fragment under the new one, and the back stack entry lets Back remove the
        // signature step and show this form again.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(CreateClientBankDetailsFragment.class.getName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    public boolean backPressed() {
        return false;
    }
}
