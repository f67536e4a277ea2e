/*
 * Converts date strings into epoch milliseconds with SimpleDateFormat, using "yyyy-MM-dd" unless a
 * pattern is given. Each call builds its own formatter, so no formatter is shared between callers.
 * A string that fails to parse gives 0 after the stack trace is printed, and the result is never
 * null.
 */
package cn.pelvitec.joke.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public final static String DATE_TYPE_DEFAULT_LONG = "yyyy-MM-dd";
	public final static String DATE_TYPE_LONG = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 将当前DATE类型转换成LONG型。默认采用"yyyy-MM-dd"格式。其他格式使用：getLongFromDate(String timeString, String formats);
	 * 
	 * @param timeString
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long getLongFromDate(String timeString) {
		// Parsed in the device's default time zone, so the same string can give different
		// millisecond values on devices set to different zones.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TYPE_DEFAULT_LONG);
		Date date1 = null;
		long millionSeconds = 0;
		try {
			date1 = sdf.parse(timeString);
			millionSeconds = date1.getTime();// 毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	/**
	 * 用户传入的timeString时为从服务器中获取的日期的时候，此函数用法
	 * 
	 * @param timeString
	 * @param formats
	 *            （例子：DateUtil.DATE_TYPE_LONG,服务器返回的时间须与此格式匹配!!!）
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long getLongFromDate(String timeString, String formats) {
		// A null or empty pattern falls back to the default date-only pattern; the string must
		// match whichever pattern is used, or the result is 0.
		SimpleDateFormat sdf = new SimpleDateFormat(
				formats == null || formats.length() == 0 ? DATE_TYPE_DEFAULT_LONG : formats);
		Date date1 = null;
		long millionSeconds = 0;
		try {
			date1 = sdf.parse(timeString);
			millionSeconds = date1.getTime();// 毫秒
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}
	
}
