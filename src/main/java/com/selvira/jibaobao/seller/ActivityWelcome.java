/*
 * Shows the welcome layout while asking the server (Configs.checkVersion with type seller) for the
 * latest seller app version. When the reported version string differs from the installed one, a
 * new WelcomeTask is passed to Downloader together with the force flag and download URL, and its
 * update check is started. In every other case (failed call, no version parsed, same version)
 * WelcomeTask runs directly. WelcomeTask waits three seconds, checks connectivity, then opens
 * LoginActivity and closes this screen.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.selvira.jibaobao.seller.bean.Version;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.ApkUtil;
import com.selvira.jibaobao.seller.util.Downloader;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎界面
 * 
 */
public class ActivityWelcome extends Activity {

	/**
	 * Obtained in onCreate before the version check starts; used by isNetWorkAvailable.
	 */
	private ConnectivityManager cm;
	private boolean isNetWork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		checkVersion();
	}

	private void checkVersion() {
		new JBBAsyncTask<Void, Void, String>(ActivityWelcome.this) {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "seller");
				String json = PostUtil.createParams("Configs.checkVersion",
						map, false, ActivityWelcome.this);
				return NetUtil.postJsonData("http://app.example/call", json);
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (JsonUtil.checkResult(result)) {
					Version v = JsonUtil.getVersion(result);
					if (v != null) {
						System.out.println(v.getLatestVersion() + "///"
								+ ApkUtil.getVersionName());

						// Plain string inequality, so any difference counts as an update: "1.0"
						// against "1.0.1" triggers the downloader, whichever is newer.
						if (!v.getLatestVersion().equals(
								ApkUtil.getVersionName())) {

							Downloader downloader = new Downloader(
									ActivityWelcome.this,
									v.isUpdatedByForce(), v.getDownloadUrl(),
									new WelcomeTask());
							downloader.checkUpdate();
						} else {
							new WelcomeTask().execute();
						}
					} else {
						new WelcomeTask().execute();
					}
				} else {
					new WelcomeTask().execute();
				}
			};
		}.execute();
	}

	private class WelcomeTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Runs on the background thread, so the three-second splash delay does not block
				// the UI.
				Thread.sleep(3000);
				isNetWorkAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Intent intent = new Intent(ActivityWelcome.this, LoginActivity.class);
			startActivity(intent);
			finish();

		}
	}

	// 判断是否有已连接的网络
	private void isNetWorkAvailable() {
		// Sets isNetWork to true if any listed network reports CONNECTED.
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		for (NetworkInfo info : infos) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				isNetWork = true;
			}
		}
	}

}
