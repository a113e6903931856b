package com.fenvora.finnsys.common;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.HomeActivity;
import com.fenvora.finnsys.activity.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class Utility {

    /**
     * Colour of the logged-in (primary) investor; callers use it for that investor as well.
     */
    private static final String PRIMARY_INVESTOR_COLOR = "#0C4FDC";

    /**
     * Colours for the other group members, picked by member index and repeated when there are
     * more members than colours.
     */
    private static final String[] MEMBER_COLORS = {"#6895F7", "#E16E38", "#9E7E59", "#9859A2", "#23BC26"};

    /**
     * Logo of an AMC, by its AMC_ID.
     */
    private static final String AMC_LOGO_URL = URLConstants.FINNSYS_PARENT_URL + "amclogo/";

    /**
     * The one progress dialog on screen. Showing a new one dismisses the old one.
     */
    private static ProgressDialog progressDialog;

    /**
     * Two decimals with Indian grouping, without a currency sign: 1234567.5 gives "12,34,567.50"
     * on Android. Callers add "₹" or "Rs " themselves. A desktop JVM's DecimalFormat ignores the
     * secondary grouping and gives "1,234,567.50".
     */
    public static String currencyFormat(double amount) {
        DecimalFormat format = new DecimalFormat("##,##,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return format.format(amount);
    }

    /**
     * Does nothing for a null context or a finishing activity. The dialog cannot be cancelled;
     * only dismissProgressDialog closes it.
     */
    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
            return;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, or when its activity's window is already gone.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (IllegalArgumentException ignore) {
                // The window the dialog belonged to was already removed.
            }
            progressDialog = null;
        }
    }

    /**
     * Call from Activity.dispatchTouchEvent: a touch that starts outside the focused EditText
     * clears its focus and hides the keyboard. The event itself is left to the activity.
     */
    public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return;
        View view = activity.getCurrentFocus();
        if (view instanceof EditText) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                view.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Joins the non-empty address fields of an advisor (getArnInfo.php result) with ", ":
     * add1, add2, add3, city, state, pincode. Returns "" when all are empty.
     */
    public static String formatAdvisorAddress(JSONObject advisor) {
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"add1", "add2", "add3", "city", "state", "pincode"}) {
            String value = advisor.optString(key).trim();
            if (!TextUtils.isEmpty(value))
                parts.add(value);
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Decodes the image behind a content or file Uri. Returns null for a null Uri or when the
     * image cannot be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the bitmap down so that its longer side is maxSize, keeping the aspect ratio. A
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxSize && height <= maxSize)
            return image;
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The get*Permission methods return true when the permission is already granted. Otherwise
     * they request it from the activity (request codes AppConstants.Request_Camera,
     * Request_Read_External_Storage, Request_Write_External_Storage) and return false; the answer
     * arrives in onRequestPermissionsResult.
     */
    public static boolean getCameraPermission(Activity activity) {
        return getPermission(activity, Manifest.permission.CAMERA, AppConstants.Request_Camera);
    }

    public static boolean getReadPermission(Activity activity) {
        return getPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, AppConstants.Request_Read_External_Storage);
    }

    public static boolean getWritePermission(Activity activity) {
        return getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, AppConstants.Request_Write_External_Storage);
    }

    private static boolean getPermission(Activity activity, String permission, int requestCode) {
        if (hasPermission(activity, permission))
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * The investor whose data is shown: the group member picked in the member list
     * ("currentInvestorId"), or the logged-in investor ("investorId") while none is picked.
     */
    public static String getCurrentInvestorId(Context context) {
        String currentInvestorId = SessionUtil.getValueForKey(context, "currentInvestorId");
        if (TextUtils.isEmpty(currentInvestorId))
            return getInvestorId(context);
        return currentInvestorId;
    }

    /**
     * The logged-in investor ("investorId").
     */
    public static String getInvestorId(Context context) {
        return SessionUtil.getValueForKey(context, AppConstants.PrefKeys.INVESTOR_ID);
    }

    /**
     * Ordinal suffix of a day of the month: 1 gives "st", 2 "nd", 3 "rd", 11 to 13 "th".
     */
    public static String getDayNumberSuffix(int day) {
        if (day % 100 >= 11 && day % 100 <= 13)
            return "th";
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * "Response code: " and the HTTP code, followed by the error body's text when there is one.
     * This reads the error body, which can be read only once.
     */
    public static String getErrorMessage(Response<?> response) {
        String message = "Response code: " + response.code();
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                message += " " + errorBody.string();
            } catch (IOException e) {
                message += " " + e.getMessage();
            }
        }
        return message;
    }

    /**
     * The device token saved in the session under "firebase_token"; "" when none is saved.
     */
    public static String getFirebaseToken(Context context) {
        return SessionUtil.getValueForKey(context, AppConstants.PrefKeys.FIREBASE_TOKEN);
    }

    /**
     * The transaction gateway (NSE, BSE or MFU) saved under "GWNAME"; "" until it is known.
     */
    public static String getGwName(Context context) {
        return SessionUtil.getValueForKey(context, "GWNAME");
    }

    /**
     * URL of the logo of the AMC with this AMC_ID (where the setting finnsys.server sends requests).
     */
    public static String getImageUrl(String amcId) {
        return RetrofitUtil.redirect(HttpUrl.get(AMC_LOGO_URL + amcId + ".png")).toString();
    }

    /**
     * Hex colour of group member number index among the secondary investors (0 is the first
     * one). A negative index, the logged-in investor, gives "#0C4FDC".
     */
    public static String getSelectedColor(Context context, int index) {
        if (index < 0)
            return PRIMARY_INVESTOR_COLOR;
        return MEMBER_COLORS[index % MEMBER_COLORS.length];
    }

    /**
     * Text colour of a risk profile name: Conservative green, Moderate the primary colour,
     * Aggressive and Very Aggressive red, anything else black. Case is ignored.
     */
    public static int getUserRiskProfileColor(Context context, String riskProfile) {
        int colorRes;
        if ("Conservative".equalsIgnoreCase(riskProfile))
            colorRes = R.color.color_23BC26;
        else if ("Moderate".equalsIgnoreCase(riskProfile))
            colorRes = R.color.colorPrimary;
        else if ("Aggressive".equalsIgnoreCase(riskProfile) || "Very Aggressive".equalsIgnoreCase(riskProfile))
            colorRes = R.color.app_red;
        else
            colorRes = R.color.black;
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Opens the dashboard tab of HomeActivity on a cleared task.
     */
    public static void goToHome(Context context) {
        goToHome(context, AppConstants.HomeScreens.HOME_DASHBOARD);
    }

    /**
     * Opens HomeActivity on a cleared task with the given tab (an AppConstants.HomeScreens value,
     * sent as the "home_selected_screen" extra).
     */
    public static void goToHome(Context context, String screen) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(AppConstants.IntentParams.HOME_SELECTED_SCREEN, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * "true" in "individualPortfolioView" means one investor's portfolio is shown; anything else,
     * including a missing key, means the whole group.
     */
    public static boolean isIndividualPortfolioView(Context context) {
        return Boolean.parseBoolean(SessionUtil.getValueForKey(context, "individualPortfolioView"));
    }

    /**
     * Five capitals, four digits, one capital (AppConstants.PAN_PATTERN). Lower case fails, and
     * so does null.
     */
    public static boolean isValidPanNumber(String pan) {
        return pan != null && pan.matches(AppConstants.PAN_PATTERN);
    }

    /**
     * Clears the whole session and restarts the app from SplashActivity on a cleared task. A
     * progress dialog still showing is dismissed first.
     */
    public static void logout(Context context) {
        dismissProgressDialog();
        context.getSharedPreferences(Config.SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().clear().apply();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Fills the investor header shared by many screens: the selected member's name
     * ("current_selected_user", else "investorName"), that member's email ("investorEmail" for the
     * logged-in investor, the member's "invemail" in "secondaryInvestors" otherwise) and the
     * advisor's name ("advisor_name"). Null views are skipped.
     */
    public static void setHeader(Context context, TextView tvName, TextView tvEmail, TextView tvAdvisor) {
        if (tvName != null) {
            String name = SessionUtil.getValueForKey(context, "current_selected_user");
            if (TextUtils.isEmpty(name))
                name = SessionUtil.getValueForKey(context, AppConstants.PrefKeys.INVESTOR_NAME);
            tvName.setText(name);
        }
        if (tvEmail != null) {
            String email = SessionUtil.getValueForKey(context, AppConstants.PrefKeys.INVESTOR_EMAIL);
            String currentInvestorId = getCurrentInvestorId(context);
            if (!currentInvestorId.equalsIgnoreCase(getInvestorId(context))
                    && SessionUtil.hasKey(context, "secondaryInvestors")) {
                try {
                    JSONArray investors = new JSONArray(SessionUtil.getValueForKey(context, "secondaryInvestors"));
                    for (int i = 0; i < investors.length(); i++) {
                        JSONObject investor = investors.getJSONObject(i);
                        if (currentInvestorId.equalsIgnoreCase(investor.optString("invid"))) {
                            email = investor.optString("invemail");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            tvEmail.setText(email);
        }
        if (tvAdvisor != null)
            tvAdvisor.setText(SessionUtil.getValueForKey(context, AppConstants.PrefKeys.ADVISOR_NAME));
    }
}
