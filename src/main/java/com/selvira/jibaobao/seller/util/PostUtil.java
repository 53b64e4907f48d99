/*
 * Builds the JSON request body from a method name, a params object and the encrypt flag. When
 * encrypt is true, each non-null value is DES-encrypted with JBBConstant.ENCRYPT_KEY while keys
 * stay plain.
 */
package com.selvira.jibaobao.seller.util;

import android.content.Context;

import com.selvira.jibaobao.seller.contact.JBBConstant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼装接口请求：{"method":接口名,"params":{参数},"encrypt":参数值是否经DES加密}
 */
public class PostUtil {

	public static String createParams(String method, Map<String, String> params,
			boolean encrypt, Context context) {
		JSONObject json = new JSONObject();
		// A JSON or encryption failure is only printed, so the returned string can lack some or
		// all of the three fields.
		try {
			JSONObject values = new JSONObject();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String value = entry.getValue();
					if (encrypt && value != null) {
						value = DESUtil.encode(value, JBBConstant.ENCRYPT_KEY);
					}
					// A null value is put as-is, and JSONObject.put with null removes the key
					// rather than storing it.
					values.put(entry.getKey(), value);
				}
			}
			json.put("method", method);
			json.put("params", values);
			json.put("encrypt", encrypt);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
