/*
 * Covers phone binding, phone verification and pay password setting. Both phone screens get an SMS
 * code through the stub server and then open the set-password screen. That screen takes the same
 * six digits twice before the check screen accepts the new password. Every test starts logged in.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class PhoneTest extends AppTestSupport {

	@Before
	public void logInFirst() {
		logIn();
	}

	/**
	 * The type extra the phone screens are opened with when they lead on to setting the pay
	 * password.
	 */
	private static Intent setPayPassword() {
		return new Intent().putExtra("type", ActivityCheckPayPsd.TYPE_SET_PAY_PSD);
	}

	/**
	 * Requests a code and waits for the server's confirmation toast.
	 */
	private static void sendCode(Activity activity) throws Exception {
		click(activity, R.id.bt_get_bind_yanzheng);
		waitForToast("验证码已发送");
	}

	@Test
	public void phoneIsBoundWithItsSmsCodeThenThePayPasswordIsSet() throws Exception {
		Mine_bander_phone bind = launch(Mine_bander_phone.class, setPayPassword());
		// Ten digits are refused locally before any request, so the toast is there at once; the
		// eleven-digit number below is accepted.
		type(bind, R.id.et_bind_mob, "1391234567");
		click(bind, R.id.bt_get_bind_yanzheng);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

		type(bind, R.id.et_bind_mob, "13912345678");
		sendCode(bind);
		// The stub server reports the code it sent to this number.
		type(bind, R.id.et_bind_yanzheng, ShopServer.smsCode("13912345678"));
		click(bind, R.id.bt_yanzheng);
		assertEquals(Mine_editor_set_pay_password.class.getName(), waitForStarted(bind).getComponent().getClassName());
		// The server records the newly bound number.
		assertEquals("13912345678", ShopServer.boundPhone());
	}

	@Test
	public void boundPhoneIsVerifiedWithItsSmsCode() throws Exception {
		YanzhengPhoneActivity verify = launch(YanzhengPhoneActivity.class,
				setPayPassword().putExtra("phone", ShopServer.SELLER_PHONE));
		assertEquals(ShopServer.SELLER_PHONE, text(verify.getWindow().getDecorView(), R.id.et_bind_mob));
		// The verify screen shows the given phone as read-only.
		assertFalse(verify.findViewById(R.id.et_bind_mob).isEnabled());
		sendCode(verify);
		String code = ShopServer.smsCode(ShopServer.SELLER_PHONE);
		// Picks a wrong code that cannot equal the real one: "111111" only when the real code is
		// "000000".
		type(verify, R.id.et_bind_yanzheng, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.bt_yanzheng);
		waitForToast("验证码错误");

		type(verify, R.id.et_bind_yanzheng, code);
		click(verify, R.id.bt_yanzheng);
		assertEquals(Mine_editor_set_pay_password.class.getName(), waitForStarted(verify).getComponent().getClassName());
	}

	@Test
	public void payPasswordTypedTwiceIsSetAndThenAccepted() throws Exception {
		final Mine_editor_set_pay_password set = launch(Mine_editor_set_pay_password.class, null);
		typeOnKeyboard(set, "246810");
		// After the first six digits, the second entry row is shown.
		assertEquals(View.VISIBLE, set.findViewById(R.id.layout_input1).getVisibility());
		typeOnKeyboard(set, "246810");
		// A matching second entry shows the confirm button.
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn).getVisibility());
		click(set, R.id.btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return set.isFinishing();
			}
		});
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());

		// The check screen then accepts the new password and finishes with result 200.
		final ActivityCheckPayPsd check = launch(ActivityCheckPayPsd.class, null);
		typeOnKeyboard(check, "246810");
		click(check, R.id.bt_commit_ck);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return check.isFinishing();
			}
		});
		assertEquals(200, shadowOf(check).getResultCode());
	}

	@Test
	public void twoDifferentEntriesAreRefused() {
		Mine_editor_set_pay_password set = launch(Mine_editor_set_pay_password.class, null);
		typeOnKeyboard(set, "246810");
		typeOnKeyboard(set, "135790");
		click(set, R.id.btn);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// On a mismatch the screen shows the toast and finishes.
		assertTrue(set.isFinishing());
	}
}
