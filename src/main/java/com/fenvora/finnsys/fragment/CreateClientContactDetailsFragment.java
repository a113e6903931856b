/*
 * Collects a client's postal address, state, pin code, mobile and email, plus an overseas address
 * for certain tax statuses, as one step of a client-creation flow. When those values pass
 * validation, it opens a bank-details fragment that carries all earlier arguments plus these
 * values. init wires the state picker and the proceed button, prefills fields from the session and
 * from a "userInfo" JSON argument, and uses "taxStatus" to decide whether the NRI section is shown
 * and required. showStateDialog sets stateCode from the "masterData" state list, and isValidData
 * copies every field into members before checking them. onResume and onFragmentVisible cast the
 * host to CreateClientActivity, so this fragment must run inside that activity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.model.nse.v2.dto.master.Master;
import com.fenvora.finnsys.model.nse.v2.dto.master.MastersDto;
import com.kofigyan.stateprogressbar.StateProgressBar;

import org.json.JSONObject;

public class CreateClientContactDetailsFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    private String address1;
    private String address2 = "";
    private String city;
    /**
     * Set only by picking a row in the state dialog, never by typing; while it stays null,
     * validation stops with "State is required."
     */
    private String stateCode;
    private String pinCode;
    private String email;
    /**
     * Master lists read from the "masterData" argument; showStateDialog needs it to supply the
     * state choices.
     */
    private MastersDto data;
    private String nriAddress1 = "";
    private String nriAddress2 = "";
    private String nriCity = "";
    private String nriState = "";
    private String nriPincode = "";
    private String nriCountry = "";
    private JSONObject jsonObject;
    private String mobile;
    private String gwName;

    /**
     * Set true in init for the listed tax statuses and never reset; it turns on the extra NRI
     * checks and is passed forward to the next step.
     */
    private boolean nriDetailsRequired = false;

    public static CreateClientContactDetailsFragment newInstance() {
        return new CreateClientContactDetailsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the shared layout when either Config flag is set, and the custom layout only when
        // both are false.
        int layoutId = Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI ?
                R.layout.fragment_create_client_contact_details : R.layout.custom_fragment_create_client_contact_details;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");

        // The state field opens a picker instead of accepting typed text, so stateCode always
        // comes from the master list.
        getView().findViewById(R.id.state).setOnClickListener(view -> showStateDialog());
        getView().findViewById(R.id.rlProceed).setOnClickListener(view -> {
            if (isValidData()) {
                Bundle bundle = new Bundle();
                // Copying the incoming arguments first makes the next fragment receive everything
                // gathered in earlier steps, with this step's keys added on top; getArguments()
                // must be non-null here.
                bundle.putAll(getArguments());
                bundle.putString("address1", address1);
                bundle.putString("address2", address2);
                bundle.putString("city", city);
                bundle.putString("state", stateCode);
                // The shown state name travels with its code under a separate key, "state_text",
                // so later steps have both.
                bundle.putString("state_text",((TextView) getView().findViewById(R.id.state)).getText().toString());
                bundle.putString("pin", pinCode);
                bundle.putString("email", email);
                bundle.putString("nriAddress1", nriAddress1);
                bundle.putString("nriAddress2", nriAddress2);
                bundle.putString("nriCity", nriCity);
                bundle.putString("nriPin", nriPincode);
                bundle.putString("nriState", nriState);
                bundle.putString("nriCountry", nriCountry);
                bundle.putString("mobile", mobile);
                bundle.putBoolean("nriDetailsRequired", nriDetailsRequired);

                CreateClientBankDetailsFragment createClientBankDetailsFragment = CreateClientBankDetailsFragment.newInstance();
                createClientBankDetailsFragment.setArguments(bundle);
                // add() together with addToBackStack keeps this fragment under the new one, so a
                // back press returns here with the typed values still in the views.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createClientBankDetailsFragment)
                        .addToBackStack(CreateClientBankDetailsFragment.class.getName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            }
        });

        ((TextView) getView().findViewById(R.id.email)).setText(SessionUtil.getValueForKey(getActivity(), "investorEmail"));
        // A plain string match on the tax status code, and a null status matches none of the
        // listed codes, so for an unlisted or missing code the NRI section is left as the layout
        // defines it and its fields are not checked.
        String taxStatus = getArguments().getString("taxStatus");
        // These tax statuses need the overseas address section
        if ("11".equalsIgnoreCase(taxStatus) || "21".equalsIgnoreCase(taxStatus) || "22".equalsIgnoreCase(taxStatus)
                || "23".equalsIgnoreCase(taxStatus) || "24".equalsIgnoreCase(taxStatus) || "25".equalsIgnoreCase(taxStatus)
                || "26".equalsIgnoreCase(taxStatus) || "27".equalsIgnoreCase(taxStatus) || "28".equalsIgnoreCase(taxStatus)
                || "29".equalsIgnoreCase(taxStatus) || "41".equalsIgnoreCase(taxStatus) || "42".equalsIgnoreCase(taxStatus)
                || "43".equalsIgnoreCase(taxStatus) || "44".equalsIgnoreCase(taxStatus) || "45".equalsIgnoreCase(taxStatus)
                || "46".equalsIgnoreCase(taxStatus) || "61".equalsIgnoreCase(taxStatus) || "62".equalsIgnoreCase(taxStatus)
                || "70".equalsIgnoreCase(taxStatus)) {
            // Code only ever makes this section visible; nothing here hides it again.
            getView().findViewById(R.id.nri_section).setVisibility(View.VISIBLE);
            nriDetailsRequired = true;
        }

        Bundle bundle = getArguments();
        if (null != bundle)
            data = (MastersDto) bundle.getSerializable("masterData");

        // Prefills from a JSON string argument, and only when the key exists and is non-empty.
        if (getArguments() != null && getArguments().containsKey("userInfo") && !TextUtils.isEmpty(getArguments().getString("userInfo"))){
            try {
                jsonObject = new JSONObject(getArguments().getString("userInfo"));
                // add1 and add2 are joined with ", ": add1 "12 Main St" with add2 "Block B" gives
                // "12 Main St, Block B", while an empty add1 with add2 "Block B" gives ", Block
                // B".
                String address = "";
                if (!TextUtils.isEmpty(jsonObject.optString("add1")))
                    address += jsonObject.optString("add1");
                if (!TextUtils.isEmpty(jsonObject.optString("add2")))
                    address += ", " + jsonObject.optString("add2");
                ((EditText) getView().findViewById(R.id.address_1)).setText(address);
                if (!TextUtils.isEmpty(jsonObject.optString("add3")))
                    ((EditText) getView().findViewById(R.id.address_2)).setText(jsonObject.optString("add3"));
                if (!TextUtils.isEmpty(jsonObject.optString("mobile"))) {
                    ((EditText) getView().findViewById(R.id.mobile)).setText(jsonObject.optString("mobile"));
                    // A prefilled mobile number is locked by turning off clicks and focus, so the
                    // user cannot edit it.
                    getView().findViewById(R.id.mobile).setClickable(false);
                    getView().findViewById(R.id.mobile).setFocusable(false);
                    getView().findViewById(R.id.mobile).setFocusableInTouchMode(false);
                }
                // A non-empty email in the JSON replaces the session email set a few lines above.
                if (!TextUtils.isEmpty(jsonObject.optString("email")))
                    ((EditText) getView().findViewById(R.id.email)).setText(jsonObject.optString("email"));
                if (!TextUtils.isEmpty(jsonObject.optString("city")))
                    ((EditText) getView().findViewById(R.id.city)).setText(jsonObject.optString("city"));
                if (!TextUtils.isEmpty(jsonObject.optString("pincode")))
                    ((EditText) getView().findViewById(R.id.pin_code)).setText(jsonObject.optString("pincode"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void showStateDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

        builderSingle.setTitle("Select State");

        if (null != data) {
            // Adapter rows are added in state-list order, so a tapped row index maps straight back
            // to the same Master.
            for (Master master : data.getStateList()) {
                arrayAdapter.add(master.getDisplayName());
            }
        }

        builderSingle.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
            // Assumes data is non-null and that which indexes the same list the adapter was built
            // from.
            stateCode = data.getStateList().get(which).getCode();
            ((TextView) getView().findViewById(R.id.state)).setText(arrayAdapter.getItem(which));
            dialog.dismiss();
        });
        builderSingle.show();
    }

    private boolean isValidData (){
        // Reads every field, including the NRI ones when they are not required, so the bundle
        // carries whatever text is present.
        address1 = ((EditText) getView().findViewById(R.id.address_1)).getText().toString();
        address2 = ((EditText) getView().findViewById(R.id.address_2)).getText().toString();
        city = ((EditText) getView().findViewById(R.id.city)).getText().toString();
        pinCode = ((EditText) getView().findViewById(R.id.pin_code)).getText().toString();
        mobile = ((EditText) getView().findViewById(R.id.mobile)).getText().toString();
        email = ((EditText) getView().findViewById(R.id.email)).getText().toString();
        nriAddress1 = ((EditText) getView().findViewById(R.id.nri_address_1)).getText().toString();
        nriAddress2 = ((EditText) getView().findViewById(R.id.nri_address_2)).getText().toString();
        nriCity = ((EditText) getView().findViewById(R.id.nri_city)).getText().toString();
        nriState = ((EditText) getView().findViewById(R.id.nri_state)).getText().toString();
        nriCountry = ((EditText) getView().findViewById(R.id.nri_country)).getText().toString();
        nriPincode = ((EditText) getView().findViewById(R.id.nri_pin_code)).getText().toString();

        // Checks run in a fixed order, and the first empty field shows a toast and returns false;
        // a blank made only of spaces still passes because only emptiness is tested.
        if (TextUtils.isEmpty(address1)) {
            Toast.makeText(getActivity(), "Address Line 1 is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(city)) {
            Toast.makeText(getActivity(), "City is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(stateCode)) {
            Toast.makeText(getActivity(), "State is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(pinCode)) {
            Toast.makeText(getActivity(), "Pin code is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(getActivity(), "Mobile number is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), "Email is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The five NRI fields are required only for the tax statuses flagged in init; nriAddress2
        // is never checked.
        if (nriDetailsRequired) {
            if (TextUtils.isEmpty(nriAddress1)) {
                Toast.makeText(getActivity(), "NRI Address Line 1 is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(nriCity)) {
                Toast.makeText(getActivity(), "NRI City is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(nriState)) {
                Toast.makeText(getActivity(), "NRI State is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(nriPincode)) {
                Toast.makeText(getActivity(), "NRI Pin Code is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(nriCountry)) {
                Toast.makeText(getActivity(), "NRI Country is required.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Marks step two on the host's progress bar and shows it, the same as onResume.
     */
    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        ((CreateClientActivity) getActivity()).showHideState(true);
        super.onResume();
    }

    @Override
    public boolean backPressed() {
        // Takes no action of its own on a back press and reports false.
        return false;
    }
}
