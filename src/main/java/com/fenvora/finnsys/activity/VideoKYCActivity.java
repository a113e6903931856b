package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.fragment.KYCHomeFragment;
import com.kofigyan.stateprogressbar.StateProgressBar;

/**
 * Hosts the KYC steps (KYCHomeFragment, then POI, address, cancelled cheque, details, signature,
 * photo and video), each added over the last in fragment_container. The steps fill kycData as
 * they go; the video step sends it to the advisor portal. Back goes first to the step on top
 * (IFragmentBackPressedListener), and the step that shows again after a pop is told so
 * (IFragmentVisibleListener).
 */
public class VideoKYCActivity extends AppCompatActivity {

    /** The date format of the KYC dates (date of birth), as the steps show and enter them. */
    public static final String dateFormat = "dd/MM/yyyy";

    /** URL of the uploaded photo of the user, which the video is matched against. */
    public static String userPhotoImageURL;

    public KycData kycData = new KycData();

    private StateProgressBar stateProgressBar;

    /**
     * What the KYC steps learn about the investor: identity from the PAN (POIFragment), address
     * (AddressKYCFragment), gender, place of birth and income (KYCDetailsFragment).
     */
    public static class KycData {
        public String invName;
        public String invDob;
        public String invPan;
        public String invFathersName;
        public String invGender;
        public String invAddress;
        public String invCity;
        public String invState;
        public String invPincode;
        public String invBirthPlace;
        public String invIncome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_kyc);

        stateProgressBar = findViewById(R.id.stateProgressBar);
        stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        showHideState(false);
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof IFragmentVisibleListener) {
                ((IFragmentVisibleListener) fragment).onFragmentVisible();
            } else {
                showHideState(false);
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, KYCHomeFragment.newInstance())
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
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    /**
     * The steps ask for permissions through Utility, which asks from this activity, so the answer
     * is handed to the step on top.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
