/*
 * Checks the logged-in main screen. Its second tab changes the title, shows the order buttons and
 * hides the scan and coupon-record ones. Member info fetched in the background ends up in
 * preferences, and exit clears the stored user and opens login.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.util.concurrent.Callable;

import org.junit.Test;

import shopstub.ShopServer;

public class MainTest extends AppTestSupport {

	@Test
	public void secondTabSwitchesTitleAndButtonsAndMemberInfoIsStored() throws Exception {
		logIn();
		final MainActivity main = launch(MainActivity.class, null);
		// The tab widget's first child is the strip that holds the two tab views.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs1)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("商家开单", ((TextView) tabs.getChildAt(1)).getText().toString());

		tabs.getChildAt(1).performClick();
		assertEquals("商家开单", text(main.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_kd_record).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_exit).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_saomiao).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_yz_record).getVisibility());

		// The member info arrives from a network task; once bind_mob is filled, the bind status
		// has been stored as well.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(SharedPreferencesHelper.getValueByKey(main, "bind_mob"));
			}
		});
		assertEquals("1", SharedPreferencesHelper.getValueByKey(main, "bind_status"));
		assertEquals(ShopServer.SELLER_PHONE, SharedPreferencesHelper.getValueByKey(main, "bind_mob"));
	}

	@Test
	public void exitForgetsTheUserAndOpensLogin() throws Exception {
		logIn();
		MainActivity main = launch(MainActivity.class, null);
		// Exit clears userId and then opens login.
		click(main, R.id.tv_exit);
		assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
		assertEquals("", SharedPreferencesHelper.getValueByKey(main, "userId"));
	}
}
