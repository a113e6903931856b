package com.fenvora.finnsys.common;

import android.content.Context;

/**
 * Build-time feature switches. Most getters return fixed values.
 */
public class Config {

	public static boolean IS_ADMIN = false;

	/**
	 * "true" for the Common version; "false" for the white label version
	 */
	public static boolean IS_COMMON = true;

	/**
	 * This is the ARN value to be provide for white label version
	 */
	public static String CUSTOM_ARN = "111";

	/**
	 * This is the Shared Preference name
	 */
	public static String SESSION_PREFERENCE_NAME = "finnsys_session_pref";

	/**
	 *  This is the number of sections that will be displayed on the My Investment Screen.
	 */
	public static int MY_INVESTMENT_SECTION_COUNT = 4;

	/**
	 * This is the number of tutorial pages that are displayed to user on First Launch.
	 */
	public static int NO_OF_TUTORIAL_PAGES = 4;

	/**
	 * The common build reads the ARN from the session under "arn". The white label build always
	 * returns CUSTOM_ARN.
	 */
	public static String getArn(Context context) {
		if (IS_COMMON) {
			return SessionUtil.getValueForKey(context, "arn");
		} else {
			return CUSTOM_ARN;
		}
	}

	//Filter Key to select mutual fund only in My Investment
	public static boolean isOnlyMFShownInMyInvestment() {
		return false;
	}

	//Show CAGR in Change User screen
	public static boolean showCagrInChangeUser() {
		return true;
	}

	//Show Invested Value in Asset Table
	public static boolean showInvestedValueInAssetTable() {
		return true;
	}

	//Show Asset Button on Dashboard
	public static boolean showAssetButtonOnDashboard() {
		return false;
	}

	//This flag is to show common UI with custom operations.
	public static boolean IS_CUSTOM_WITH_COMMON_UI = false;

	/*
	Shows total AUM on Calculator and Assets Screen
	 */
	public static boolean isConsolidatedPortfolioShown() {
		return true;
	}

	/*
	Shows XIRR on Dashboard
	 */
	public static boolean isXirrShownOnDashboard() {
		return true;
	}

	/*
	Shows Calculators on Dashboard
	 */
	public static boolean isCalculatorsShownOnDashboard() {
		return true;
	}

	/*
	Show view transaction on dashboard
	 */
	public static boolean isViewTransactionShownOnDashboard() {
		return true;
	}

	/*
	Show download portfolio on dashboard
	 */
	public static boolean isDownloadPortfolioShownOnDashboard() {
		return true;
	}

	/**
	 * BottomMenuUtils loads the _v2 dashboard and goals fragments only when this returns v2.
	 */
	public static UIVersion getUIVersion() {
		return UIVersion.oldV1;
	}

	/**
	 * The Invest and Learn tabs show only when this and isGatewayEnabled both return true.
	 */
	public static boolean bottomMenuEnabled() {
		return true;
	}

	public static boolean isGatewayEnabled() {
		return true;
	}
}
