package com.fenvora.finnsys.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

/**
 * The profile step after a first login: it marks the profile as updated, which
 * SessionUtil.isProfileUpdated reads, and leads to the home screen.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionUtil.saveValueForKey(this, "is_profile_updated", "true");
        Utility.goToHome(this);
        finish();
    }
}
