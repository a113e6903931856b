package com.fenvora.finnsys.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * String values kept in the SharedPreferences named Config.SESSION_PREFERENCE_NAME.
 */
public class SessionUtil {

    /**
     * Set to "true" once the user has completed the profile step after login.
     */
    private static final String IS_PROFILE_UPDATED = "is_profile_updated";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Config.SESSION_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent, never null.
     */
    public static String getValueForKey(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void saveValueForKey(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * True when the key is stored, even with an empty value.
     */
    public static boolean hasKey(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    /**
     * Logged in means a non-empty "username" and "password" are saved.
     */
    public static boolean isUserLoggedIn(Context context) {
        return !TextUtils.isEmpty(getValueForKey(context, AppConstants.PrefKeys.USER_NAME))
                && !TextUtils.isEmpty(getValueForKey(context, AppConstants.PrefKeys.PASSWORD));
    }

    /**
     * Reads "is_profile_updated"; only "true", ignoring case, counts.
     */
    public static boolean isProfileUpdated(Context context) {
        return "true".equalsIgnoreCase(getValueForKey(context, IS_PROFILE_UPDATED));
    }
}
