/*
 * Sixty-second countdown for a send-code button. Each one-second tick disables the button and
 * shows the remaining seconds, and onFinish restores the text captured at construction and
 * re-enables the button. getInstance creates a new timer on each call, and the caller must call
 * start.
 */
package com.selvira.jibaobao.seller.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时，倒计时结束前按钮不可用
 */
public class TimeCount extends CountDownTimer {

	private static final long TOTAL = 60000;
	private Button button;
	private CharSequence text;

	private TimeCount(Button button) {
		super(TOTAL, 1000);
		this.button = button;
		// Captured now, so the timer must be created while the button still shows its normal
		// label.
		this.text = button.getText();
	}

	public static TimeCount getInstance(Button button) {
		return new TimeCount(button);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
