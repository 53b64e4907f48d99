package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as Android does (application, then the launcher activity) with Robolectric as its host and
 * the stub shop server up, and prints what each screen shows: mvn test -Dtest=AppStart
 */
public class AppStart extends AppTestSupport {

	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			out.append(text.length() > 0 ? "[" + text.getText() + "] " : "[" + text.getHint() + "...] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void show(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ": ");
		print(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	@Test
	public void start() throws Exception {
		Activity welcome = launchFromLauncher();
		show(welcome);
		Intent next = waitForStarted(welcome);
		show(launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
	}
}
