/*
 * Converts dates between "yyyy-MM-dd HH:mm:ss" text, "MMM d. yyyy" text with English month names,
 * and Calendar objects. It also keeps a "lastMatch" time in shared preferences that only moves
 * forward, and counts whole days from a given day to now.
 */
package cool.likecrazy.currency.Utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * monthOfYear is zero-based as Calendar expects, so (1999, 3, 30) gives "1999-04-30 00:00:00".
	 */
	public static String UpFormDate(int year, int monthOfYear, int dayOfMonth) {
		String mDt = "";
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		mDt = sdf.format(cal.getTime());
		
		return mDt;
	}
	
	/**
	 * The same input gives "Apr 30. 1999"; down_stringToCalendar reads this form back.
	 */
	public static String OutFormDate(int year, int monthOfYear, int dayOfMonth) {
		String mDt = "";
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		SimpleDateFormat simpleForm = new SimpleDateFormat("MMM d. yyyy", Locale.ENGLISH);
		mDt = simpleForm.format(cal.getTime());
		
		return mDt;
	}
	
	/**
	 * Returns "" when up does not match the input pattern.
	 */
	public static String upToOutDate(String up) {
		String mDt = "";
		// 입력형식      1999-04-30 13:20:40(String)
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		
		try {
			Date date = sdf.parse(up);
			// 출력형식 Apr 30. 1999
			sdf.applyPattern("MMM d. yyyy");
			mDt = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return mDt;
	}
	
	/**
	 * Only delegates to stringToCalendar; no time zone is applied.
	 */
	public static Calendar nowToTimeZoneCal(String date) throws ParseException {
		Calendar cal = stringToCalendar(date);
		return cal;
	}
	
	/**
	 * Parses with the default locale and time zone; a string in any other format throws
	 * ParseException to the caller.
	 */
	public static Calendar stringToCalendar(String strDate) throws ParseException {
		String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATETIME);
		Date date = sdf.parse(strDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return cal;
	}
	
	/**
	 * The time of day is midnight, since the pattern has none.
	 */
	public static Calendar down_stringToCalendar(String strDate) throws ParseException {
		String FORMAT_DATETIME = "MMM d. yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATETIME, Locale.ENGLISH);
		Date date = sdf.parse(strDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	/**
	 * Returns true only when date is strictly later than lastMatch, and only then updates the
	 * stored "lastMatch". Any parse failure gives false.
	 */
	public static boolean isCheckMatch(Context mContext, String lastMatch, String date) {
		boolean result = false;
		try {
				Logger.e(lastMatch+" || "+date);
				Calendar last = DateUtils.stringToCalendar(lastMatch);
				Calendar parse = DateUtils.stringToCalendar(date);
				// after is strict, so an equal time gives false.
				if(parse.after(last)) {
					isSaveMatchTime(mContext, lastMatch, date);
					result = true;
				} 
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		
		return result;
	}
	
	/**
	 * A stored "lastMatch" takes precedence over the lastMatch argument, which is used only when
	 * nothing is stored. date is saved only if it is later than that value.
	 */
	public static void isSaveMatchTime(Context mContext, String lastMatch, String date) {
			String last = SharedPreferenceUtil.getStringSharedPreference(mContext.getApplicationContext(), "lastMatch");
			if(last.equals("")) last = lastMatch; // 처음 cal 기준
			try {
				Logger.e(date+" || "+last);
				// A stored value that does not parse is logged, and nothing is saved.
				Calendar compare = DateUtils.stringToCalendar(last);
				Calendar parse = DateUtils.stringToCalendar(date);
				if(parse.after(compare)) {// 이전에 저장된 값보다 파싱된 값이 클 경우
					Logger.e("last save == "+date);
					SharedPreferenceUtil.putStringSharedPreference(mContext.getApplicationContext(), "lastMatch", date);
				} 
			} catch (Exception e) {
				Logger.e(e.toString());
			}
	}
	
	/**
	 * Calendar.HOUR is the 12-hour field, so only that field is zeroed: 15:30 becomes 12:30. Both
	 * times are divided into whole days since the epoch in UTC, and the result is today's day
	 * minus dday's day, minus one. A dday three days back gives 2, and one on the same UTC day
	 * gives -1.
	 */
	public static int dDay(Calendar dday) {
		Calendar today;// 오늘 날짜 받어옴
		long ddayDays, todayDays, count;

		today = Calendar.getInstance();

		today.set(Calendar.HOUR, 0);

		ddayDays = dday.getTimeInMillis() / 86400000;
		todayDays = today.getTimeInMillis() / 86400000;
		count = todayDays - ddayDays; //24*60*60*1000(일 단위로 나타내기

		return (int)count-1;
	}
}
