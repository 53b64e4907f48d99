/*
 * Provides a blank check that counts null and whitespace-only strings as blank, and a formatter
 * for server timestamps given in seconds.
 */
package com.selvira.jibaobao.seller.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 服务器时间（秒）转为日期，type 0：年月日时分秒，其他：年月日
	 */
	public static String getDate(long time, int type) {
		String pattern = type == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		// Seconds are multiplied by 1000 for Date; the result is formatted in the device's default
		// time zone.
		return new SimpleDateFormat(pattern).format(new Date(time * 1000));
	}
}
