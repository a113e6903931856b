/*
 * Static helpers that parse, format and convert date strings with SimpleDateFormat patterns. They
 * use the English locale, so month and day names do not follow the device language.
 */
package com.fenvora.finnsys.common;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Returns null when the text does not match format. The failure, including a null string, is
	 * logged to Crashlytics with both inputs instead of being thrown.
	 */
	public static Date getDateFromString(String str_date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		Date date = null;
		try {
			date = simpleDateFormat.parse(str_date);
		} catch(Exception e) {
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.log("Error while parsing date: " + str_date + " for format: " + format);
			crashlytics.recordException(e);
		}
		return date;
	}

	public static String getDateFromMillis(long time, String format) {
		return getDate(format, time);
	}

	/**
	 * A time of 0 returns an empty string, so an unset epoch value prints as blank instead of as
	 * the epoch date.
	 */
	public static String getDate(String format, long time) {
		if (time == 0)
			return "";
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		c.setTimeInMillis(time);
		SimpleDateFormat converter = new SimpleDateFormat(format, Locale.ENGLISH);
		return converter.format(c.getTimeInMillis());
	}

	/**
	 * Empty input or an unparseable date gives an empty string. For example, "05/03" converted
	 * from "dd/MM" to "dd MMM" gives "05 Mar".
	 */
	public static String changeDateFormat(String fromDate, String fromFormat, String toFormat) {
		String date = "";
		if (!TextUtils.isEmpty(fromDate)) {
			Date parsedDate = getDateFromString(fromDate, fromFormat);
			if (parsedDate != null) {
				date = getDateFromMillis(parsedDate.getTime(), toFormat);
			}
		}
		return date;
	}

	/**
	 * Unlike getDate, this method formats a millis value of 0 instead of returning an empty
	 * string.
	 */
	public static String getFormattedDate(long millis, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
		return formatter.format(calendar.getTimeInMillis());
	}

	/**
	 * month is zero-based as in Calendar, so getDate(y, 0, 15) is midnight on 15 January of y in
	 * the default time zone.
	 */
	public static Calendar getDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Returns true whenever parse succeeds. SimpleDateFormat is lenient by default, so
	 * out-of-range fields such as a thirteenth month roll over instead of failing.
	 */
	public static boolean isValidDate(String inDate, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		try {
			dateFormat.parse(inDate);
		} catch (Exception pe) {
			return false;
		}
		return true;
	}

}
