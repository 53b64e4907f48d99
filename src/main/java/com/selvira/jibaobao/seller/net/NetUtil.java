/*
 * Sends requests to the app server and turns replies into strings or maps. postJsonData posts a
 * JSON string as a form field and returns the body, or null on any failure. getUrl runs that same
 * call on a background task to fetch the domain configuration. It returns its map at once and
 * fills it only later, when onPostExecute runs on the main thread.
 */
package com.selvira.jibaobao.seller.net;

import android.content.Context;

import com.selvira.jibaobao.seller.util.CustomToast;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.PostUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	// 访问网络的的方法
	public static String postJsonData(String url, String json) {
		String result = null;
		// 创建请求和响应参数对象
		HttpParams httpParams = new BasicHttpParams();
		// Both the connect wait and the wait for response data are capped at ten seconds each.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpPost httpPost = new HttpPost(url);// 使用Post请求
		try {
			// The JSON is URL-encoded here and then form-encoded again by the entity, so the
			// server must decode the "data" value once more after normal form decoding.
			String str = URLEncoder.encode(json, "utf-8");
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("data", str));
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			httpPost.setEntity(entity);// 设置Post的内容
		} catch (UnsupportedEncodingException e) {
			// An encoding failure leaves the post without a body, and it is still sent below.
			e.printStackTrace();
		}

		HttpClient httpClient = new DefaultHttpClient(httpParams);// 创建HttpClient

		HttpResponse httpResponse; // 声明Response对象

		try {
			httpResponse = httpClient.execute(httpPost);// 执行post请求
			// Only status 200 yields a body; any other status leaves result null, the same as an
			// IO failure.
			int code = httpResponse.getStatusLine().getStatusCode();// 获取Http连接状态码
																	// 200表示成功
			if (code == 200) {
				HttpEntity responseEntity = httpResponse.getEntity(); // 获得返回结果实体

				result = EntityUtils.toString(responseEntity); // 获取返回结果中的内容
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	public static Map getUrl(final Context context) {
		// Callers get this map while it is still empty; the three keys appear only after the
		// request finishes.
		final Map<String, String> map = new HashMap<String, String>();
		new JBBAsyncTask<Void, Void, String>(context) {

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://app.shop.example/Jbbs/call";
				String json = PostUtil.createParams("Configs.domain",
						null, false, context);
				return NetUtil.postJsonData(url, json);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {	
					// A null result means no 200 reply arrived, so a network-error toast is shown
					// and the map stays empty.
					if (result != null) {
						JSONObject jsono = new JSONObject(result)
								.getJSONObject("data");
						// If "data" or any key is missing, the JSONException stops filling here,
						// so keys written earlier remain and later ones are absent.
						map.put("payment_domain",
								jsono.getString("payment_domain"));
						map.put("payment_url",
								jsono.getString("payment_url"));
						map.put("image_domain",
								jsono.getString("image_domain"));
					} else {
						CustomToast.showToast(context, "当前网络异常", 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.execute();
		return map;
	}
}
