/*
 * Holds process-wide singletons that are set once in onCreate: the application instance, the
 * Universal Image Loader configuration and display options, and the domain map read through
 * NetUtil. The static getters return null until this onCreate has run, so callers rely on Android
 * creating the Application before any activity or service.
 */
package com.selvira.jibaobao.seller.app;

import android.app.Application;

import com.selvira.jibaobao.seller.R;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

public class JBBSellerApplication extends Application {

	private static JBBSellerApplication instance;
	private static ImageLoaderConfiguration config;
	private static DisplayImageOptions options;
	// 域名信息：payment_domain, payment_url, image_domain
	private static Map<String, String> map;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		config = new ImageLoaderConfiguration.Builder(this).build();
		// Loading, empty-URI and failed images all show the same default drawable, and decoded
		// images are kept in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default)
				.showImageForEmptyUri(R.drawable.img_default)
				.showImageOnFail(R.drawable.img_default).cacheInMemory(true)
				.build();
		map = NetUtil.getUrl(this);
	}

	public static JBBSellerApplication getInstance() {
		return instance;
	}

	public static ImageLoaderConfiguration getConfig() {
		return config;
	}

	public static DisplayImageOptions getOptions() {
		return options;
	}

	public static Map<String, String> getMap() {
		return map;
	}
}
