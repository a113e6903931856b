/*
 * Checks for a newer app build once per start command: the installed version name goes to
 * RestClient.checkVersion with dtyp "A", and the reply arrives later in the callback, where it is
 * parsed as JSON. Only a reply with code 1 and a true update_available opens AppUpdateActivity,
 * which gets is_force_update in its bundle. A parsed reply, unreadable JSON and a network failure
 * all end in stopSelf(startId), which stops the service only if no later start has come in.
 */
package com.fenvora.finnsys.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvora.finnsys.activity.AppUpdateActivity;
import com.fenvora.finnsys.api.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks app.versions.php whether a newer version of the app is out and, when one is, opens
 * AppUpdateActivity, forced or optional as the reply says. Runs once per enqueueWork.
 */
public class VersionUpdateService extends Service {

    public static void enqueueWork(Context context, Intent work) {
        // setClass overwrites the component of the intent passed in, so the caller's intent object
        // is changed as well.
        context.startService(work.setClass(context, VersionUpdateService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Map<String, Object> params = new HashMap<>();
        params.put("dtyp", "A");
        params.put("dver", versionName());
        RestClient.checkVersion(this, params, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body becomes the text "null", which JSONObject rejects with
                    // JSONException, so an empty reply goes to the catch.
                    JSONObject reply = new JSONObject(String.valueOf(response.body()));
                    // optInt and optBoolean read missing keys as 0 and false, so an incomplete
                    // reply opens nothing.
                    if (reply.optInt("code") == 1 && reply.optBoolean("update_available")) {
                        Bundle appDetails = new Bundle();
                        appDetails.putBoolean("is_force_update", reply.optBoolean("is_force_update"));
                        AppUpdateActivity.start(VersionUpdateService.this, appDetails);
                    }
                } catch (JSONException ignore) {
                    // No answer to act on: the app goes on with the version it has.
                }
                stopSelf(startId);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                stopSelf(startId);
            }
        });
        // The check is not run again if the process is killed before the reply arrives.
        return START_NOT_STICKY;
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
