package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.fragment.CreateClientInvestorDetailsFragment;
import com.kofigyan.stateprogressbar.StateProgressBar;

/**
 * Creates a transaction account (NSE IIN or BSE client code) for the investor in four steps:
 * investor details, contact details, bank details, then registration
 * (CreateClientSignatureUploadFragment), each added over the last in fragment_container and
 * marked on the progress bar. Started by SelectInvestorActivity and, after video KYC, by
 * VideoKycFragment, with the extras "isKycFlow" and "single_user_present" that the steps read.
 * Back goes first to the step on top (IFragmentBackPressedListener); the step that shows again
 * after a pop is told so (IFragmentVisibleListener).
 */
public class CreateClientActivity extends AppCompatActivity {

    private StateProgressBar stateProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_client);

        stateProgressBar = findViewById(R.id.stateProgressBar);
        stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof IFragmentVisibleListener) {
                ((IFragmentVisibleListener) fragment).onFragmentVisible();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, CreateClientInvestorDetailsFragment.newInstance())
                    .commit();
        }
    }

    public void setStateProgressBar(StateProgressBar.StateNumber stateNumber) {
        stateProgressBar.setCurrentStateNumber(stateNumber);
    }

    public void showHideState(boolean show) {
        stateProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof IFragmentBackPressedListener && ((IFragmentBackPressedListener) fragment).backPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
