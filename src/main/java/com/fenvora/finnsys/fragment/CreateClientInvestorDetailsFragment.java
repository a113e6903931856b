/*
 * Collects the first step of a new client account (tax status, holding nature, the main applicant,
 * optional second and third applicants, guardian and nominee) and passes it to
 * CreateClientContactDetailsFragment in a Bundle. On view creation, init wires the pickers and
 * buttons, prefills values from the session and starts three requests: investor details to prefill
 * fields, a client code keyed by the gateway name, and the masters lists that feed every list
 * picker except annual income. Choosing a tax status and then a holding nature sets the minor,
 * corporate, jointHolders and nomineeRequired flags and shows or hides sections. isValidData later
 * reads those flags to decide which fields are required. After a valid proceed, any second or
 * third applicant PAN is checked for KYC, and panResponseCount tracks when both slots are settled
 * so panCardsValidated can either move on or warn.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.CreateClientActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.api.nse.v2.NseV2RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DateUtils;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.KycStatusEnum;
import com.fenvora.finnsys.model.nse.v2.dto.master.Master;
import com.fenvora.finnsys.model.nse.v2.dto.master.MastersDto;
import com.fenvora.finnsys.model.nse.v2.request.NseRequest;
import com.fenvora.finnsys.model.nse.v2.response.MastersResponse;
import com.fenvora.finnsys.model.response.CheckKycResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosted by CreateClientActivity: onResume and onFragmentVisible cast the activity to it, so any
 * other host throws ClassCastException. Form state lives in the String and boolean fields below.
 * The picker callbacks and isValidData fill them, and moveToContactDetails copies them out.
 */
public class CreateClientInvestorDetailsFragment extends Fragment implements IFragmentBackPressedListener, IFragmentVisibleListener {

    /**
     * Set only by a successful generateClientCode response, from "nseiin" or "bsecode". It stays
     * null otherwise and is passed on as null.
     */
    private String clientCode;
    /**
     * Session value "GWNAME". The value "NSE" selects the NSE client code service, and "BSE" or
     * "NSE" selects the city of birth pattern in isValidData.
     */
    private String gwName;
    private String applicantFirstName;
    private String applicantLastName;
    private String secondApplicantFirstName = "";
    private String secondApplicantLastName = "";
    private String thirdApplicantFirstName = "";
    private String thirdApplicantLastName = "";
    /**
     * Unlike dob2, dob3 and guardianDob, which their pickers write directly, dob is only read back
     * from the dob field in isValidData, so prefilled text and picked text both count.
     */
    private String dob;
    private String dob2 = "";
    private String dob3 = "";
    private String guardianFirstName = "";
    private String guardianLastName = "";
    private String guardianDob = "";
    private String pan1 = "";
    private String pan2 = "";
    private String pan3 = "";
    private String guardianPan = "";
    private String email2 = "";
    private String mobile2 = "";
    private String email3 = "";
    private String mobile3 = "";
    private String guardianRelation = "";
    /**
     * Null until the nominee radio group first changes, then "Y" or "N". isValidData rejects null
     * while nomineeRequired is true.
     */
    private String nomineeOpted;
    private String nomineeName = "";
    private String nomineePan = "";
    private String nomineeRelation = "";

    /**
     * Master code of the chosen tax status, not its display text. updateScreenForTaxStatus
     * compares it against fixed code lists.
     */
    private String taxStatus;
    /**
     * Master code such as "SI". updateScreenForTaxStatus sets it to "SI" or clears it, and the
     * holding nature picker sets it. "JO" or "AS" make applicant 2 mandatory.
     */
    private String holdingNature;
    /**
     * These flags come from the tax status, and nomineeRequired also from the holding nature. They
     * decide which sections are visible and which checks isValidData runs. The defaults apply
     * until a tax status is chosen.
     */
    private boolean nomineeRequired = true;
    private boolean minor = false;
    private boolean corporate = false;
    private boolean jointHolders = false;
    /**
     * KYC outcome for each extra applicant, reset to false on each proceed. A slot with nothing to
     * check is set true at once, while a failed or unsuccessful check leaves it false.
     */
    private boolean isSecondApplicantPanValid = false;
    private boolean isThirdApplicantPanValid = false;
    /**
     * Counts the settled applicant slots for one proceed, out of two: one for applicant 2 and one
     * for applicant 3, whether skipped, answered or failed. panCardsValidated acts only when it
     * reaches two.
     */
    private int panResponseCount = 0;

    /**
     * One-letter code "M", "F" or "O", cached by getGender from the checked radio button.
     */
    private String gender;

    private String occupation;
    private String placeOfBirth;
    /**
     * Income code from "31" to "36" rather than its label. The code-to-label mapping appears in
     * both getInvestorDetails and showAnnualIncomeDialog.
     */
    private String annualIncome;

    /**
     * Rebuilt each time the income dialog opens. The click handler indexes it by the position the
     * adapter reports.
     */
    private List<String> annualIncomeList;

    private LinearLayout llApplicant2;
    private LinearLayout llApplicant3;
    private LinearLayout llGuardianDetails;
    private EditText etApplicantFirstName;
    private EditText etApplicantLastName;
    private TextView tvNomineeLabel;
    private TextInputLayout inputPan;
    private TextInputLayout inputPlaceOfBirth;
    private TextInputLayout inputAnnualIncome;
    private EditText holding_nature;

    /**
     * First result object from the investor details service, passed on as JSON text under
     * "userInfo". Empty text is sent if it never loaded.
     */
    private JSONObject jsonObject;

    /**
     * Masters lists returned by fetchMasters. Until they arrive this is null, so each master
     * picker opens empty.
     */
    private MastersDto data;

    public static CreateClientInvestorDetailsFragment newInstance() {
        return new CreateClientInvestorDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must declare every id that init and the other methods look up, because the
        // lookups are used without null checks.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            return inflater.inflate(R.layout.fragment_create_client_investor_details, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_create_client_investor_details, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init runs here rather than in onCreateView because it reads views through getView(),
        // which is set only after onCreateView returns.
        init();
    }

    private void init() {
        inputPan = getView().findViewById(R.id.inputPAN);
        holding_nature = getView().findViewById(R.id.holding_nature);
        etApplicantFirstName = getView().findViewById(R.id.etApplicantFirstName);
        etApplicantLastName = getView().findViewById(R.id.etApplicantLastName);

        llApplicant2 = getView().findViewById(R.id.llApplicant2);
        llApplicant3 = getView().findViewById(R.id.llApplicant3);
        llGuardianDetails = getView().findViewById(R.id.llGuardianDetails);
        tvNomineeLabel = getView().findViewById(R.id.tvNomineeLabel);
        inputPlaceOfBirth = getView().findViewById(R.id.inputPlaceOfBirth);
        inputAnnualIncome = getView().findViewById(R.id.inputAnnualIncome);

        gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");

        // A PAN stored in the session is shown and locked: click and focus are turned off so the
        // field cannot be edited.
        if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "pan"))) {
            inputPan.getEditText().setText(SessionUtil.getValueForKey(getActivity(), "pan"));
            inputPan.getEditText().setClickable(false);
            inputPan.getEditText().setFocusableInTouchMode(false);
            inputPan.getEditText().setFocusable(false);
        }

        getView().findViewById(R.id.tax_status).setOnClickListener(v -> showTaxStatusDialog());
        holding_nature.setOnClickListener(v -> showHoldingNatureDialog());

        // Each date field has its own calendar holding the last picked date, so reopening a picker
        // starts from the previous choice instead of today.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        final Calendar myCalendar3 = Calendar.getInstance();

        // Seeds the main picker from the stored investor date of birth in dd-MMM-yyyy form, for
        // example 05-Mar-1990. A parse failure leaves the calendar at today.
        if (SessionUtil.hasKey(getActivity(), "investorDob")) {
            DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            try {
                myCalendar.setTime(df.parse(SessionUtil.getValueForKey(getActivity(), "investorDob")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Picker months are zero-based, so picking 5 March 1990 gives monthOfYear 2 and the field
        // reads 05/03/1990. Only the text is written here; dob is taken from it later in
        // isValidData.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            myCalendar.set(year, monthOfYear, dayOfMonth);

            Date d = c.getTime();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.dob)).setText(df.format(d));
        };

        // The picker opens on the date held in myCalendar, which is the stored birth date, the
        // last pick, or today.
        getView().findViewById(R.id.dob).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DATE)).show());

        // Same as the main picker, but it also stores the text in dob2, which
        // secondApplicantDetailsValid requires.
        final DatePickerDialog.OnDateSetListener date2 = (view, year, monthOfYear, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            myCalendar2.set(year, monthOfYear, dayOfMonth);

            Date d = c.getTime();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.dob2)).setText(df.format(d));
            dob2 = df.format(d);
        };

        getView().findViewById(R.id.dob2).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), date2,
                        myCalendar2.get(Calendar.YEAR),
                        myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DATE)).show());

        // Third applicant picker. dob3 is required only once a third applicant first name has been
        // typed.
        final DatePickerDialog.OnDateSetListener date3 = (view, year, monthOfYear, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            myCalendar3.set(year, monthOfYear, dayOfMonth);

            Date d = c.getTime();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.dob3)).setText(df.format(d));
            dob3 = df.format(d);
        };

        getView().findViewById(R.id.dob3).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), date3,
                        myCalendar3.get(Calendar.YEAR),
                        myCalendar3.get(Calendar.MONTH),
                        myCalendar3.get(Calendar.DATE)).show());

        final Calendar guardianCalendar = Calendar.getInstance();
        // Guardian picker. guardianDob is checked only when the tax status marks the investor as a
        // minor.
        final DatePickerDialog.OnDateSetListener guardianDate = (view, year, monthOfYear, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            guardianCalendar.set(year, monthOfYear, dayOfMonth);

            Date d = c.getTime();
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) getView().findViewById(R.id.etGuardianDob)).setText(df.format(d));
            guardianDob = df.format(d);
        };

        getView().findViewById(R.id.etGuardianDob).setOnClickListener(v ->
                new DatePickerDialog(getActivity(), guardianDate,
                        guardianCalendar.get(Calendar.YEAR),
                        guardianCalendar.get(Calendar.MONTH),
                        guardianCalendar.get(Calendar.DATE)).show());

        getView().findViewById(R.id.occupation).setOnClickListener(v -> showOccupationDialog());
        getView().findViewById(R.id.guardian_relation).setOnClickListener(v -> showGuardianRelationDialog());
        getView().findViewById(R.id.relation).setOnClickListener(v -> showNomineeRelationDialog());
        inputAnnualIncome.getEditText().setOnClickListener(v -> showAnnualIncomeDialog());

        RadioGroup rgNomineeOpted = getView().findViewById(R.id.rgNomineeOpted);

        // Any checked id other than rbYes counts as "N". Only "Y" shows the extra nominee fields,
        // which isValidData then demands.
        rgNomineeOpted.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rbYes) {
                nomineeOpted = "Y";
                getView().findViewById(R.id.llNomineeAdditionalDetails).setVisibility(View.VISIBLE);
            } else {
                nomineeOpted = "N";
                getView().findViewById(R.id.llNomineeAdditionalDetails).setVisibility(View.GONE);
            }
        });

        // Proceed: validate the form, then settle both extra applicant slots before
        // panCardsValidated decides what to show.
        getView().findViewById(R.id.rlProceed).setOnClickListener(view -> {
            if (isValidData()) {
                // Reset on every click so results left from an earlier proceed cannot push the
                // count to two.
                panResponseCount = 0;
                isSecondApplicantPanValid = false;
                isThirdApplicantPanValid = false;

                // A hidden applicant block or an empty PAN settles the slot at once as valid. Only
                // a visible block with a PAN starts a KYC request.
                if (llApplicant2.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(pan2)) {
                        // On a format failure a toast shows and nothing is counted, so the user
                        // stays on this screen with no request pending.
                        if (!arePanCardsValid()) {
                            return;
                        }

                        // The progress dialog stays up until panCardsValidated sees both slots
                        // settled and dismisses it.
                        Utility.showProgressDialog(getActivity());
                        checkKYCStatus(2, pan2);
                    } else {
                        isSecondApplicantPanValid = true;
                        panResponseCount++;
                    }
                } else {
                    isSecondApplicantPanValid = true;
                    panResponseCount++;
                }

                if (llApplicant3.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(pan3)) {
                        if (!arePanCardsValid()) {
                            return;
                        }

                        Utility.showProgressDialog(getActivity());
                        checkKYCStatus(3, pan3);
                    } else {
                        isThirdApplicantPanValid = true;
                        panResponseCount++;
                    }
                } else {
                    isThirdApplicantPanValid = true;
                    panResponseCount++;
                }

                // Covers the case where neither slot needed a request: the count is already two
                // here and the flow moves on. With requests pending the count is below two, and
                // the callbacks finish the job.
                panCardsValidated();
            }
        });

        // The investor details request is asynchronous, so the session name below is shown first
        // and is replaced by the server name if the response carries one.
        getInvestorDetails();
        // The first word becomes the first name, and the rest, rejoined with single spaces and
        // trimmed, becomes the last name: "AAA BBB CCC" gives "AAA" and "BBB CCC". An empty name
        // yields one empty word, so both fields become empty.
        String[] name = SessionUtil.getValueForKey(getActivity(), "investorName").split(" ");
        if (name.length > 0) {
            etApplicantFirstName.setText(name[0]);
            String lastName = "";
            for (int i = 1; i < name.length; i++) {
                lastName = lastName + " " + name[i];
            }
            etApplicantLastName.setText(lastName.trim());
        }

        // Both requests run alongside getInvestorDetails, and their callbacks can finish in any
        // order.
        generateClientCode(gwName);
        fetchMasters(gwName);
    }

    /**
     * Checks both extra PANs whichever slot is being processed, so the first malformed one stops
     * the proceed. An empty PAN is skipped here.
     */
    private boolean arePanCardsValid() {
        if (!TextUtils.isEmpty(pan2) && !Utility.isValidPanNumber(pan2)) {
            Toast.makeText(getActivity(), "2nd Applicant Pan is invalid", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!TextUtils.isEmpty(pan3) && !Utility.isValidPanNumber(pan3)) {
            Toast.makeText(getActivity(), "3rd Applicant Pan is invalid", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Asks the server for the KYC status of one extra applicant's PAN. Each path, whether
     * answered, failed or offline, adds exactly one to panResponseCount and then calls
     * panCardsValidated.
     */
    private void checkKYCStatus(final int applicantNo, String panNumber) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            RestClient.checkKYCStatus(Config.getArn(getActivity()), SessionUtil.getValueForKey(getActivity(), "investorId"), panNumber, new Callback<CheckKycResponse>() {
                @Override
                public void onResponse(Call<CheckKycResponse> call, Response<CheckKycResponse> response) {
                    panResponseCount++;
                    CheckKycResponse checkKycResponse = response.body();
                    // A null body or an unsuccessful response leaves the slot at the false set on
                    // proceed, so it is treated as not KYC compliant.
                    if (checkKycResponse != null && checkKycResponse.isSuccess()) {
                        String kycStatus = checkKycResponse.getData().getKycStatus();
                        // UNKNOWN, FAILED and REJECTED, compared case-insensitively with the enum
                        // names, mark the applicant invalid. Any other status marks it valid.
                        if (kycStatus.equalsIgnoreCase(KycStatusEnum.UNKNOWN.name()) || kycStatus.equalsIgnoreCase(KycStatusEnum.FAILED.name()) || kycStatus.equalsIgnoreCase(KycStatusEnum.REJECTED.name())) {
                            if (applicantNo == 2) {
                                isSecondApplicantPanValid = false;
                            } else if (applicantNo == 3) {
                                isThirdApplicantPanValid = false;
                            }
                        } else {
                            if (applicantNo == 2) {
                                isSecondApplicantPanValid = true;
                            } else if (applicantNo == 3) {
                                isThirdApplicantPanValid = true;
                            }
                        }
                    }

                    panCardsValidated();
                }

                @Override
                public void onFailure(Call<CheckKycResponse> call, Throwable t) {
                    // The error dialog is shown, but the slot still counts as settled and stays
                    // invalid, so the user can still continue from the warning.
                    String message = getString(R.string.error_generic_with_error_code) + t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), message);
                    panResponseCount++;

                    panCardsValidated();
                }
            });
        } else {
            // Offline counts as settled immediately and synchronously, before the click handler
            // reaches its own panCardsValidated call.
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
            panResponseCount++;

            panCardsValidated();
        }
    }

    private void panCardsValidated() {
        // Two settled slots complete the proceed. For example, with applicant 2 checked and
        // applicant 3 hidden, the hidden slot gives one and the KYC response gives the second.
        if (panResponseCount == 2) {
            // Reset so each proceed is acted on once: an offline check already reaches two before
            // the click handler calls this again.
            panResponseCount = 0;
            Utility.dismissProgressDialog();
            // Any slot that is not valid leads to a warning that still lets the user continue.
            // Only two valid slots go straight on.
            if (!isSecondApplicantPanValid || !isThirdApplicantPanValid) {
                showPanInvalidDialog();
            } else {
                moveToContactDetails();
            }
        }
    }

    /**
     * Builds a message naming which extra applicants failed KYC. Continue goes on to the contact
     * details step anyway, and Cancel keeps the user on this form.
     */
    private void showPanInvalidDialog() {
        String msg = "";
        // Both flags false is tested first, so the single-applicant messages below apply only when
        // exactly one slot failed.
        if (!isSecondApplicantPanValid && !isThirdApplicantPanValid) {
            msg = "2nd and 3rd applicants are not KYC complaint. KYC & FATCA of additional applicant are mandatory for account to be approved";
        } else if (!isThirdApplicantPanValid) {
            msg = "3rd applicant is not KYC complaint. KYC & FATCA of additional applicant are mandatory for account to be approved";
        } else if (!isSecondApplicantPanValid) {
            msg = "2nd applicant is not KYC complaint. KYC & FATCA of additional applicant are mandatory for account to be approved";
        }

        new AlertDialog.Builder(getActivity())
            .setMessage(msg)
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    moveToContactDetails();
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
    }

    /**
     * Copies every collected value into the next step's arguments under fixed keys. The values
     * come from fields set by isValidData and the pickers, so this runs only after a successful
     * validation.
     */
    private void moveToContactDetails() {
        Bundle args = new Bundle();
        args.putString("clientCode", clientCode);
        args.putString("applicantFirstName", applicantFirstName);
        args.putString("applicantLastName", applicantLastName);
        args.putString("taxStatus", taxStatus);
        args.putString("gender", gender);
        args.putString("dob", dob);
        args.putString("occupation", occupation);
        args.putString("holdingNature", holdingNature);
        args.putString("secondApplicantFirstName", secondApplicantFirstName);
        args.putString("secondApplicantLastName", secondApplicantLastName);
        args.putString("thirdApplicantFirstName", thirdApplicantFirstName);
        args.putString("thirdApplicantLastName", thirdApplicantLastName);
        args.putString("secondApplicantDob", dob2);
        args.putString("thirdApplicantDob", dob3);
        args.putString("guardianFirstName", guardianFirstName);
        args.putString("guardianLastName", guardianLastName);
        args.putString("guardianDob", guardianDob);
        args.putString("pan1", pan1);
        args.putString("pan2", pan2);
        args.putString("pan3", pan3);
        args.putString("guardianPan", guardianPan);
        args.putString("email2", email2);
        args.putString("mobile2", mobile2);
        args.putString("email3", email3);
        args.putString("mobile3", mobile3);
        args.putString("guardianRelation", guardianRelation);
        args.putString("nomineeOpted", nomineeOpted);
        args.putString("nomineeName", nomineeName);
        args.putString("nomineeRelation", nomineeRelation);
        args.putString("nomineePan", nomineePan);
        args.putBoolean("nomineeRequired", nomineeRequired);
        args.putBoolean("minor", minor);
        args.putString("placeOfBirth", placeOfBirth);
        args.putString("annualIncome", annualIncome);
        // Empty text rather than null when investor details never loaded.
        args.putString("userInfo", jsonObject != null ? jsonObject.toString() : "");
        // Display labels are read from the screen because the fields hold only the codes.
        args.putString("occupationDesc", ((TextView) getView().findViewById(R.id.occupation)).getText().toString());
        args.putString("taxStatusDesc", ((TextView) getView().findViewById(R.id.tax_status)).getText().toString());
        // Passes the masters lists as a Serializable value; it is null if fetchMasters has not
        // succeeded.
        args.putSerializable("masterData", data);

        Fragment fragment = CreateClientContactDetailsFragment.newInstance();
        fragment.setArguments(args);

        // Using add with addToBackStack keeps this fragment and its view under the new one, so
        // popping the back stack shows the filled form again.
        getActivity().getSupportFragmentManager()
                .beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(CreateClientContactDetailsFragment.class.getName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /**
     * Fetches the stored investor profile from the generic service and prefills the name, date of
     * birth, city of birth, income and gender. Only the first result is used, and only while the
     * view still exists.
     */
    private void getInvestorDetails() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> params = new HashMap<>();

            // Credentials are sent as "log" and "pwd" only when present in the session.
            if (SessionUtil.hasKey(getActivity(), "username")) {
                params.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }

            if (SessionUtil.hasKey(getActivity(), "password")) {
                params.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }

            params.put("svc", "getinvestordetails");

            params.put("tojson", 1);

            // In the individual portfolio view the current investor id is added as "invid", so
            // that value must parse as a long.
            if (Boolean.parseBoolean(SessionUtil.getValueForKey(getActivity(), "individualPortfolioView"))) {
                params.put("invid", Long.parseLong(SessionUtil.getValueForKey(getActivity(), "currentInvestorId")));
            }

            Utility.showProgressDialog(getActivity());
            RestClient.callService(getActivity(), params, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null) {
                        try {
                            JSONObject responseObject = new JSONObject(response.body());
                            // A code of 1 means success. Anything else leaves the fields as
                            // prefilled from the session.
                            if (responseObject.getInt("code") == 1) {
                                JSONArray results = responseObject.getJSONArray("results");
                                if (results.length() > 0) {
                                    jsonObject = results.getJSONObject(0);

                                    // The response can arrive after the view is destroyed, and
                                    // without this check the view lookups below would fail.
                                    if (getView() != null) {
                                        if (!TextUtils.isEmpty(jsonObject.optString("name"))) {
                                            // Same split as in init, so the server name replaces
                                            // the session name.
                                            String[] name = jsonObject.optString("name").split(" ");
                                            if (name.length > 0) {
                                                etApplicantFirstName.setText(name[0]);
                                                String lastName = "";
                                                for (int i = 1; i < name.length; i++) {
                                                    lastName = lastName + " " + name[i];
                                                }
                                                etApplicantLastName.setText(lastName.trim());
                                            }
                                        }

                                        if (!TextUtils.isEmpty(jsonObject.optString("dob"))) {
                                            // The server date is passed to
                                            // DateUtils.changeDateFormat to go from dd-MMM-yyyy to
                                            // dd/MM/yyyy, the pattern the picker writes.
                                            String dob = DateUtils.changeDateFormat(jsonObject.optString("dob"), "dd-MMM-yyyy", "dd/MM/yyyy");
                                            ((EditText) getView().findViewById(R.id.dob)).setText(dob);
                                        }

                                        if (!TextUtils.isEmpty(jsonObject.optString("birth_place"))) {
                                            inputPlaceOfBirth.getEditText().setText(jsonObject.optString("birth_place"));
                                        }

                                        if (!TextUtils.isEmpty(jsonObject.optString("income"))) {
                                            // The raw code is kept for validation and the next
                                            // step, and its label is shown; for example "33" shows
                                            // "5 Lacs to 10 Lacs". A code outside 31 to 36 is kept
                                            // but shows empty text. This table mirrors the one in
                                            // showAnnualIncomeDialog.
                                            annualIncome = jsonObject.optString("income");
                                            String annualIncomeLabel = "";
                                            switch (jsonObject.optString("income")) {
                                                case "31":
                                                    annualIncomeLabel = "Below 1 Lakh";
                                                    break;

                                                case "32":
                                                    annualIncomeLabel = "1 Lac to 5 Lacs";
                                                    break;

                                                case "33":
                                                    annualIncomeLabel = "5 Lacs to 10 Lacs";
                                                    break;

                                                case "34":
                                                    annualIncomeLabel = "10 Lacs to 25 Lacs";
                                                    break;

                                                case "35":
                                                    annualIncomeLabel = "25 Lacs to 1 Crore";
                                                    break;

                                                case "36":
                                                    annualIncomeLabel = "Above 1 Crore";
                                                    break;
                                            }
                                            inputAnnualIncome.getEditText().setText(annualIncomeLabel);
                                        }

                                        // Checks the matching radio button so getGender reads it
                                        // later. Any other value leaves the group unchecked.
                                        if (jsonObject.has("gender")) {
                                            switch (jsonObject.optString("gender")) {
                                                case "M":
                                                    ((RadioButton) getActivity().findViewById(R.id.rdMale)).setChecked(true);
                                                    break;

                                                case "F":
                                                    ((RadioButton) getActivity().findViewById(R.id.rdFemale)).setChecked(true);
                                                    break;

                                                case "O":
                                                    ((RadioButton) getActivity().findViewById(R.id.rdOthers)).setChecked(true);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The dialog is dismissed first so it is not left on screen. Without an
                    // activity, getString would throw, so the method returns there.
                    Utility.dismissProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    String message = getString(R.string.error_generic_with_error_code) + t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), message);
                }

                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }
            }));

        } else {
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
        }
    }

    /**
     * Loads the masters lists for the gateway. On success it stores them and makes the form and
     * proceed button visible. On failure it shows an error; when offline it closes the activity
     * after showing the dialog.
     */
    private void fetchMasters(String gwName) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {

            NseRequest nseRequest = new NseRequest();
            nseRequest.setArn(Config.getArn(getActivity()));

            if (SessionUtil.hasKey(getActivity(), "username")) {
                nseRequest.setUsername(SessionUtil.getValueForKey(getActivity(), "username"));
            }

            if (SessionUtil.hasKey(getActivity(), "password")) {
                nseRequest.setPassword(SessionUtil.getValueForKey(getActivity(), "password"));
            }

            // This local variable shadows the jsonObject field, which keeps holding the investor
            // details.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("platform", gwName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            nseRequest.setData(jsonObject);

            NseV2RestClient.masters(nseRequest, new Callback<MastersResponse>() {
                @Override
                public void onResponse(Call<MastersResponse> call, Response<MastersResponse> response) {
                    // Ignores late responses once the view is gone.
                    if (getView() == null) {
                        return;
                    }
                    if (response.body() != null) {
                        MastersResponse mastersResponse = response.body();
                        // Code 1 is success. Otherwise the server message is shown and the form is
                        // not made visible.
                        if (mastersResponse.getCode() == 1) {
                            data = mastersResponse.getData();

                            getView().findViewById(R.id.page_container).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.rlProceed).setVisibility(View.VISIBLE);
                        } else {
                            Utility.dismissProgressDialog();
                            DialogUtil.showDialog(getActivity(), "Error", response.body().getMessage());
                        }
                    } else {
                        Utility.dismissProgressDialog();
                        // A null body, as from an HTTP error, shows the HTTP status code in the
                        // message.
                        String message = getString(R.string.error_generic_with_error_code) + "API response code - " + response.code();
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), message);
                    }
                }

                @Override
                public void onFailure(Call<MastersResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }
                    String message = getString(R.string.error_generic_with_error_code) + t.getMessage();
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), message);
                }
            });
        } else {
            DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
            // The activity finishes right after the dialog is requested.
            getActivity().finish();
        }
    }

    /**
     * Requests a new client code for the gateway. "NSE" uses the IIN service and reads "nseiin";
     * any other name uses the BSE service and reads "bsecode". Only clientCode changes, and
     * failures show an error dialog.
     */
    private void generateClientCode(final String gw_name) {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Map<String, Object> bodyParams = new HashMap<>();

            if (SessionUtil.hasKey(getActivity(), "username")) {
                bodyParams.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
            }

            if (SessionUtil.hasKey(getActivity(), "password")) {
                bodyParams.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
            }

            if (gw_name.equals("NSE")) {
                bodyParams.put("svc", "generatenseclientiin");
            } else {
                bodyParams.put("svc", "generatebseclientcode");
            }

            RestClient.callService(getActivity(), bodyParams, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        if (response.body() != null) {
                            JSONObject responseObject = new JSONObject(response.body());
                            // A code other than 1 shows the server message and leaves clientCode
                            // unset.
                            if (responseObject.getInt("code") == 1) {
                                if (gw_name.equals("NSE")) {
                                    clientCode = responseObject.getString("nseiin");
                                } else {
                                    clientCode = responseObject.getString("bsecode");
                                }
                            } else {
                                DialogUtil.showErrorDialog(getActivity(), "Error", responseObject.optString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The getActivity checks skip getString and dialogs once the fragment is
                        // detached.
                        if (getActivity() != null) {
                            DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + e.getMessage());
                        }
                    }
                }

                @Override
                public void onResponseError() {
                    if (getActivity() != null) {
                        DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.generic_error));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null) {
                        DialogUtil.showErrorDialog(getActivity(), getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + t.getMessage());
                    }
                }
            }));
        } else {
            DialogUtil.showNoInternetConnectionDialog(getActivity());
        }
    }

    /**
     * The master pickers share one pattern: list the display names from data, and on a pick store
     * the code at the same index. With data null the list is empty and nothing can be picked.
     */
    private void showTaxStatusDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select Tax Status");

        if (data != null) {
            for (Master master : data.getTaxStatusList()) {
                arrayAdapter.add(master.getDisplayName());
            }
        }

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        // The chosen code drives updateScreenForTaxStatus before the label is written, which
        // resets holding nature and the applicant blocks.
        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            taxStatus = data.getTaxStatusList().get(which).getCode();
            updateScreenForTaxStatus();
            ((TextView) getView().findViewById(R.id.tax_status)).setText(arrayAdapter.getItem(which));
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Reachable only while jointHolders is true, because updateScreenForTaxStatus removes this
     * click listener otherwise.
     */
    private void showHoldingNatureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select Holding Nature");

        if (data != null) {
            for (Master master : data.getHoldingNatureList()) {
                arrayAdapter.add(master.getDisplayName());
            }
        }

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            // Picking a holding nature after the tax status overrides nomineeRequired through
            // updateScreenForHoldingNature.
            holdingNature = data.getHoldingNatureList().get(which).getCode();
            updateScreenForHoldingNature();
            holding_nature.setText(arrayAdapter.getItem(which));
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Stores only the occupation code. moveToContactDetails reads the label back from the screen.
     */
    private void showOccupationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select Occupation");

        if (data != null) {
            for (Master master : data.getOccupationList()) {
                arrayAdapter.add(master.getDisplayName());
            }
        }

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            occupation = data.getOccupationList().get(which).getCode();
            ((TextView) getView().findViewById(R.id.occupation)).setText(arrayAdapter.getItem(which));
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Guardian relation picker. Its code is checked only for minors.
     */
    private void showGuardianRelationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select Guardian Relationship");

        if (data != null) {
            for (Master master : data.getGuardianRelationList()) {
                arrayAdapter.add(master.getDisplayName());
            }
        }
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            guardianRelation = data.getGuardianRelationList().get(which).getCode();
            ((TextView) getView().findViewById(R.id.guardian_relation)).setText(arrayAdapter.getItem(which));
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Income uses a fixed list rather than masters, with each label mapped to a code from "31" to
     * "36". For example, picking "10 Lacs to 25 Lacs" stores "34".
     */
    private void showAnnualIncomeDialog() {
        annualIncomeList = new ArrayList<>();
        annualIncomeList.add("Below 1 Lakh");
        annualIncomeList.add("1 Lac to 5 Lacs");
        annualIncomeList.add("5 Lacs to 10 Lacs");
        annualIncomeList.add("10 Lacs to 25 Lacs");
        annualIncomeList.add("25 Lacs to 1 Crore");
        annualIncomeList.add("Above 1 Crore");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        builder.setTitle("Select Annual Income");
        arrayAdapter.addAll(annualIncomeList);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The switch is on the label, so the strings here must match those added above and
                // those in getInvestorDetails, or the code is left unchanged.
                switch (annualIncomeList.get(which)) {
                    case "Below 1 Lakh":
                        annualIncome = "31";
                        break;

                    case "1 Lac to 5 Lacs":
                        annualIncome = "32";
                        break;

                    case "5 Lacs to 10 Lacs":
                        annualIncome = "33";
                        break;

                    case "10 Lacs to 25 Lacs":
                        annualIncome = "34";
                        break;

                    case "25 Lacs to 1 Crore":
                        annualIncome = "35";
                        break;

                    case "Above 1 Crore":
                        annualIncome = "36";
                        break;
                }
                inputAnnualIncome.getEditText().setText(annualIncomeList.get(which));
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Nominee relation picker fed from the masters list. Its code is required only when a nominee
     * is opted in and nomineeRequired is true.
     */
    private void showNomineeRelationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        builder.setTitle("Select Nominee Relation");

        if (data != null) {
            for (Master master : data.getNomineeRelationList()) {
                arrayAdapter.add(master.getDisplayName());
            }
        }

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, (dialog, which) -> {
            nomineeRelation = data.getNomineeRelationList().get(which).getCode();
            ((TextView) getView().findViewById(R.id.relation)).setText(arrayAdapter.getItem(which));
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Derives the four flags from the tax status code and rebuilds the dependent sections. Codes
     * are compared case-insensitively against fixed lists. A code in no list falls to the last
     * branch: joint holding allowed and nominee required.
     */
    private void updateScreenForTaxStatus() {
        // The holding nature picker is disabled first and re-enabled below only when jointHolders
        // is true.
        holding_nature.setOnClickListener(null);
        // These four codes also hide the applicant PAN input and skip the PAN checks in
        // isValidData.
        if ("02".equalsIgnoreCase(taxStatus) || "26".equalsIgnoreCase(taxStatus) || "28".equalsIgnoreCase(taxStatus) || "42".equalsIgnoreCase(taxStatus)) {  //person who requires guardian
            nomineeRequired = false;
            minor = true;
            corporate = false;
            jointHolders = false;
        } else if ("03".equalsIgnoreCase(taxStatus) || "04".equalsIgnoreCase(taxStatus) || "05".equalsIgnoreCase(taxStatus)
                || "06".equalsIgnoreCase(taxStatus) || "07".equalsIgnoreCase(taxStatus) || "08".equalsIgnoreCase(taxStatus)
                || "09".equalsIgnoreCase(taxStatus) || "10".equalsIgnoreCase(taxStatus) || "12".equalsIgnoreCase(taxStatus)
                || "22".equalsIgnoreCase(taxStatus) || "23".equalsIgnoreCase(taxStatus) || "27".equalsIgnoreCase(taxStatus)
                || "31".equalsIgnoreCase(taxStatus) || "32".equalsIgnoreCase(taxStatus) || "33".equalsIgnoreCase(taxStatus)
                || "34".equalsIgnoreCase(taxStatus) || "35".equalsIgnoreCase(taxStatus) || "36".equalsIgnoreCase(taxStatus)
                || "37".equalsIgnoreCase(taxStatus) || "38".equalsIgnoreCase(taxStatus) || "43".equalsIgnoreCase(taxStatus)
                || "44".equalsIgnoreCase(taxStatus) || "45".equalsIgnoreCase(taxStatus) || "46".equalsIgnoreCase(taxStatus)
                || "47".equalsIgnoreCase(taxStatus) || "48".equalsIgnoreCase(taxStatus) || "51".equalsIgnoreCase(taxStatus)
                || "52".equalsIgnoreCase(taxStatus) || "53".equalsIgnoreCase(taxStatus) || "54".equalsIgnoreCase(taxStatus)
                || "55".equalsIgnoreCase(taxStatus) || "56".equalsIgnoreCase(taxStatus) || "57".equalsIgnoreCase(taxStatus)
                || "58".equalsIgnoreCase(taxStatus) || "60".equalsIgnoreCase(taxStatus) || "72".equalsIgnoreCase(taxStatus)
                || "73".equalsIgnoreCase(taxStatus) || "74".equalsIgnoreCase(taxStatus) || "75".equalsIgnoreCase(taxStatus)
                || "79".equalsIgnoreCase(taxStatus)) {
            // The long code list sets corporate, which lifts the gender requirement in
            // isValidData. It also means no joint holders and no required nominee.
            nomineeRequired = false;
            minor = false;
            corporate = true;
            jointHolders = false;
        } else if ("13".equalsIgnoreCase(taxStatus)) {
            // Code 13: single holding with a required nominee.
            nomineeRequired = true;
            minor = false;
            corporate = false;
            jointHolders = false;
        } else if ("41".equalsIgnoreCase(taxStatus)) {
            // Code 41: joint holding allowed, but no required nominee.
            nomineeRequired = false;
            minor = false;
            corporate = false;
            jointHolders = true;
        } else {
            // Any other code: joint holding allowed, with a required nominee.
            nomineeRequired = true;
            minor = false;
            corporate = false;
            jointHolders = true;
        }

        // Both extra applicant blocks stay hidden until a holding nature other than "SI" is
        // picked.
        llApplicant2.setVisibility(View.GONE);
        llApplicant3.setVisibility(View.GONE);

        if (minor) {
            etApplicantFirstName.setHint("Minor Investor First Name");
            etApplicantLastName.setHint("Minor Investor Last Name");

            // A minor gets no PAN check in isValidData, so the PAN input is hidden and the
            // guardian block shown instead.
            inputPan.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.VISIBLE);
        } else {
            etApplicantFirstName.setHint("First Name");
            etApplicantLastName.setHint("Last Name");
            inputPan.setVisibility(View.VISIBLE);
            llGuardianDetails.setVisibility(View.GONE);
        }

        if (jointHolders) {
            // Clearing holdingNature forces a fresh choice, because isValidData rejects an empty
            // one.
            holding_nature.setOnClickListener(v -> showHoldingNatureDialog());
            holdingNature = null;
            holding_nature.setText("Select Holding Nature");
        } else {
            // Without joint holders, the holding is fixed to "SI" and its picker stays disabled.
            holdingNature = "SI";
            holding_nature.setText("Single");
        }

        // When no nominee is required, the whole nominee block is hidden and its label marked
        // optional.
        if (nomineeRequired) {
            getView().findViewById(R.id.llNomineeDetails).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvNomineeOpted).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.rgNomineeOpted).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tilNomineePan).setVisibility(View.VISIBLE);
            tvNomineeLabel.setText("Nominee Details");
        } else {
            getView().findViewById(R.id.llNomineeDetails).setVisibility(View.GONE);
            tvNomineeLabel.setText("Nominee Details (Optional)");
        }
    }


    /**
     * Runs after a holding nature pick. "SI" hides both extra applicant blocks and requires a
     * nominee. Any other code shows both blocks and makes the nominee optional, overriding the tax
     * status setting. The guardian block is hidden in both cases.
     */
    private void updateScreenForHoldingNature() {
        if ("SI".equalsIgnoreCase(holdingNature)) {
            llApplicant2.setVisibility(View.GONE);
            llApplicant3.setVisibility(View.GONE);
            llGuardianDetails.setVisibility(View.GONE);
            nomineeRequired = true;
        } else {
            llApplicant2.setVisibility(View.VISIBLE);
            llApplicant3.setVisibility(View.VISIBLE);
            llGuardianDetails.setVisibility(View.GONE);
            nomineeRequired = false;
        }
    }

    /**
     * Reads every input into its field, then checks the rules in a fixed order. It stops at the
     * first failure, showing a single dialog and returning false. The fields it fills are what
     * moveToContactDetails sends.
     */
    private boolean isValidData() {
        // When the host activity was started with single_user_present true, another "SI" account
        // is refused before any other check.
        if (getActivity() instanceof CreateClientActivity && getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("single_user_present", false)) {
            if ("SI".equalsIgnoreCase(holdingNature)) {
                DialogUtil.showDialog(getActivity(), "", "Multiple account with holding nature single cannot be created.");
                return false;
            }
        }

        // All text is copied into fields before any check, including hidden blocks, whose fields
        // then hold whatever text those views contain.
        applicantFirstName = etApplicantFirstName.getText().toString();
        applicantLastName = etApplicantLastName.getText().toString();
        pan1 = ((EditText) getView().findViewById(R.id.pan_1)).getText().toString();
        dob = ((EditText) getView().findViewById(R.id.dob)).getText().toString();
        secondApplicantFirstName = ((EditText) getView().findViewById(R.id.etSecondApplicantFirstName)).getText().toString();
        secondApplicantLastName = ((EditText) getView().findViewById(R.id.etSecondApplicantLastName)).getText().toString();
        pan2 = ((EditText) getView().findViewById(R.id.pan_2)).getText().toString();
        email2 = ((EditText) getView().findViewById(R.id.email2)).getText().toString();
        mobile2 = ((EditText) getView().findViewById(R.id.mobile2)).getText().toString();
        thirdApplicantFirstName = ((EditText) getView().findViewById(R.id.etThirdApplicantFirstName)).getText().toString();
        thirdApplicantLastName = ((EditText) getView().findViewById(R.id.etThirdApplicantLastName)).getText().toString();
        pan3 = ((EditText) getView().findViewById(R.id.pan_3)).getText().toString();
        email3 = ((EditText) getView().findViewById(R.id.email3)).getText().toString();
        mobile3 = ((EditText) getView().findViewById(R.id.mobile3)).getText().toString();
        guardianFirstName = ((EditText) getView().findViewById(R.id.etGuardianFirstName)).getText().toString();
        guardianLastName = ((EditText) getView().findViewById(R.id.etGuardianLastName)).getText().toString();
        guardianPan = ((EditText) getView().findViewById(R.id.guardian_pan)).getText().toString();
        nomineeName = ((EditText) getView().findViewById(R.id.nominee_name)).getText().toString();
        nomineePan = ((EditText) getView().findViewById(R.id.etNomineePan)).getText().toString();
        placeOfBirth = inputPlaceOfBirth.getEditText().getText().toString();

        // Five capitals, four digits, one capital: "ABCDE1234F" matches, while lowercase letters
        // or a missing letter fail.
        Pattern p = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");

        if (TextUtils.isEmpty(taxStatus)) {
            DialogUtil.showDialog(getActivity(), "", "Tax Status is required.");

            return false;
        }

        if (TextUtils.isEmpty(holdingNature)) {
            DialogUtil.showDialog(getActivity(), "", "Holding Nature is required.");

            return false;
        }

        if (TextUtils.isEmpty(applicantFirstName)) {
            DialogUtil.showDialog(getActivity(), "", "Applicant First Name is required.");

            return false;
        }

        // Minors skip both applicant 1 PAN checks.
        if (!minor && TextUtils.isEmpty(pan1)) {
            DialogUtil.showDialog(getActivity(), "", "Applicant 1 PAN is required.");

            return false;
        }

        if (!minor && !p.matcher(pan1).matches()) {
            DialogUtil.showDialog(getActivity(), "", "Please enter a valid Applicant 1 PAN.");

            return false;
        }

        if (TextUtils.isEmpty(dob)) {
            DialogUtil.showDialog(getActivity(), "", "Date of Birth is required.");

            return false;
        }

        // Corporate tax statuses skip the gender check.
        if (!corporate && TextUtils.isEmpty(getGender())) {
            DialogUtil.showDialog(getActivity(), "", "Gender is required.");

            return false;
        }

        if (TextUtils.isEmpty(occupation)) {
            DialogUtil.showDialog(getActivity(), "", "Occupation is required.");

            return false;
        }

        if (TextUtils.isEmpty(placeOfBirth)) {
            DialogUtil.showDialog(getActivity(), "", "City of Birth is required.");

            return false;
        }

        // BSE allows letters only, so "New Delhi" fails because of the space. NSE also allows
        // digits and spaces, so it passes there. Other gateway names get no pattern check.
        if ("BSE".equalsIgnoreCase(gwName) && !placeOfBirth.matches("[a-zA-Z]+")) {
            DialogUtil.showDialog(getActivity(), "", "City of Birth can contain only alphabets without any numbers, spaces or special characters.");
            return false;
        }

        if ("NSE".equalsIgnoreCase(gwName) && !placeOfBirth.matches("[a-zA-Z0-9 ]+")) {
            DialogUtil.showDialog(getActivity(), "", "City of Birth can contain only alphabets, numbers and spaces without any special characters.");
            return false;
        }

        if (TextUtils.isEmpty(annualIncome)) {
            DialogUtil.showDialog(getActivity(), "", "Annual Income is required.");

            return false;
        }

        // For "JO" or "AS" holding, applicant 2 must be complete, and applicant 3 is checked only
        // if a first name was typed.
        if (additionalApplicantRequired()) {
            if (!secondApplicantDetailsValid()) {
                DialogUtil.showDialog(getActivity(), "", "Applicant 2 details are incomplete.");

                return false;
            }
        }

        if (additionalApplicantRequired()) {
            if (!thirdApplicantDetailsValid()) {
                DialogUtil.showDialog(getActivity(), "", "Applicant 3 details are incomplete.");

                return false;
            }
        }

        // Guardian checks run only for minors.
        if (minor && TextUtils.isEmpty(guardianFirstName)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian First Name is required.");

            return false;
        }

        if (minor && TextUtils.isEmpty(guardianPan)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian PAN is required.");

            return false;
        }

        if (minor && TextUtils.isEmpty(guardianDob)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian Date of Birth is required.");

            return false;
        }

        if (minor && TextUtils.isEmpty(guardianRelation)) {
            DialogUtil.showDialog(getActivity(), "", "Guardian Relationship is required.");

            return false;
        }

        // Nominee checks run only while nomineeRequired is true, and choosing "N" skips the rest.
        if (nomineeRequired && TextUtils.isEmpty(nomineeOpted)) {
            DialogUtil.showDialog(getActivity(), "", "Do you want to declare a nominee? is required.");

            return false;
        }

        if( nomineeRequired && "Y".equalsIgnoreCase(nomineeOpted) && TextUtils.isEmpty(nomineeName) ) {
            DialogUtil.showDialog(getActivity(), "", "Nominee name is required.");

            return false;
        }

        // The nominee field needs at least four characters, so "123" fails and "1234" passes. No
        // digit check is made.
        if (nomineeRequired && "Y".equalsIgnoreCase(nomineeOpted) && (TextUtils.isEmpty(nomineePan) || nomineePan.length() < 4)) {
            DialogUtil.showDialog(getActivity(), "", "Last 4 digits of Nominee Aadhar No. is required.");

            return false;
        }

        if (nomineeRequired && "Y".equalsIgnoreCase(nomineeOpted) && TextUtils.isEmpty(nomineeRelation)) {
            DialogUtil.showDialog(getActivity(), "", "Nominee relation is required.");

            return false;
        }

        return true;
    }

    /**
     * True for holding codes "JO" and "AS", compared case-insensitively.
     */
    private boolean additionalApplicantRequired() {
        return "JO".equalsIgnoreCase(holdingNature) || "AS".equalsIgnoreCase(holdingNature);
    }

    /**
     * Applicant 2 needs all five values non-empty: first name, picked date, PAN, email and mobile.
     * Formats are not checked here.
     */
    private boolean secondApplicantDetailsValid() {
        if (TextUtils.isEmpty(secondApplicantFirstName)
                || TextUtils.isEmpty(dob2)
                || TextUtils.isEmpty(pan2)
                || TextUtils.isEmpty(email2)
                || TextUtils.isEmpty(mobile2)) {
            return false;
        }

        return true;
    }

    /**
     * An empty third first name means there is no third applicant, so it passes. Once a name is
     * typed, the date, PAN, email and mobile become required.
     */
    private boolean thirdApplicantDetailsValid() {
        if (TextUtils.isEmpty(thirdApplicantFirstName)) {
            return true;
        }

        if (TextUtils.isEmpty(dob3)
                || TextUtils.isEmpty(pan3)
                || TextUtils.isEmpty(email3)
                || TextUtils.isEmpty(mobile3)) {
            return false;
        }

        return true;
    }

    /**
     * Marks step one in the host's progress bar and shows the bar; onResume makes the same two
     * calls.
     */
    @Override
    public void onFragmentVisible() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.ONE);
        ((CreateClientActivity) getActivity()).showHideState(true);
    }

    /**
     * The cast requires CreateClientActivity as host. The step bar is set before the superclass
     * call.
     */
    @Override
    public void onResume() {
        ((CreateClientActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.ONE);
        ((CreateClientActivity) getActivity()).showHideState(true);

        super.onResume();
    }

    /**
     * Reads the checked gender button and maps its label to a code, so "Female" gives "F". With
     * none checked, the previous value is returned, null at first, which isValidData reports as
     * missing. A label outside the three keeps the previous code.
     */
    private String getGender() {
        RadioGroup rgGender = getView().findViewById(R.id.rgGender);
        RadioButton rb = getView().findViewById(rgGender.getCheckedRadioButtonId());
        // no gender selected yet
        if (rb == null) {
            return gender;
        }
        String text = rb.getText().toString();
        switch (text) {
            case "Male":
                gender = "M";
                break;

            case "Female":
                gender = "F";
                break;

            case "Others":
                gender = "O";
                break;
        }

        return gender;
    }

    /**
     * Returns false on each call and changes no state.
     */
    @Override
    public boolean backPressed() {
        return false;
    }
}
