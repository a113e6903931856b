package com.fenvora.finnsys.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.common.Utility;

/**
 * Where a logged-in user with a complete profile enters the app: it leads to the home screen.
 */
public class MpinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.goToHome(this);
        finish();
    }
}
