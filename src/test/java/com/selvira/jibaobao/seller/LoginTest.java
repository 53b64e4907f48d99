/*
 * Exercises the login screen against the stub server. Right credentials start the main screen and
 * store the seller id under userId. Empty fields and a wrong password keep the user on login. A
 * stored id skips login, and the call-centre link starts a dial intent.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class LoginTest extends AppTestSupport {

	/**
	 * Fills both fields and taps login; tests that expect a server reply still have to wait for
	 * it.
	 */
	static void logInAs(LoginActivity login, String name, String password) {
		type(login, R.id.et_name, name);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
	}

	@Test
	public void rightNameAndPasswordOpenTheMainScreenAndStoreTheUser() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		logInAs(login, ShopServer.SELLER_NAME, ShopServer.SELLER_PASSWORD);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals(ShopServer.SELLER_ID, SharedPreferencesHelper.getValueByKey(login, "userId"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordStayOnLogin() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.bt_login);
		// Empty fields are caught before any network call, so the toast is already there after the
		// click.
		assertEquals("登录名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_name, ShopServer.SELLER_NAME);
		click(login, R.id.bt_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		logInAs(login, ShopServer.SELLER_NAME, "wrong1");
		waitForToast("用户名或密码错误");
		// A failed login starts nothing and leaves userId as the empty string the helper returns
		// for it.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SharedPreferencesHelper.getValueByKey(login, "userId"));
	}

	@Test
	public void aStoredUserGoesStraightToTheMainScreen() {
		logIn();
		LoginActivity login = launch(LoginActivity.class, null);
		// With a user stored, the main screen is started during launch itself, so no wait is
		// needed.
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void callCentreDialsTheNumber() {
		LoginActivity login = launch(LoginActivity.class, null);
		// A dialer activity is registered for this exact intent so that it resolves in
		// Robolectric's package manager.
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.activityInfo.name = "com.android.dialer.Dialer";
		shadowOf(login.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		click(login, R.id.tv_call_center);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals("tel:400-000-0000", started.getDataString());
	}
}
