/*
 * Follows the path for a forgotten login password. The login screen's forget link opens the
 * captcha step; the user name and captcha lead to the phone step; an SMS code leads to the
 * new-password step; and the new password then logs in. Code.getInstance() is read to get the
 * captcha currently shown. Each step's screen is launched from the intent the previous step
 * started.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.selvira.jibaobao.seller.util.Code;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class RecoveryTest extends AppTestSupport {

	/** From the login screen's forgot link to the captcha step, with the user name given. */
	private GetBackPassword openCaptchaStep(String userName) {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.tv_forget_psd);
		GetBackPassword captcha = launch(GetBackPassword.class, shadowOf(login).getNextStartedActivity());
		type(captcha, R.id.et_find_info, userName);
		return captcha;
	}

	private static Intent submitRightCaptcha(GetBackPassword captcha) throws Exception {
		// The captcha is typed in lower case here and as shown elsewhere, and both are accepted.
		type(captcha, R.id.et_find_yanzheng, Code.getInstance().getCode().toLowerCase());
		click(captcha, R.id.bt_next);
		return waitForStarted(captcha);
	}

	@Test
	public void loginPasswordIsSetAgainThroughAnSmsCode() throws Exception {
		GetBackPassword captcha = openCaptchaStep(ShopServer.SELLER_NAME);
		String shown = Code.getInstance().getCode();
		type(captcha, R.id.et_find_yanzheng, "0000");
		click(captcha, R.id.bt_next);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong captcha replaces the shown code with a new one.
		assertNotEquals(shown, Code.getInstance().getCode());

		GetBackPassword2 phoneStep = launch(GetBackPassword2.class, submitRightCaptcha(captcha));
		// The phone step greets the user by nickname and shows the bound phone from the server.
		assertEquals(ShopServer.SELLER_NICK + "，您好", text(phoneStep.getWindow().getDecorView(), R.id.tv_getbackpsd_nick));
		assertEquals(ShopServer.SELLER_PHONE, text(phoneStep.getWindow().getDecorView(), R.id.tv_getbackpsd_phone));
		click(phoneStep, R.id.bt_getbackpsd_getyanzheng);
		waitForToast("验证码已发送");
		Button getCode = (Button) phoneStep.findViewById(R.id.bt_getbackpsd_getyanzheng);
		assertFalse(getCode.isEnabled());
		// After a code is sent the button stays disabled for a countdown; idling the main looper
		// for 61 seconds of fake time runs it out and enables the button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getCode.isEnabled());

		type(phoneStep, R.id.et_getbackpsd_yanzheng, ShopServer.smsCode(ShopServer.SELLER_PHONE));
		click(phoneStep, R.id.bt_getbackpsd_next);
		GetBackPassword3 passwordStep = launch(GetBackPassword3.class, shadowOf(phoneStep).getNextStartedActivity());
		type(passwordStep, R.id.et_new_password, "new456");
		type(passwordStep, R.id.et_confirm_password, "new456");
		click(passwordStep, R.id.bt_set_password);
		// This toast appears once the server accepts the new password.
		waitForToast("设置成功");

		LoginActivity login = launch(LoginActivity.class, null);
		// The new password now logs in.
		LoginTest.logInAs(login, ShopServer.SELLER_NAME, "new456");
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void unknownUserGetsTheServersMessage() throws Exception {
		GetBackPassword captcha = openCaptchaStep("nobody");
		type(captcha, R.id.et_find_yanzheng, Code.getInstance().getCode());
		click(captcha, R.id.bt_next);
		// After a correct captcha, an unknown name gets the server's user-not-found message.
		waitForToast("用户不存在");
	}

	@Test
	public void emailWayOpensTheEmailScreen() throws Exception {
		GetBackPassword2 phoneStep = launch(GetBackPassword2.class, submitRightCaptcha(openCaptchaStep(ShopServer.SELLER_NAME)));
		click(phoneStep, R.id.tv_fangshi);
		// Picks the second entry of the way chooser dialog; the contact field then shows the
		// seller's email, and next opens the email screen.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals(ShopServer.SELLER_EMAIL, text(phoneStep.getWindow().getDecorView(), R.id.tv_getbackpsd_phone));
		click(phoneStep, R.id.bt_getbackpsd_next);
		assertEquals(GetBackPsdByEmail.class.getName(),
				shadowOf(phoneStep).getNextStartedActivity().getComponent().getClassName());
		// Launched with no intent only to check that the email screen starts.
		launch(GetBackPsdByEmail.class, null);
	}
}
