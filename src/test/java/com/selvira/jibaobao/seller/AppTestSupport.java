package com.selvira.jibaobao.seller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopstub.ShopServer;

/** Starts the stub shop server before the app starts, and helps tests wait for the app's network tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@BeforeClass
	public static void startServer() {
		ShopServer.start(80);
	}

	@Before
	public void resetServer() {
		ShopServer.reset();
	}

	/** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the activity starts another one, and returns that intent. */
	static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the manifest names as the launcher, as the home screen would. */
	static Activity launchFromLauncher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static void logIn() {
		SharedPreferencesHelper.putValueByKey(RuntimeEnvironment.getApplication(), "userId", ShopServer.SELLER_ID);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps the digits on the activity's pay password keyboard (the listener KeyboardUtil registered). */
	static void typeOnKeyboard(Activity activity, String digits) {
		KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keyboard,
				"getOnKeyboardActionListener");
		for (char c : digits.toCharArray()) {
			int code = c == '<' ? Keyboard.KEYCODE_DELETE : c;
			listener.onKey(code, new int[] { code });
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
