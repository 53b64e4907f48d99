/*
 * Keeps at most one loading dialog in a static field. Showing a new one first closes any existing
 * one, and closing always clears the reference even when the dialog was already hidden.
 */
package com.selvira.jibaobao.seller.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.selvira.jibaobao.seller.R;

/**
 * 加载中的进度框
 */
public class PromptManager {

	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context) {
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.loading));
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
