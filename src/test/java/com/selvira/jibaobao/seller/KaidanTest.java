/*
 * Drives the order tab of the main screen against the stub shop server. A logged-in seller opens
 * MainActivity; the tests then fill the order form, pass a pay password back as an activity
 * result, and check what the server and the record list hold afterwards. The pay password check
 * screen is exercised two ways: as a returned result, and as a launched activity that is typed on
 * through its keyboard. Its forgot link is routed by the stored bind status. Each test shares the
 * main activity and the fragment root view set up before it.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvira.jibaobao.seller.adapter.KaidanAdapter;
import com.selvira.jibaobao.seller.fragment.KaidanFragment;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class KaidanTest extends AppTestSupport {

	/**
	 * Both fields are set in openOrderTab before each test; page is the order fragment's root
	 * view, reached through the fragment's getInstance.
	 */
	private MainActivity main;
	private View page;

	@Before
	public void openOrderTab() throws Exception {
		logIn();
		main = launch(MainActivity.class, null);
		page = KaidanFragment.getInstance().getView();
		// The balance and rate fields are filled by network tasks, so the form is ready only once
		// both are non-empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.tv_kaidan_left).length() > 0 && text(page, R.id.tv_kaidan_pay).length() > 0;
			}
		});
	}

	/**
	 * Taps the order button and expects the toast at once, which holds for the checks that stop
	 * before any network call.
	 */
	private void clickOrder(String toast) {
		page.findViewById(R.id.bt_kaidan).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Opens the pay password check from the order screen, as a tap on the pay password field does. */
	private ShadowActivity.IntentForResult openPayPasswordCheck() {
		page.findViewById(R.id.tv_pay_psd).performClick();
		// Drains the plain started-activity entry left by the tap, so a later waitForStarted(main)
		// returns the next screen instead of the pay password check.
		shadowOf(main).getNextStartedActivity();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void anOrderIsMadeOnceEveryFieldIsGiven() throws Exception {
		assertEquals("1000.00", text(page, R.id.tv_kaidan_left));
		assertEquals("*5%", text(page, R.id.tv_kaidan_pay));
		assertEquals("*2%", text(page, R.id.tv_kaidan_choujiang));
		assertTrue(text(page, R.id.tv_kaidan_xianzhi).contains("每日最大限额为5000"));

		// The missing fields are checked in form order: pay password, buyer, goods name, then
		// amount. Each click fails on the first field that is still empty.
		clickOrder("示例支付密码不能为空");
		ShadowActivity.IntentForResult check = openPayPasswordCheck();
		// Result code 200 with the payPsd extra is what the check screen returns on success; the
		// field then masks the password as six asterisks.
		shadowOf(main).receiveResult(check.intent, 200, new Intent().putExtra("payPsd", ShopServer.PAY_PASSWORD));
		assertEquals("******", text(page, R.id.tv_pay_psd));
		clickOrder("买家用户名/示例小店号不能为空");
		((TextView) page.findViewById(R.id.et_jk_id)).setText(ShopServer.BUYER_NAME);
		clickOrder("商品名不能为空");
		((TextView) page.findViewById(R.id.et_goods_name)).setText("毛巾");
		clickOrder("订单金额不能为空");
		((TextView) page.findViewById(R.id.et_order_jine)).setText("200");

		// With every field given, the order goes to the server, and the app then opens the record
		// list.
		page.findViewById(R.id.bt_kaidan).performClick();
		Intent records = waitForStarted(main);
		assertEquals(KaidanRecord.class.getName(), records.getComponent().getClassName());
		assertEquals("开单成功", ShadowToast.getTextOfLatestToast());
		// A successful order clears the buyer, goods and amount fields.
		assertEquals("", text(page, R.id.et_jk_id) + text(page, R.id.et_goods_name) + text(page, R.id.et_order_jine));
		// A 5% rate on an order of 200 takes 10, so the balance of 1000.00 becomes 990.00.
		assertEquals("990.00", ShopServer.balance());

		// The records screen is launched from the intent the app started, so that its list can be
		// read.
		final ListView list = (ListView) launch(KaidanRecord.class, records).findViewById(R.id.lv_kd);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		KaidanAdapter adapter = (KaidanAdapter) list.getAdapter();
		assertEquals(ShopServer.BUYER_NAME, adapter.getItem(0).getBuyer_name());
		assertEquals("200.00", adapter.getItem(0).getOrder_amount());
	}

	@Test
	public void payPasswordTypedOnTheKeyboardIsCheckedByTheServer() throws Exception {
		ShadowActivity.IntentForResult open = openPayPasswordCheck();
		// Launching the check screen from the captured intent gives a real activity to type into.
		final ActivityCheckPayPsd check = launch(ActivityCheckPayPsd.class, open.intent);
		assertEquals(View.VISIBLE, check.findViewById(R.id.keyboard_view).getVisibility());

		typeOnKeyboard(check, "000000");
		// Six digits fill the password, after which the keyboard hides.
		assertEquals(View.GONE, check.findViewById(R.id.keyboard_view).getVisibility());
		click(check, R.id.bt_commit_ck);
		waitForToast("支付密码错误");
		// A wrong password leaves the screen open for another try.
		assertFalse(check.isFinishing());

		// Six deletes clear the wrong digits before the right password is typed.
		typeOnKeyboard(check, "<<<<<<" + ShopServer.PAY_PASSWORD);
		click(check, R.id.bt_commit_ck);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return check.isFinishing();
			}
		});
		ShadowActivity result = shadowOf(check);
		assertEquals(200, result.getResultCode());
		assertEquals(ShopServer.PAY_PASSWORD, result.getResultIntent().getStringExtra("payPsd"));
		// The check screen's result is handed to the main activity explicitly, and the field then
		// shows the mask.
		shadowOf(main).receiveResult(open.intent, result.getResultCode(), result.getResultIntent());
		assertEquals("******", text(page, R.id.tv_pay_psd));
	}

	@Test
	public void forgottenPayPasswordGoesToBindingOrVerifyingThePhone() {
		// With bind_status "0" the forgot link leads to binding a phone for setting the pay
		// password; with "1" it leads to verifying the stored bind_mob number.
		SharedPreferencesHelper.putValueByKey(main, "bind_status", "0");
		ActivityCheckPayPsd check = launch(ActivityCheckPayPsd.class, openPayPasswordCheck().intent);
		click(check, R.id.tv_wangji_ck);
		Intent bind = shadowOf(check).getNextStartedActivity();
		assertEquals(Mine_bander_phone.class.getName(), bind.getComponent().getClassName());
		assertEquals(ActivityCheckPayPsd.TYPE_SET_PAY_PSD, bind.getIntExtra("type", 0));

		SharedPreferencesHelper.putValueByKey(main, "bind_status", "1");
		SharedPreferencesHelper.putValueByKey(main, "bind_mob", ShopServer.SELLER_PHONE);
		check = launch(ActivityCheckPayPsd.class, openPayPasswordCheck().intent);
		click(check, R.id.tv_wangji_ck);
		Intent verify = shadowOf(check).getNextStartedActivity();
		assertEquals(YanzhengPhoneActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals(ShopServer.SELLER_PHONE, verify.getStringExtra("phone"));
	}
}
