package com.obsavel.videoeditor.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	private static long lastSystemTime = 0;

	/**
	 * 获取当前时间戳
	 * @return
	 */
	public static long getCurTimeMillis(){
		return System.currentTimeMillis();
	}
	/**
	 * 将初始化时间作为上一次系统时间，用来比较
	 */
	public static void setLastTimeMillis(){
		lastSystemTime = getCurTimeMillis();
	}
	/**
	 * 获取两个时间差
	 * @return
	 */
	public static long getGapTimeMillis(){
		return getCurTimeMillis() - lastSystemTime;
	}
	
	public static String getTimes() {
		long ut = SystemClock.elapsedRealtime() / 1000;
		if (ut == 0) {
			ut = 1;
		}
		int m = (int) ((ut / 60) % 60);
		int h = (int) (ut / 3600);
		return String.valueOf(h) + "hours" + m + "minutes";
	}

	/**
	 * 获取当前时间的格式化字符串，format为true时带分隔符
	 */
	public static String getDate(boolean format) {
		String formatString = "yyyyMMddHHmmss";
		if (format) {
			formatString = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat(formatString);
		// 将日期时间格式化
		return sDateFormat.format(new Date());
	}
}
