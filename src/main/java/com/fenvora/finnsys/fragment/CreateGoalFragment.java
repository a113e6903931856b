/*
 * Shows a menu of goal cards, and tapping a card opens CreateNewGoalFragment above this one with
 * an int "goalType" argument chosen by the card. init makes the fragment itself the click listener
 * for all five cards and fills the header views through Utility.setHeader. The activity title is
 * set to "Create Target" both on resume and when the fragment is reported visible.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.Utility;

public class CreateGoalFragment extends Fragment implements IFragmentVisibleListener, View.OnClickListener {

    public static CreateGoalFragment newInstance()
    {
        return new CreateGoalFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI ?
                R.layout.fragment_create_goal : R.layout.custom_fragment_create_goal;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        getView().findViewById(R.id.rlCrorepati).setOnClickListener(this);
        getView().findViewById(R.id.rlRetirement).setOnClickListener(this);
        getView().findViewById(R.id.rlEducationPlan).setOnClickListener(this);
        getView().findViewById(R.id.rlMarriagePlan).setOnClickListener(this);
        getView().findViewById(R.id.rlMiscellaneous).setOnClickListener(this);
        TextView tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);
        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);
    }

    @Override
    public void onClick(View view) {
        // Mapping: education 1, marriage 2, retirement 3, and both crorepati and miscellaneous 4.
        // Only the extra "goal" = "crorepati" string tells those last two apart, and any other
        // view id yields an empty bundle.
        CreateNewGoalFragment targetfrag = CreateNewGoalFragment.newInstance() ;
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rlCrorepati:
                bundle.putInt("goalType",4);
                bundle.putString("goal", "crorepati");
                break;
            case R.id.rlRetirement:
                bundle.putInt("goalType",3);
                break;
            case R.id.rlEducationPlan:
                bundle.putInt("goalType",1);
                break;
            case R.id.rlMarriagePlan:
                bundle.putInt("goalType",2);
                break;
            case R.id.rlMiscellaneous:
                bundle.putInt("goalType",4);
                break;
        }
        targetfrag.setArguments(bundle);
        // The new fragment is added on top and pushed to the back stack under its class name, so
        // back returns to this menu.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,targetfrag).addToBackStack(CreateNewGoalFragment.class.getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume, so it is restored after returning from a fragment
        // that changed it.
        getActivity().setTitle("Create Target");
    }

    @Override
    public void onFragmentVisible() {
        getActivity().setTitle("Create Target");
    }


}
