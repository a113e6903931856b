/*
 * Finishes client creation by registering the investor, read from the fragment's argument bundle,
 * with one of two gateways chosen by the session value under "GWNAME". For "NSE" it chains three
 * calls: a FATCA registration, a client registration and a save to the app's own service. Each
 * call runs only after the one before it reports success. Any other gateway runs one BSE account
 * call followed by a similar save. The progress dialog opened at the start of a chain is not
 * dismissed between successful steps; failure branches and the final save close it. After success
 * the user can start a purchase of one fixed scheme: look up the scheme, then a folio for its AMC,
 * then open SelectInvestorActivity. The host must be a CreateClientActivity, since several methods
 * cast getActivity() to it.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.nse.v2.NseV2RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.nse.v2.dto.registration.ClientRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.dto.registration.ClientRegistrationDto;
import com.fenvora.finnsys.model.nse.v2.dto.registration.FatcaRegistrationDetailsDto;
import com.fenvora.finnsys.model.nse.v2.dto.registration.FatcaRegistrationDto;
import com.fenvora.finnsys.model.nse.v2.request.registration.ClientRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.request.registration.FatcaRegistrationRequest;
import com.fenvora.finnsys.model.nse.v2.response.NseResponse;
import com.fenvora.finnsys.model.request.BseAccountRequest;
import com.fenvora.finnsys.model.response.BaseResponse;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the host's visibility and back-press hooks so the activity can move its step
 * indicator when this page is shown.
 */
public class CreateClientSignatureUploadFragment extends Fragment implements IFragmentBackPressedListener,IFragmentVisibleListener {

    /**
     * rlProceed reruns registration when tapped; rlTransact is made visible only after a
     * successful NSE save in the KYC flow.
     */
    private RelativeLayout rlProceed,rlTransact;
    /**
     * First scheme row returned by getPurseInfo. getAccountList and startTransaction both read it,
     * so it must be set before either runs.
     */
    private JSONObject schemeMasterResult;
    /**
     * Folio taken from the first account-list result and passed on in the product JSON. It keeps
     * its previous value, empty on first use, when no folio comes back.
     */
    private String folio="";
    /**
     * Gateway name read once in init; it decides between the NSE and BSE registration paths.
     */
    private String gwName="";


    /**
     * Takes no arguments itself. Callers must set an argument bundle holding the applicant keys
     * read below before the fragment is added, because the NSE methods call getArguments() without
     * a null check.
     */
    public static CreateClientSignatureUploadFragment newInstance() {
        return new CreateClientSignatureUploadFragment();
    }

    /**
     * Only inflates the layout; all view lookups wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Config flags pick between the common layout and the custom one. Both must provide every
        // id looked up in init.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_create_client_upload_signature, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_create_client_upload_signature, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // init uses getView(), which returns the view only from this callback onward, so init
        // cannot move into onCreateView.
        init();
    }

    /**
     * Wires the buttons and immediately starts registration for the stored gateway.
     */
    private void init() {

        rlProceed = getView().findViewById(R.id.rlProceed);
        rlTransact = getView().findViewById(R.id.rlTransact);

        // Any value other than "NSE", ignoring case, including an absent one, leads to the BSE
        // path.
        gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");

        // Manual retry: repeats the same gateway choice as the automatic attempt below, so each
        // tap sends a fresh registration request.
        rlProceed.setOnClickListener(view -> {

            if (NetworkUtil.isConnectedToInternet(getActivity())) {

                if ("NSE".equalsIgnoreCase(gwName))
                    registerNseFatca();
                else
                    createBseAccount();
            } else {
                // An offline tap only shows this toast; nothing is queued for later.
                Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        });

        // Registration starts as soon as the view exists, without waiting for a tap. When offline,
        // only a toast is shown and the user must retry with rlProceed.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            if ("NSE".equalsIgnoreCase(gwName))
                registerNseFatca();
            else
                createBseAccount();
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }


        // Begins the purchase chain getPurseInfo, then getAccountList, then startTransaction.
        getView().findViewById(R.id.rlInvestInFund).setOnClickListener(view -> getPurseInfo());

        // Leaves the flow for the home screen without starting a purchase.
        getView().findViewById(R.id.rlInvestInOtherScheme).setOnClickListener(view -> Utility.goToHome(getActivity()));
    }

    /**
     * First NSE step: builds a single-entry FATCA request from the arguments. On code 1 it moves
     * on to registerNseClientCode without closing the progress dialog.
     */
    private void registerNseFatca() {

        // First and last name joined by one space; the same string is also used as the log name
        // below.
        String investorName = getArguments().getString("applicantFirstName")+" "+getArguments().getString("applicantLastName");

        FatcaRegistrationDto fatcaRegistrationDto = new FatcaRegistrationDto();
        fatcaRegistrationDto.setPan(getArguments().getString("pan1"));
        fatcaRegistrationDto.setInvestorName(investorName);
        fatcaRegistrationDto.setTaxStatus(getArguments().getString("taxStatus"));
        fatcaRegistrationDto.setPlaceOfBirth(getArguments().getString("placeOfBirth"));
        // The primary PAN is sent both as the PAN and as the first tax id.
        fatcaRegistrationDto.setTaxId1No(getArguments().getString("pan1"));
        fatcaRegistrationDto.setIncomeSlab(getArguments().getString("annualIncome"));
        fatcaRegistrationDto.setOccupationCode(getArguments().getString("occupation"));

        // Maps the occupation code to a one-letter type, with "X" for any code not listed. A
        // missing code also gives "X", because getString falls back to an empty string. For
        // example "05" gives "O" and "10" gives "X". This table differs from the one in
        // createBseAccount, where "04" gives "S" instead of "O".
        String occupationType = "X";
        switch (getArguments().getString("occupation","")){
            case "01":
                occupationType = "B";
                break;
            case "02":
            case "03":
                occupationType = "S";
                break;
            case "04":
            case "05":
            case "06":
            case "07":
            case "08":
                occupationType = "O";
                break;
        }
        // Set after the switch so the fallback "X" is sent when no case matched.
        fatcaRegistrationDto.setOccupationType(occupationType);

        fatcaRegistrationDto.setLogName(investorName);

        FatcaRegistrationRequest request = new FatcaRegistrationRequest();
        // Session credentials are copied onto the request only when stored; a missing key leaves
        // that field unset.
        request.setArn(Config.getArn(getActivity()));
        if (SessionUtil.hasKey(getActivity(), "username")) {
            request.setUsername(SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            request.setPassword(SessionUtil.getValueForKey(getActivity(), "password"));
        }

        // The request carries a list even though exactly one investor is sent.
        FatcaRegistrationDetailsDto data = new FatcaRegistrationDetailsDto();
        List<FatcaRegistrationDto> fatcaRegistrationDtoList = new ArrayList<>();
        fatcaRegistrationDtoList.add(fatcaRegistrationDto);
        data.setFatcaRegistrationDtos(fatcaRegistrationDtoList);

        request.setData(data);

        // Opened here and left open on success, so the next call runs under the same dialog.
        Utility.showProgressDialog(getActivity());
        NseV2RestClient.fatcaRegistration(request, new Callback<NseResponse>() {
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                // Retrofit returns a null body for an unsuccessful HTTP status. In that case the
                // status code is appended to the generic error text.
                if (response.body() != null) {

                    // Code 1 is the only success value. Any other code ends the chain and shows
                    // the server's message.
                    if (response.body().getCode() == 1) {
                        // success
                        registerNseClientCode();
                    } else {
                        Utility.dismissProgressDialog();
                        // This branch uses a literal "Error" title, while the other failure
                        // branches use the dialog_title_error string.
                        DialogUtil.showDialog(getActivity(), "Error", response.body().getMessage());
                    }

                } else {
                    Utility.dismissProgressDialog();
                    String errMsg = getString(R.string.error_generic_with_error_code) +
                            "API response code - " + response.code();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                // Network or conversion failure: the chain stops here and shows the throwable's
                // message.
                Utility.dismissProgressDialog();
                String errMsg = getString(R.string.error_generic_with_error_code) +
                        t.getMessage();
                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
            }
        });
    }

    /**
     * Second NSE step: sends the full client record built from the same argument bundle. It is
     * only called after the FATCA step succeeds. The server message from its success is carried
     * into saveNseIin for the final dialog.
     */
    private void registerNseClientCode() {
        ClientRegistrationDto clientRegistrationDto = new ClientRegistrationDto();

        // Missing keys are passed as null here, unlike createBseAccount, which defaults them to
        // empty strings.
        clientRegistrationDto.setClientCode(getArguments().getString("clientCode"));
        clientRegistrationDto.setPrimaryHolderFirstName(getArguments().getString("applicantFirstName"));
        clientRegistrationDto.setPrimaryHolderLastName(getArguments().getString("applicantLastName"));
        clientRegistrationDto.setTaxStatus(getArguments().getString("taxStatus"));
        clientRegistrationDto.setGender(getArguments().getString("gender"));
        clientRegistrationDto.setPrimaryHolderDobIncorporation(getArguments().getString("dob"));
        clientRegistrationDto.setOccupationCode(getArguments().getString("occupation"));
        clientRegistrationDto.setHoldingNature(getArguments().getString("holdingNature"));
        clientRegistrationDto.setSecondHolderFirstName(getArguments().getString("secondApplicantFirstName"));
        clientRegistrationDto.setSecondHolderLastName(getArguments().getString("secondApplicantLastName"));
        clientRegistrationDto.setThirdHolderFirstName(getArguments().getString("thirdApplicantFirstName"));
        clientRegistrationDto.setThirdHolderLastName(getArguments().getString("thirdApplicantLastName"));
        clientRegistrationDto.setSecondHolderDob(getArguments().getString("secondApplicantDob"));
        clientRegistrationDto.setThirdHolderDob(getArguments().getString("thirdApplicantDob"));
        clientRegistrationDto.setGuardianFirstName(getArguments().getString("guardianFirstName"));
        clientRegistrationDto.setGuardianLastName(getArguments().getString("guardianLastName"));
        clientRegistrationDto.setGuardianDob(getArguments().getString("guardianDob"));
        clientRegistrationDto.setPrimaryHolderPan(getArguments().getString("pan1"));
        clientRegistrationDto.setSecondHolderPan(getArguments().getString("pan2"));
        clientRegistrationDto.setThirdHolderPan(getArguments().getString("pan3"));
        clientRegistrationDto.setGuardianPan(getArguments().getString("guardianPan"));
        clientRegistrationDto.setAccountType1(getArguments().getString("accountType"));
        clientRegistrationDto.setAccountNo1(getArguments().getString("accountNum"));
        clientRegistrationDto.setIfscCode1(getArguments().getString("ifscCode"));
        clientRegistrationDto.setAddress1(getArguments().getString("address1"));
        clientRegistrationDto.setAddress2(getArguments().getString("address2"));
        clientRegistrationDto.setCity(getArguments().getString("city"));
        clientRegistrationDto.setState(getArguments().getString("state"));
        clientRegistrationDto.setPincode(getArguments().getString("pin"));
        clientRegistrationDto.setEmail(getArguments().getString("email"));
        clientRegistrationDto.setForeignAddress1(getArguments().getString("nriAddress1"));
        clientRegistrationDto.setForeignAddress2(getArguments().getString("nriAddress2"));
        clientRegistrationDto.setForeignAddressCity(getArguments().getString("nriCity"));
        clientRegistrationDto.setForeignAddressPincode(getArguments().getString("nriPin"));
        clientRegistrationDto.setForeignAddressState(getArguments().getString("nriState"));
        clientRegistrationDto.setForeignAddressCountry(getArguments().getString("nriCountry"));
        clientRegistrationDto.setMobileNo(getArguments().getString("mobile"));

        // Joint-holder and guardian flags are set only when that person's first name is present,
        // so a single-holder account sends none of them.
        if (!TextUtils.isEmpty(clientRegistrationDto.getSecondHolderFirstName())) {
            clientRegistrationDto.setSecondHolderKycType("K");
            clientRegistrationDto.setSecondHolderEmailDeclaration("SE");
            clientRegistrationDto.setSecondHolderMobileDeclaration("SE");
        }

        if (!TextUtils.isEmpty(clientRegistrationDto.getThirdHolderFirstName())) {
            clientRegistrationDto.setThirdHolderKycType("K");
            clientRegistrationDto.setThirdHolderEmailDeclaration("SE");
            clientRegistrationDto.setThirdHolderMobileDeclaration("SE");
        }

        if (!TextUtils.isEmpty(clientRegistrationDto.getGuardianFirstName())) {
            clientRegistrationDto.setGuardianKycType("K");
        }

        // Joint-holder contacts and guardian relation are sent whether or not those people exist;
        // absent keys give null.
        clientRegistrationDto.setSecondHolderEmail(getArguments().getString("email2"));
        clientRegistrationDto.setSecondHolderMobile(getArguments().getString("mobile2"));
        clientRegistrationDto.setThirdHolderEmail(getArguments().getString("email3"));
        clientRegistrationDto.setThirdHolderMobile(getArguments().getString("mobile3"));
        clientRegistrationDto.setGuardianRelation(getArguments().getString("guardianRelation"));

        // Only "Y", ignoring case, fills the nominee fields. Any other value sends the opt flag
        // alone.
        clientRegistrationDto.setNominationOpt(getArguments().getString("nomineeOpted"));
        if ("Y".equalsIgnoreCase(clientRegistrationDto.getNominationOpt())) {
            // Nomination authentication is fixed at "O" whenever nomination is opted.
            clientRegistrationDto.setNominationAuthentication("O");

            //First nominee details
            clientRegistrationDto.setNominee1Name(getArguments().getString("nomineeName"));
            clientRegistrationDto.setNominee1Relationship(getArguments().getString("nomineeRelation"));
            // The single nominee always takes the full 100 percent and is flagged as not a minor.
            // The nominee's PAN goes in as the identity number, with the identity type fixed at
            // "2".
            clientRegistrationDto.setNominee1Percent("100");
            clientRegistrationDto.setNominee1MinorFlag("N");
            clientRegistrationDto.setNominee1IdentityType("2");
            clientRegistrationDto.setNominee1IdentityNumber(getArguments().getString("nomineePan"));
            // Nominee contact and address fields reuse the primary holder's email, mobile,
            // address, city and pin; no separate nominee inputs are read.
            clientRegistrationDto.setNominee1Email(getArguments().getString("email"));
            clientRegistrationDto.setNominee1Mobile(getArguments().getString("mobile"));
            clientRegistrationDto.setNominee1Address1(getArguments().getString("address1"));
            clientRegistrationDto.setNominee1Address2(getArguments().getString("address2"));
            clientRegistrationDto.setNominee1City(getArguments().getString("city"));
            clientRegistrationDto.setNominee1Pin(getArguments().getString("pin"));
            clientRegistrationDto.setNominee1Country("INDIA");
            clientRegistrationDto.setNomineeSoa("Y");

        }



        // Credential handling matches registerNseFatca.
        ClientRegistrationRequest request = new ClientRegistrationRequest();
        request.setArn(Config.getArn(getActivity()));
        if (SessionUtil.hasKey(getActivity(), "username")) {
            request.setUsername(SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            request.setPassword(SessionUtil.getValueForKey(getActivity(), "password"));
        }

        // As with FATCA, the request wraps a one-element list.
        ClientRegistrationDetailsDto data = new ClientRegistrationDetailsDto();
        List<ClientRegistrationDto> clientRegistrationDtoList = new ArrayList<>();
        clientRegistrationDtoList.add(clientRegistrationDto);
        data.setClientRegistrationDtos(clientRegistrationDtoList);

        request.setData(data);

        // No new progress dialog here; the one opened in registerNseFatca is still showing.
        NseV2RestClient.clientRegistration(request, new Callback<NseResponse>() {
            @Override
            public void onResponse(Call<NseResponse> call, Response<NseResponse> response) {
                if (response.body() != null) {

                    // On code 1, the response message becomes the success text for the final
                    // dialog.
                    if (response.body().getCode() == 1) {
                        // success
                        saveNseIin(response.body().getMessage());
                    } else {
                        Utility.dismissProgressDialog();
                        DialogUtil.showDialog(getActivity(), "Error", response.body().getMessage());
                    }

                } else {
                    Utility.dismissProgressDialog();
                    String errMsg = getString(R.string.error_generic_with_error_code) +
                            "API response code - " + response.code();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                }
            }

            @Override
            public void onFailure(Call<NseResponse> call, Throwable t) {
                Utility.dismissProgressDialog();
                String errMsg = getString(R.string.error_generic_with_error_code) +
                        t.getMessage();
                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
            }
        });
    }

    /**
     * Final NSE step: records the client code with the app's own service under svc "savenseiin".
     * The gateway registration has already succeeded by this point, so a failure here only reports
     * that linking it to the investor failed.
     */
    private void saveNseIin(String successMessage) {
        Map<String, Object> params = new HashMap<>();

        // Session credentials go out as "log" and "pwd", and only when stored.
        if (SessionUtil.hasKey(getActivity(), "username"))
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        if (SessionUtil.hasKey(getActivity(), "password"))
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));

        params.put("svc", "savenseiin");
        // The value sent is the same "clientCode" argument used in the NSE registration, not a
        // value from that call's response.
        params.put("iin", getArguments().getString("clientCode"));
        params.put("tax_status", getArguments().getString("taxStatus"));
        params.put("holding_nature", getArguments().getString("holdingNature"));
        // Each name is first and last joined by one space.
        params.put("primary_name", getArguments().getString("applicantFirstName") + " " + getArguments().getString("applicantLastName"));
        params.put("jh1_name", getArguments().getString("secondApplicantFirstName") + " " + getArguments().getString("secondApplicantLastName"));
        params.put("jh2_name", getArguments().getString("thirdApplicantFirstName") + " " + getArguments().getString("thirdApplicantLastName"));
        params.put("guardian_name", getArguments().getString("guardianFirstName") + " " + getArguments().getString("guardianLastName"));
        params.put("bank_ac_no", getArguments().getString("accountNum"));
        params.put("bank_ifsc", getArguments().getString("ifscCode"));
        params.put("bank_ac_type", getArguments().getString("accountType"));

        // Shown again here; every handler below dismisses it.
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so every outcome below runs with no progress dialog.
                Utility.dismissProgressDialog();

                if (response.body() != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response.body());
                        // This service signals success with code 1.
                        if (jsonResponse.getInt("code") == 1) {

                            // The flag comes from the host activity's intent and defaults to
                            // false. In the KYC flow the user stays on this screen, with
                            // rlTransact shown and the step indicator hidden. Otherwise a dialog
                            // that cannot be cancelled sends them home.
                            if (getActivity().getIntent().getBooleanExtra("isKycFlow", false)) {
                                rlTransact.setVisibility(View.VISIBLE);
                                ((CreateClientActivity) getActivity()).showHideState(false);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false);
                                // The message is the client-registration response text passed in
                                // from registerNseClientCode.
                                builder.setTitle("Success")
                                        .setMessage(successMessage)
                                        .setPositiveButton("Close", (dialog, which) -> Utility.goToHome(getActivity()))
                                        .show();
                            }

                        } else {
                            // Any code other than 1: the gateway already holds the registration,
                            // so the message says only the assignment failed, and OK goes home.
                            DialogUtil.dialogOKWithCallback(getActivity(), "Error",
                                    "Your NSE IIN was created successfully however we failed to assign it to your investor account. Please contact your MFD to assign it manually.", (result, text) -> {
                                        Utility.goToHome(getActivity());
                                    });
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged. The dialog is already
                        // closed and no message is shown.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onResponseError() {
                // Only closes the dialog; nothing else is shown from this fragment.
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                String errMsg = getString(R.string.error_generic_with_error_code) +
                        t.getMessage();
                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
            }
        }));
    }

    /**
     * Breaks an address into lines of at most 40 characters of text, splitting on single spaces
     * and cutting any word longer than 40. Each line keeps its trailing space, so a stored line
     * can be 41 characters including it. Empty or null input gives an empty list.
     */
    private ArrayList<String> getSplittedAddressLine(String fullAddress) {

        ArrayList<String> addressLines = new ArrayList<>();

        if (!TextUtils.isEmpty(fullAddress)) {
            // Split address of many words into lines of at most 40 characters
            String[] addressWords = fullAddress.split(" ");

            StringBuilder addressLine = new StringBuilder();
            // addLine is the current line plus the next word. If it exceeds 40 and the line is
            // empty, the first 40 characters are emitted and the rest retried. Otherwise the
            // current line is emitted and the word starts a new one. Example: a 45-letter word on
            // an empty line emits 40 letters and keeps the last 5 plus a space. A 39-character
            // line followed by "Street" makes 45, so the 39-character line is emitted and "Street
            // " starts the next.
            for (String word : addressWords) {
                String addLine = addressLine.toString() + word;
                // A loop, because a cut remainder may still exceed 40 and need more cuts. A long
                // word after a non-empty line takes one pass to flush that line, then is cut on
                // later passes.
                while (addLine.length() > 40) {
                    if (addressLine.length() == 0) {
                        addressLines.add(addLine.substring(0, 40));
                        addLine = addLine.substring(40);
                    } else {
                        addressLines.add(addressLine.toString());
                        addressLine = new StringBuilder();
                        addLine = word;
                    }
                }
                // The line is rebuilt from addLine, which already holds the earlier text plus this
                // word, and then a separating space is appended.
                addressLine = new StringBuilder();
                addressLine.append(addLine).append(" ");
            }

            // Needed for input made only of spaces, which split returns as no words, leaving the
            // builder empty.
            if (addressLine.length() > 0) {
                addressLines.add(addressLine.toString());
            }
        }

        return addressLines;
    }

    /**
     * BSE path: builds one account request from the arguments, defaulting each missing key to an
     * empty string. On success it hands the server message to saveBseClientCode. When the fragment
     * has no arguments, nothing happens and no message is shown.
     */
    private void createBseAccount() {
        Bundle args = getArguments();

        if (args != null) {

            // Left open on success; saveBseClientCode's handlers dismiss it.
            Utility.showProgressDialog(getActivity());

            // Credentials are set without the hasKey checks used on the NSE path.
            BseAccountRequest request = new BseAccountRequest();
            request.setUserName(SessionUtil.getValueForKey(getActivity(),"username"));
            request.setPassword(SessionUtil.getValueForKey(getActivity(),"password"));
            // The "/finnsys/app/" segment is removed from the base URL before sending. replace
            // removes every occurrence, so a URL ending in that segment is reduced to everything
            // before it.
            request.setBaseUrl(URLConstants.getBaseUrl(getActivity()).replace("/finnsys/app/", ""));

            // The two-argument getString returns "" for a missing or null value, so these fields
            // are never null.
            request.setClientCode(args.getString("clientCode", ""));
            request.setApplicantFirstName(args.getString("applicantFirstName", ""));
            request.setApplicantLastName(args.getString("applicantLastName", ""));
            request.setTaxStatus(args.getString("taxStatus", ""));
            request.setApplicantGender(args.getString("gender", ""));
            request.setApplicantDob(args.getString("dob", ""));
            request.setOccupationCode(args.getString("occupation", ""));
            request.setHoldingNature(args.getString("holdingNature", ""));
            request.setSecondApplicantFirstName(args.getString("secondApplicantFirstName", ""));
            request.setSecondApplicantLastName(args.getString("secondApplicantLastName", ""));
            request.setThirdApplicantFirstName(args.getString("thirdApplicantFirstName", ""));
            request.setThirdApplicantLastName(args.getString("thirdApplicantLastName", ""));
            request.setSecondApplicantDob(args.getString("secondApplicantDob", ""));
            request.setThirdApplicantDob(args.getString("thirdApplicantDob", ""));
            request.setGuardianFirstName(args.getString("guardianFirstName", ""));
            request.setGuardianLastName(args.getString("guardianLastName", ""));
            request.setGuardianDob(args.getString("guardianDob", ""));

            // The primary applicant is always sent as not PAN-exempt. The same flag and KYC type
            // "K" are added for a joint holder or guardian only when that person's first name is
            // present.
            request.setApplicantPanExempt("N");
            if (!TextUtils.isEmpty(request.getSecondApplicantFirstName())) {
                request.setSecondApplicantPanExempt("N");
                request.setSecondApplicantKycType("K");
            }

            if (!TextUtils.isEmpty(request.getThirdApplicantFirstName())) {
                request.setThirdApplicantPanExempt("N");
                request.setThirdApplicantKycType("K");
            }

            if (!TextUtils.isEmpty(request.getGuardianFirstName())) {
                request.setGuardianPanExempt("N");
                request.setGuardianKycType("K");
            }

            request.setApplicantPan(args.getString("pan1", ""));
            request.setSecondApplicantPan(args.getString("pan2", ""));
            request.setThirdApplicantPan(args.getString("pan3", ""));
            request.setGuardianPan(args.getString("guardianPan", ""));
            // Exempt categories are always empty, matching every PAN-exempt flag being "N".
            request.setApplicantPanExemptCategory("");
            request.setSecondApplicantPanExemptCategory("");
            request.setThirdApplicantPanExemptCategory("");
            request.setGuardianPanExemptCategory("");
            // Client type, default-bank flag and dividend pay mode are fixed values, not read from
            // the arguments.
            request.setClientType("P");
            request.setAccountType1(args.getString("accountType", ""));
            request.setAccountNo1(args.getString("accountNum", ""));
            request.setIfscCode1(args.getString("ifscCode", ""));
            request.setDefaultBankFlag1("Y");
            request.setDivPayMode("02");

            // Map addresses
            ArrayList<String> addressLines = getSplittedAddressLine(args.getString("address1"));
            if (addressLines.size() > 0)
                request.setApplicantAddLine1(addressLines.get(0));
            else
                request.setApplicantAddLine1("");

            if (addressLines.size() > 1)
                request.setApplicantAddLine2(addressLines.get(1));
            else
                request.setApplicantAddLine2("");

            if (addressLines.size() > 2)
                request.setApplicantAddLine3(addressLines.get(2));
            else
                request.setApplicantAddLine3("");

            // Both "state" and its "state_text" companion are sent; the NSE path sends only
            // "state".
            request.setApplicantCity(args.getString("city", ""));
            request.setApplicantState(args.getString("state", ""));
            request.setApplicantStateText(args.getString("state_text", ""));
            request.setApplicantPinCode(args.getString("pin", ""));
            request.setApplicantEmail(args.getString("email", ""));
            request.setApplicantCommunicationMode("M");

            request.setNriAddLine1(args.getString("nriAddress1", ""));
            request.setNriAddLine2(args.getString("nriAddress2", ""));
            request.setNriAddLine3("");
            request.setNriCity(args.getString("nriCity", ""));
            request.setNriPinCode(args.getString("nriPin", ""));
            request.setNriState(args.getString("nriState", ""));
            request.setNriCountry(args.getString("nriCountry", ""));
            request.setApplicantMobile(args.getString("mobile", ""));
            // The primary holder's KYC type and mobile and email relations are fixed values.
            request.setApplicantKycType("K");
            request.setApplicantMobileRelation("SE");
            request.setApplicantEmailRelation("SE");

            request.setSecondApplicantEmail(args.getString("email2", ""));
            request.setSecondApplicantMobile(args.getString("mobile2", ""));
            request.setThirdApplicatEmail(args.getString("email3", ""));
            request.setThirdApplicantMobile(args.getString("mobile3", ""));
            request.setGuardianRelation(args.getString("guardianRelation", ""));

            // Nominee fields are filled only for "Y", ignoring case.
            request.setNomineeOpted(args.getString("nomineeOpted", ""));
            if ("Y".equalsIgnoreCase(request.getNomineeOpted())) {
                request.setNomineeName1(args.getString("nomineeName", ""));
                request.setNomineeRelation1(args.getString("nomineeRelation", ""));

                // Percent and minor flag are added only when a nominee name was given, so "Y" with
                // a blank name sends only relation and id.
                if (!TextUtils.isEmpty(request.getNomineeName1())) {
                    request.setNomineePercent1("100");
                    request.setNomineeMinorFlag1("N");
                }
                request.setNomineeId1(args.getString("nomineePan", ""));
            }

            request.setPlaceOfBirth(args.getString("placeOfBirth", ""));
            request.setCountryOfBirth(args.getString("countryOfBirth", ""));

            // Source of wealth is fixed at "01" rather than read from the arguments.
            request.setSourceOfWealth("01");

            request.setIncomeSlab(args.getString("annualIncome", ""));

            // BSE occupation table: "01" and "43" give "B"; "02", "03", "04", "09", "41", "42" and
            // "44" give "S"; "05" to "08" and "99" give "O". Anything else, including an empty
            // code, gives "X". For example, "41" gives "S" here, while the NSE table has no "41"
            // and would give "X".
            String occupationType = "X";
            switch (args.getString("occupation","")){
                case "01":
                case "43":
                    occupationType = "B";
                    break;
                case "02":
                case "03":
                case "04":
                case "09":
                case "41":
                case "42":
                case "44":
                    occupationType = "S";
                    break;
                case "05":
                case "06":
                case "07":
                case "08":
                case "99":
                    occupationType = "O";
                    break;
            }
            request.setOccupationType(occupationType);

            RestClient.createBseAccount(request, new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Same null-body handling as the NSE calls, but success is read from
                    // isSuccess() rather than a numeric code.
                    if (response.body() != null) {

                        if (response.body().isSuccess()) {
                            // success
                            saveBseClientCode(response.body().getMessage());
                        } else {
                            Utility.dismissProgressDialog();
                            DialogUtil.showDialog(getActivity(), "Error", response.body().getMessage());
                        }

                    } else {
                        Utility.dismissProgressDialog();
                        String errMsg = getString(R.string.error_generic_with_error_code) +
                                "API response code - " + response.code();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    String errMsg = getString(R.string.error_generic_with_error_code) +
                            t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                }
            });
        }
    }

    /**
     * Final BSE step: records the new client code under svc "savebsecode" with the same name and
     * bank fields as saveNseIin. Unlike the NSE save, it has no KYC-flow branch and always ends
     * with a dialog whose OK goes home.
     */
    private void saveBseClientCode(String successMessage) {
        Map<String, Object> params = new HashMap<>();

        if (SessionUtil.hasKey(getActivity(), "username"))
            params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        if (SessionUtil.hasKey(getActivity(), "password"))
            params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));

        params.put("svc", "savebsecode");
        // The client code is sent under "bsecode" rather than "iin".
        params.put("bsecode", getArguments().getString("clientCode"));
        params.put("tax_status", getArguments().getString("taxStatus"));
        params.put("holding_nature", getArguments().getString("holdingNature"));

        params.put("primary_name", getArguments().getString("applicantFirstName") + " "
                                    + getArguments().getString("applicantLastName"));
        params.put("jh1_name", getArguments().getString("secondApplicantFirstName") + " "
                                    + getArguments().getString("secondApplicantLastName"));
        params.put("jh2_name", getArguments().getString("thirdApplicantFirstName") + " "
                                    + getArguments().getString("thirdApplicantLastName"));
        params.put("guardian_name", getArguments().getString("guardianFirstName") + " "
                                    + getArguments().getString("guardianLastName"));

        params.put("bank_ac_no", getArguments().getString("accountNum"));
        params.put("bank_ifsc", getArguments().getString("ifscCode"));
        params.put("bank_ac_type", getArguments().getString("accountType"));

        // Shown again over the dialog opened in createBseAccount; each handler below dismisses it.
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();

                if (response.body() != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response.body());
                        // Code 1 means the code was assigned. Any other code still leads home,
                        // after saying the assignment failed.
                        if (jsonResponse.getInt("code") == 1) {
                            // successMessage is the BSE account response text passed in from
                            // createBseAccount.
                            DialogUtil.dialogOKWithCallback(getActivity(), "Success", successMessage, (result, text) -> {
                                Utility.goToHome(getActivity());
                            });
                        } else {
                            DialogUtil.dialogOKWithCallback(getActivity(), "Error",
                                    "Your BSE code was created successfully however we failed to assign it to your investor account. Please contact your MFD to assign it manually.", (result, text) -> {
                                        Utility.goToHome(getActivity());
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                String errMsg = getString(R.string.error_generic_with_error_code) +
                        t.getMessage();
                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
            }
        }));
    }

    /**
     * Called by the host when this page becomes visible; sets the indicator to step four and shows
     * it. The cast requires the host to be a CreateClientActivity.
     */
    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    /**
     * Repeats the step-four update so the indicator is also restored whenever the activity
     * resumes.
     */
    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.FOUR);
        ((CreateClientActivity) getActivity()).showHideState(true);
        super.onResume();
    }

    /**
     * Always returns false; this page adds no back-press handling of its own.
     */
    @Override
    public boolean backPressed() {
        return false;
    }

    /**
     * Purchase step one: looks up the fixed scheme id "15587" for the current gateway through
     * master.scheme.php. Here code 0 means success, unlike the code 1 used by the account
     * services. The first result is stored in schemeMasterResult, and then getAccountList runs.
     */
    private void getPurseInfo() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();
            // The scheme id is fixed, so this button always starts a purchase of the same scheme.
            params.put("sid", "15587");
            params.put("gwname", SessionUtil.getValueForKey(getActivity(),"GWNAME"));

            Utility.showProgressDialog(getActivity());

            RestClient.callFinnsysParent("master.scheme.php", params, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // If the fragment has been detached, the response is dropped without touching
                    // the UI.
                    if (getActivity() != null) {
                        if (response.body() != null) {

                            try {
                                JSONObject jsonResponse = new JSONObject(response.body());
                                if (jsonResponse.getInt("code") == 0) {
                                    JSONArray jsonSchemeArray = jsonResponse.getJSONArray("result");

                                    // An empty result array stops the chain with an error dialog
                                    // naming the scheme id and gateway.
                                    if (jsonSchemeArray.length() > 0) {
                                        // Only the first row is used, even if several come back.
                                        schemeMasterResult = jsonSchemeArray.getJSONObject(0);

                                        getAccountList();
                                    }else {
                                        Utility.dismissProgressDialog();
                                        String errMsg = "Scheme with ID 15587" +
                                                "not found for " + SessionUtil.getValueForKey(getActivity(),"GWNAME");
                                        errMsg = getString(R.string.error_generic_with_error_code) +
                                                errMsg;
                                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                                    }
                                } else {
                                    Utility.dismissProgressDialog();
                                    // Any other code is shown as a number appended to the generic
                                    // error text.
                                    String errMsg = getString(R.string.error_generic_with_error_code) +
                                            jsonResponse.getInt("code");
                                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing "code" or "result" key, stops the
                                // chain and shows the parser's message.
                                Utility.dismissProgressDialog();
                                String errMsg = getString(R.string.error_generic_with_error_code) +
                                        e.getMessage();
                                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                            }
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    String errMsg = getString(R.string.error_generic_with_error_code) +
                            t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                }
            }));
        } else {
            // Offline: no request is sent and the toast tells the user.
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Purchase step two: asks for folios held with the scheme's AMC, using AMC_ID from
     * schemeMasterResult, which getPurseInfo must already have set. The progress dialog from
     * getPurseInfo stays open through a success.
     */
    private void getAccountList() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();

            if (SessionUtil.hasKey(getActivity(), "username"))
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            if (SessionUtil.hasKey(getActivity(), "password"))
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));

            params.put("svc", "mypursefoliomaster");
            // optString falls back to an empty id when AMC_ID is absent.
            params.put("amcid", schemeMasterResult.optString("AMC_ID", ""));
            params.put("tojson", "1");

            // When the session flag "individualPortfolioView" parses as true, the query is
            // narrowed to the current investor. Long.parseLong then throws NumberFormatException
            // if "currentInvestorId" is missing or not numeric.
            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(),"individualPortfolioView")))
                params.put("invid", Long.parseLong(SessionUtil.getValueForKey(getActivity(),"currentInvestorId")));

            // No new progress dialog here; getPurseInfo's is still open.
            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            // Both 0 and 1 count as success, so a missing or empty list still
                            // proceeds, with folio unchanged.
                            if (jsonResponse.getInt("code") == 1 || jsonResponse.getInt("code") == 0) {

                                if (jsonResponse.has("results")) {

                                    JSONArray jsonFoliosArray = jsonResponse.getJSONArray("results");

                                    if (jsonFoliosArray != null && jsonFoliosArray.length() > 0) {
                                        // Only the first folio is used; optString gives an empty
                                        // string when that entry has no "folio" key.
                                        folio = jsonFoliosArray.getJSONObject(0).optString("folio");
                                    }
                                }

                                // Runs for every accepted code, whether or not a folio was found.
                                startTransaction();

                            } else {
                                Utility.dismissProgressDialog();
                                String errMsg = getString(R.string.error_generic_with_error_code) +
                                        jsonResponse.getInt("code");
                                DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                            }
                        } catch (JSONException e) {
                            Utility.dismissProgressDialog();
                            String errMsg = getString(R.string.error_generic_with_error_code) +
                                    e.getMessage();
                            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    String errMsg = getString(R.string.error_generic_with_error_code) +
                            t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
                }
            }));

        } else {
            Utility.dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Purchase step three: wraps the chosen scheme in a one-item JSON array, opens
     * SelectInvestorActivity with it, and finishes the host activity.
     */
    private void startTransaction() {

        try {

            JSONArray selectedProducts = new JSONArray();
            JSONObject selectedProduct = new JSONObject();
            // get() and getString() throw JSONException for a missing key; the catch below turns
            // that into an error dialog and no navigation.
            selectedProduct.put("amc_code", schemeMasterResult.get("AMC_CODE"));
            selectedProduct.put("amc_name", schemeMasterResult.get("AMC_NAME"));

            // The product-code column depends on the gateway, read again from the session rather
            // than from gwName.
            if ("NSE".equalsIgnoreCase(SessionUtil.getValueForKey(getActivity(), "GWNAME")))
                selectedProduct.put("prod_code", schemeMasterResult.getString("NSE_SCHEME_CODE"));
            else
                selectedProduct.put("prod_code", schemeMasterResult.getString("BSE_SCHEME_CODE"));

            selectedProduct.put("prod_name", schemeMasterResult.get("SCHEME_NAME"));
            selectedProduct.put("reinv_flag", schemeMasterResult.get("REINVEST_TAG"));
            // Empty when getAccountList found no folio.
            selectedProduct.put("folio", folio);
            // Amount, sub-type "N" and id "-1" are fixed values; the same "N" is also passed as
            // the intent's subTxnType.
            selectedProduct.put("txn_amount", "100");
            selectedProduct.put("sub_txn_type", "N");
            selectedProduct.put("id", "-1");

            selectedProducts.put(selectedProduct);

            Intent selectInvestorIntent = new Intent(getActivity(), SelectInvestorActivity.class);

            // The products travel as a JSON string under "selectedProducts", which
            // SelectInvestorActivity reads.
            selectInvestorIntent.putExtra("selectedProducts", selectedProducts.toString());
            selectInvestorIntent.putExtra("subTxnType", "N");
            startActivity(selectInvestorIntent);
            // Finishing after startActivity keeps this create-client screen out of the back stack.
            getActivity().finish();
        } catch (JSONException e) {
            // Shows the parser's message; no activity is started on this path.
            String errMsg = getString(R.string.error_generic_with_error_code) +
                    e.getMessage();
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), errMsg);
        }
    }


}
