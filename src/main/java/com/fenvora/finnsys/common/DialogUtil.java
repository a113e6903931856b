/*
 * Static builders for the app's alert dialogs. Most are not cancelable, so a button is the only
 * way out, and several buttons end the calling activity. Others report the user's choice through
 * IDialogCallback.dialogResponse. Methods that check isFinishing do not attach a dialog to an
 * activity that is closing.
 */
package com.fenvora.finnsys.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtil {

    /**
     * Close finishes the activity, so this suits errors the screen cannot recover from. Nothing is
     * shown if activity is null or finishing.
     */
    public static void showErrorDialog(Activity activity, String title, String message) {
        if (!(activity == null || activity.isFinishing())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCancelable(false);
            dialog.setTitle(title).setMessage(message).setPositiveButton("Close", (dialog1, which) -> activity.finish()).show();
        }
    }

    /**
     * Same guard and non-cancelable dialog, but the caller supplies the button text and its
     * action.
     */
    public static void showErrorDialog(Activity activity, String title, String message, String positiveText, DialogInterface.OnClickListener listener) {
        if (!(activity == null || activity.isFinishing())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCancelable(false);
            dialog.setTitle(title).setMessage(message).setPositiveButton(positiveText, listener).show();
        }
    }

    /**
     * Close calls onBackPressed, so the activity handles the back step itself instead of being
     * finished outright.
     */
    public static void showErrorDialogAndPressBack(Activity activity, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setCancelable(false);
        dialog.setTitle(title).setMessage(message).setPositiveButton("Close", (dialog1, which) -> activity.onBackPressed()).show();
    }

    /**
     * The Close handler is empty, so the button only dismisses the dialog and the activity stays
     * open.
     */
    public static void showDialog(Activity activity, String title, String message) {
        if (!(activity == null || activity.isFinishing())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCancelable(false);
            dialog.setTitle(title).setMessage(message).setPositiveButton("Close", (dialog1, which) -> {

            }).show();
        }
    }

    /**
     * context must be an Activity, because it is cast for the isFinishing check. ALLOW dismisses
     * the dialog and calls dialogResponse with an empty string and the body. DENY only dismisses,
     * so the callback never hears of a refusal.
     */
    public static void disclosureDialogOKWithCallback(Context context, String title, String body, final IDialogCallback dialogCallback) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        // The title is applied only when body is not empty.
        if (!TextUtils.isEmpty(body))
            alertDialog.setTitle(title);
        alertDialog.setMessage(body)
                .setCancelable(false)
                .setPositiveButton("ALLOW", (dialog, which) -> {
                    dialog.dismiss();
                    dialogCallback.dialogResponse("", body);
                }).setNegativeButton("DENY", (dialogInterface, i) -> dialogInterface.dismiss());

        android.app.AlertDialog alert = alertDialog.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
            // Button colours are set after show() because AlertDialog creates its buttons only
            // once it is shown.
            alert.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

    }

    /**
     * Same flow with a single OK button, which passes an empty string and the body to the
     * callback.
     */
    public static void dialogOKWithCallback(Context context, String title, String body, final IDialogCallback dialogCallback) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(body))
            alertDialog.setTitle(title);
        alertDialog.setMessage(body)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    dialogCallback.dialogResponse("", body);
                });

        android.app.AlertDialog alert = alertDialog.create();
        if (!((Activity) context).isFinishing()) {
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

    }

    /**
     * This dialog stays cancelable. Only Close finishes the activity.
     */
    public static void showNoInternetConnectionDialog(final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("No internet connection!!")
                .setMessage("This application requires internet access. Please connect to the internet and try again.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /**
     * Builds the list of allowed operations from the flags whose value is "Y" in any case. Every
     * flag and SCHEME_NAME must be present, or getString throws a JSONException to the caller. For
     * example, with only PURCHASE_ALLOWED and SIP_ALLOWED set to "Y" and action "R", the title is
     * "Redemption not allowed" and the message is "Only Lumpsum Purchase,SIP Purchase is allowed
     * for scheme :" followed by the scheme name on a new line.
     */
    public static void showCartActionNotAllowedDialog(final Activity activity, JSONObject scheme, String action) throws JSONException {
        List<String> allowedOperations = new ArrayList<>();
        if ("Y".equalsIgnoreCase(scheme.getString("PURCHASE_ALLOWED")))
            allowedOperations.add("Lumpsum Purchase");
        if ("Y".equalsIgnoreCase(scheme.getString("SIP_ALLOWED")))
            allowedOperations.add("SIP Purchase");
        if ("Y".equalsIgnoreCase(scheme.getString("REDEMPTION_ALLOWED")))
            allowedOperations.add("Redemption");
        if ("Y".equalsIgnoreCase(scheme.getString("SWITCH_ALLOWED")))
            allowedOperations.add("Switch");
        String title;
        // S means SIP, R redemption and W switch. Any other action, including null, is treated as
        // a lumpsum purchase.
        if ("S".equalsIgnoreCase(action))
            title = "SIP Purchase not allowed";
        else if ("R".equalsIgnoreCase(action))
            title = "Redemption not allowed";
        else if ("W".equalsIgnoreCase(action))
            title = "Switch not allowed";
        else
            title = "Lumpsum Purchase not allowed";
        String message;
        if (!allowedOperations.isEmpty())
            message = "Only " + TextUtils.join(",", allowedOperations) + " is allowed for scheme : \n";
        else
            message = "No Operations allowed on scheme : \n";
        message += scheme.getString("SCHEME_NAME");
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(activity);
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public static void dialogTakePhoto(Context context, final String img_type, final IDialogCallback dialogCallback) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle("Select an option");
        CharSequence[] option = {"Camera", "Gallery"};

        // which is the index into option, so 0 reports "Camera" and 1 reports "Gallery". img_type
        // is passed back unchanged so the caller knows which image the choice is for.
        alert.setItems(option, (dialog, which) -> {
            switch (which) {
                case 0:
                    dialogCallback.dialogResponse("Camera", img_type);
                    break;
                case 1:
                    dialogCallback.dialogResponse("Gallery", img_type);
                    break;
            }
        });

        alert.create().show();
    }
}
