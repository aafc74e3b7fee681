package com.valdaria.weme.util;

import com.valdaria.weme.WmLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the gate answer.
 */
public final class DateUtil {
	private static final String TAG = "DateUtil";

	private DateUtil() {
	}

	/**
	 * Reads a 14-digit "yyyyMMddHHmmss" string in UTC, the zone the gate writes its dates in. Null
	 * or a string of another form gives null.
	 */
	public static Date convertString14ToDate(String date14) {
		if (date14 == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		try {
			return format.parse(date14);
		} catch (ParseException e) {
			WmLog.e(TAG, "convertString14ToDate: " + date14, e);
			return null;
		}
	}
}
