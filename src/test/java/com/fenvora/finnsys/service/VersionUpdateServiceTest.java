package com.fenvora.finnsys.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.fenvora.finnsys.AppTest;
import com.fenvora.finnsys.activity.AppUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VersionUpdateServiceTest extends AppTest {

    private Intent check(String latest, String minimum) {
        stub.data.getAsJsonObject("app").addProperty("latest_version", latest);
        stub.data.getAsJsonObject("app").addProperty("minimum_version", minimum);
        VersionUpdateService service = Robolectric.buildService(VersionUpdateService.class, new Intent())
                .create().startCommand(0, 1).get();
        // Waiting for stopSelf makes the service's check finish before the started activity is
        // read.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // This returns null when nothing was started and consumes the start it returns, so each
        // call to check sees only its own.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newerVersionOpensUpdateForcedOrOptional() {
        Intent optional = check("6.4.0", "6.0.0");
        assertEquals(AppUpdateActivity.class.getName(), optional.getComponent().getClassName());
        assertEquals(false, optional.getBundleExtra("appDetails").getBoolean("is_force_update"));

        // The optional case shows the installed version is below 6.4.0, so a minimum of 6.4.0 puts
        // it under the minimum and the update becomes forced.
        Intent forced = check("6.4.0", "6.4.0");
        assertEquals(true, forced.getBundleExtra("appDetails").getBoolean("is_force_update"));

        // A forced update offers no way past it.
        Robolectric.buildActivity(AppUpdateActivity.class, forced).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // Only the positive button stays visible, so a forced update offers no way past it.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void currentVersionOpensNothing() {
        assertNull(check("6.3.16", "6.0.0"));
    }
}
