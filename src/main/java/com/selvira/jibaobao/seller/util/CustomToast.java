/*
 * Shows a toast for a caller-chosen number of milliseconds: it is shown with LENGTH_LONG, and a
 * cancel is posted on the main looper after duration.
 */
package com.selvira.jibaobao.seller.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示指定时长（毫秒）的提示
 */
public class CustomToast {

	private static Toast toast;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable cancel = new Runnable() {
		public void run() {
			toast.cancel();
		}
	};

	public static void showToast(Context context, String text, int duration) {
		// The pending cancel and any earlier toast are dropped first, so a new call replaces the
		// old toast instead of being cut short by the old timer.
		handler.removeCallbacks(cancel);
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		handler.postDelayed(cancel, duration);
		toast.show();
	}
}
