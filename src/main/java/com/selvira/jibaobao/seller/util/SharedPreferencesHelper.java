/*
 * Wraps the private preferences file named by JBBConstant.SP_USER_INFO with string-only get, put
 * and remove. A missing key reads back as an empty string, and every write uses commit, which
 * writes synchronously.
 */
package com.selvira.jibaobao.seller.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvira.jibaobao.seller.contact.JBBConstant;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储：商家信息保存在JBBConstant.SP_USER_INFO中
 */
public class SharedPreferencesHelper {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(JBBConstant.SP_USER_INFO,
				Context.MODE_PRIVATE);
	}

	public static String getValueByKey(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putValueByKey(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void removeValueByKey(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	// 保存登录返回的用户信息（userId等），每个字段一个键
	public static void putUser(Context context, String user)
			throws JSONException {
		// Each top-level field becomes its own preference. getString stores numbers, booleans and
		// nested objects as their text, and invalid JSON throws before anything is written. Keys
		// absent from this JSON keep their old values.
		JSONObject json = new JSONObject(user);
		SharedPreferences.Editor editor = getPreferences(context).edit();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			editor.putString(key, json.getString(key));
		}
		editor.commit();
	}
}
