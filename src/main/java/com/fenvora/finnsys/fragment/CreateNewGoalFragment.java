/*
 * Collects a goal's name, amount and horizon in years, checks that each is present and positive,
 * then posts them with the session's login and the current investor id to the generic service
 * endpoint. The goal type and the crorepati flag are read from the arguments in onCreate, before
 * any view exists. goalTitle derives the screen heading, the toolbar title and, for fixed kinds,
 * the prefilled name from them. The save button drives saveGoal, which shows a progress dialog and
 * pops the back stack only when the reply's code is 1; otherwise the form stays and an error
 * dialog or toast appears.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.AppConstants;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The form for a new goal of the type the goal picker hands over (argument goalType: education 1,
 * marriage 2, retirement 3, other 4; goal "crorepati" with 4 is the one-crore goal, its amount
 * fixed). Saves it for the current investor (svc setgoal) and goes back to the picker.
 */
public class CreateNewGoalFragment extends Fragment {

    /**
     * Prefilled into the amount field and locked when the crorepati flag is set, so the user
     * cannot change it.
     */
    private static final String CROREPATI_AMOUNT = "10000000";

    /**
     * Stays at the int default 0 when the fragment has no arguments at all, and goalTitle sends 0
     * to its default branch.
     */
    private int goalType;
    private boolean crorepati;
    private EditText etGoalName, etGoalAmount, etGoalYears;

    public static CreateNewGoalFragment newInstance() {
        return new CreateNewGoalFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments exist but lack the key, the type falls back to 4, the same branch
            // goalTitle uses for a plain other goal.
            goalType = getArguments().getInt(AppConstants.IntentParams.GOAL_TYPE, 4);
            // Comparing against the literal first makes a missing GOAL string give false instead
            // of throwing.
            crorepati = "crorepati".equals(getArguments().getString(AppConstants.IntentParams.GOAL));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_new_goal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etGoalName = view.findViewById(R.id.etGoalName);
        etGoalAmount = view.findViewById(R.id.etGoalAmount);
        etGoalYears = view.findViewById(R.id.etGoalYears);
        ((TextView) view.findViewById(R.id.tvGoalTitle)).setText(goalTitle());
        // Named kinds and the crorepati goal get their title as the name; for example, goalType 2
        // fills "Marriage". A plain type-4 goal leaves the name blank for the user to type.
        if (goalType != 4 || crorepati) {
            etGoalName.setText(goalTitle());
        }
        if (crorepati) {
            etGoalAmount.setText(CROREPATI_AMOUNT);
            // The disabled field still holds its text, so saveGoal reads the fixed amount the same
            // way as a typed one.
            etGoalAmount.setEnabled(false);
        }
        view.findViewById(R.id.rlSaveGoal).setOnClickListener(v -> saveGoal());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, so the title comes back when the user returns from a screen
        // opened over this one.
        getActivity().setTitle(goalTitle());
    }

    private String goalTitle() {
        switch (goalType) {
            case 1:
                return "Child Education";
            case 2:
                return "Marriage";
            case 3:
                return "Retirement";
            default:
                // Type 4 and any unlisted type, including 0 when no arguments were given, land
                // here.
                return crorepati ? "Crorepati" : "Other Goal";
        }
    }

    /**
     * Checks run in the order name, amount, years; the first one that fails shows its toast and
     * stops. The network check runs only after all three pass.
     */
    private void saveGoal() {
        String name = etGoalName.getText().toString().trim();
        String amount = etGoalAmount.getText().toString().trim();
        String years = etGoalYears.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), "Please enter a name for the goal.", Toast.LENGTH_LONG).show();
            return;
        }
        // The short-circuit keeps parseLong from seeing an empty string; "0" parses and is then
        // rejected.
        if (TextUtils.isEmpty(amount) || Long.parseLong(amount) <= 0) {
            Toast.makeText(getActivity(), "Please enter the amount the goal needs.", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(years) || Integer.parseInt(years) <= 0) {
            Toast.makeText(getActivity(), "Please enter in how many years the goal is due.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            DialogUtil.showNoInternetConnectionDialog(getActivity());
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // Credentials are added only when they are stored, so a session without them sends the
        // request without log and pwd.
        if (SessionUtil.hasKey(getActivity(), "username")) {
            map.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            map.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        map.put("svc", URLConstants.SET_GOAL);
        map.put("invid", Utility.getCurrentInvestorId(getActivity()));
        // goal_type is sent as an int, while amount and years are sent as the trimmed strings that
        // were typed, not the parsed numbers.
        map.put("goal_type", goalType);
        map.put("goal_name", name);
        map.put("goal_amount", amount);
        map.put("goal_years", years);

        // Every callback below dismisses this dialog first, so it does not stay up whatever the
        // outcome.
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), map, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                // A null activity means the fragment was detached while the call ran, so the reply
                // is dropped.
                if (response.body() == null || getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // Code 1 means success; popBackStack returns to the screen underneath.
                    if (jsonObject.getInt("code") == 1) {
                        Toast.makeText(getActivity(), "Your goal " + name + " has been saved.", Toast.LENGTH_LONG).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error), jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    DialogUtil.showDialog(getActivity(), getString(R.string.dialog_title_error),
                            getString(R.string.error_generic_with_error_code) + e.getMessage());
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }
}
