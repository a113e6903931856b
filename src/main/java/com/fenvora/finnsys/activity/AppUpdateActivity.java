/*
 * Shows a dialog that cannot be dismissed, telling the user a newer version exists and sending
 * them to the app's store listing. Callers use start, which packs a details bundle into the
 * intent. onCreate reads is_force_update from that bundle to decide whether a CANCEL button is
 * offered and whether the activity finishes after UPDATE. gotoPlayStore tries up to three intents
 * in turn, moving to the next one when no activity can handle the previous one.
 */
package com.fenvora.finnsys.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AppUpdateActivity  extends AppCompatActivity {

    AlertDialog alert;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a context that is not an activity, such as
     * the application context.
     */
    public static void start(Context context, Bundle appDetails){
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.putExtra("appDetails",appDetails);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // The appDetails bundle has to be in the intent, as start puts it; without it
       // getBundleExtra returns null and this call throws.
       boolean isForceUpdate =  getIntent().getBundleExtra("appDetails").getBoolean("is_force_update");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling is turned off on both the builder and the dialog, including touches outside
        // it, so only the buttons can act on it.
        builder.setCancelable(false);
        builder.setTitle("Newer Version available");
        // No listener is given here, because a builder button always dismisses the dialog after a
        // click. The real listener is attached to the button after show, so a forced update keeps
        // the dialog open.
        builder.setPositiveButton("UPDATE", null);
        if (isForceUpdate) {
            builder.setMessage("There is a newer version available for download. Please update the app");
        } else {
            builder.setMessage("There is a newer version available for download. Please update the app");
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();

        // getButton only returns the button once show has built the dialog, so this has to stay
        // after alert.show(). For a forced update the activity and dialog remain after the store
        // opens; otherwise the activity finishes.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPlayStore();
                if (!isForceUpdate) {
                    finish();
                }
            }
        });
    }

    private void gotoPlayStore() {
        // Check whether Google Play store is installed or not:
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The first attempt opens the web listing but restricts it to the store app's package, so
        // it is handled by that app if it is installed.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.finnsys.slidingmenu"));
        intent.setPackage("com.android.vending");
        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            final Intent market = new Intent(Intent.ACTION_VIEW);
            // A market: URI lets any installed app that handles that scheme take the request. The
            // last fallback is the plain web listing, which a browser can open.
            market.setData(Uri.parse("market://details?id=com.finnsys.slidingmenu"));
            try {
                startActivity(market);
            } catch (ActivityNotFoundException error) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.finnsys.slidingmenu")));
            }
        }
    }
}
