/*
 * Reads server JSON replies. Lookups fall back to "" or null instead of throwing, checkResult
 * reads result_code through getValue, and the list readers pull the "data" array with getValue
 * before mapping each element to a bean with Gson.
 */
package com.selvira.jibaobao.seller.util;

import com.selvira.jibaobao.seller.bean.KaidanInfo;
import com.selvira.jibaobao.seller.bean.MyFinancesInfo;
import com.selvira.jibaobao.seller.bean.Version;
import com.selvira.jibaobao.seller.bean.YanzhengInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: json解析类
 */
public abstract class JsonUtil {

	/**
	 * Returns "" for blank input, text that is not a JSON object, or a missing key.
	 */
	public static String getValue(String str, String key) {
		String value = "";
		if (StringUtils.isBlank(str))
			return value;
		try {
			JSONObject jb = new JSONObject(str);
			value = getValueByKey(jb, key);
		} catch (JSONException e) {
		}
		return value;
	}

	public static JSONArray getJSONArray(String str, String key) {
		JSONArray obj = null;

		if (StringUtils.isBlank(str))
			return obj;
		try {
			JSONObject jb = new JSONObject(str);
			if (jb.has(key))
				obj = jb.getJSONArray(key);
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * A value that is not a string is returned through getString's conversion, and any failure
	 * gives "".
	 */
	public static String getValueByKey(JSONObject jsonObject, String key) {
		String value = "";
		try {
			if (jsonObject.has(key))
				value = jsonObject.getString(key);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Reads data.android from the reply into a Version; a missing path or bad JSON gives null.
	 */
	public static Version getVersion(String result) {
		Version v = null;
		try {
			Gson gson = new Gson();
			JSONObject obj = new JSONObject(result).getJSONObject("data").getJSONObject("android");
			v = gson.fromJson(obj.toString(), Version.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}
	public static boolean checkResult(String result) {
		boolean isSuccess = false;
		if (result != null && !"".equals(result)) {
			String result_code = JsonUtil.getValue(result, "result_code");
			if (!"".equals(result_code)) {
				// A result_code that is not numeric makes parseInt throw NumberFormatException,
				// which reaches the caller.
				int code = Integer.parseInt(result_code);
				if (code == 200) {
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	public static MyFinancesInfo getMyFinancesInfo(String str){
		Gson gson = new Gson();
		return gson.fromJson(str, MyFinancesInfo.class);
	}
	
	/**
	 * A missing "data" key makes getValue return "", which fails to parse as an array, so the
	 * result is an empty list; if parsing fails partway, the elements read so far are kept.
	 */
	public static List<KaidanInfo> getKaidanInfos(String kaidan){
		List<KaidanInfo> list = new ArrayList<KaidanInfo>();
		String data = getValue(kaidan, "data");
		try {
			JSONArray array = new JSONArray(data);
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				KaidanInfo kaidanInfo = gson.fromJson(array.get(i).toString(), KaidanInfo.class);
				list.add(kaidanInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Works like getKaidanInfos, but maps each element of "data" to a YanzhengInfo.
	 */
	public static List<YanzhengInfo> getYanzhengInfos(String yanzheng){
		List<YanzhengInfo> list = new ArrayList<YanzhengInfo>();
		String data = getValue(yanzheng, "data");
		try {
			JSONArray array = new JSONArray(data);
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				YanzhengInfo yanzhengInfo = gson.fromJson(array.get(i).toString(), YanzhengInfo.class);
				list.add(yanzhengInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
