/*
 * Reads this app's versionName through the application-wide context, which requires
 * JBBSellerApplication.onCreate to have run. Any lookup failure is printed and yields an empty
 * string.
 */
package com.selvira.jibaobao.seller.util;

import android.content.Context;

import com.selvira.jibaobao.seller.app.JBBSellerApplication;

public class ApkUtil {

	// 清单文件中的versionName
	public static String getVersionName() {
		Context context = JBBSellerApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
