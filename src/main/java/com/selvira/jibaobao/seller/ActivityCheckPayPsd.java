/*
 * Asks the seller to type the payment password on a custom keypad, sends it DES-encrypted with the
 * stored userId to the server's MyOrders.validatePassword call, and on success returns the plain
 * password to the caller as the "payPsd" extra with result code 200. The keypad callback stores
 * the finished input in payPsd, and the commit button sends whatever was stored there. The forget
 * link routes by the stored bind_status: when it is "0" the user goes to phone binding, otherwise
 * to phone verification with the stored number. Both routes are tagged TYPE_SET_PAY_PSD.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.KeyboardUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivityCheckPayPsd extends Activity implements View.OnClickListener {

	private LinearLayout layout_input1;
	private KeyboardUtil keyBoard;

	private Button commit;

	/**
	 * Holds the text the keypad delivered when input ended; yanzheng() reads it both for the
	 * request and for the returned extra.
	 */
	private String payPsd;

	/** 绑定手机 */
	public static final int TYPE_BIND = 0;

	/** 修改支付密码 */
	public static final int TYPE_SET_PSD = 1;

	/** 设置新密码 */
	public static final int TYPE_SET_PAY_PSD = 2;

	/**
	 * Phone-binding flag read from shared preferences at startup; a value of "0" sends the forget
	 * link to binding first.
	 */
	private String status;

	/**
	 * Bound mobile number from preferences, handed to the verification screen as the "phone"
	 * extra.
	 */
	private String phone;

	private TextView wangji;

	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_pay_password);
		initView();
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.iv_back_ck);
		layout_input1 = (LinearLayout) findViewById(R.id.layout_input_ck);
		commit = (Button) findViewById(R.id.bt_commit_ck);
		wangji = (TextView) findViewById(R.id.tv_wangji_ck);

		phone = SharedPreferencesHelper.getValueByKey(ActivityCheckPayPsd.this,
				"bind_mob");
		status = SharedPreferencesHelper.getValueByKey(this, "bind_status");

		// The keypad draws into layout_input1 and calls back once input is complete; the callback
		// keeps the content and hides the keypad. It is shown immediately so typing can start
		// without a tap.
		keyBoard = new KeyboardUtil(this, this, layout_input1,
				new KeyboardUtil.InputFinishListener() {

					@Override
					public void inputHasOver(String content) {
						payPsd = content;
						keyBoard.hideKeyboard();
					}

				});
		keyBoard.showKeyboard();

		setListener();

	}

	private void setListener() {
		commit.setOnClickListener(this);
		back.setOnClickListener(this);
		wangji.setOnClickListener(this);
		// Touching the input row brings the keypad back after it has hidden itself; returning
		// false lets the touch reach other handlers as well.
		layout_input1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.showKeyboard();
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_ck:
			finish();
			break;

		case R.id.tv_wangji_ck: {

			// Status "0" means no phone is bound, so the user is sent to bind one, with a toast
			// explaining why, instead of verifying a number.
			if (status.equals("0")) {
				Intent intent = new Intent(ActivityCheckPayPsd.this,
						Mine_bander_phone.class);
				intent.putExtra("type", TYPE_SET_PAY_PSD);
				startActivity(intent);
				Toast.makeText(ActivityCheckPayPsd.this, "请先绑定手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(ActivityCheckPayPsd.this,
						YanzhengPhoneActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("type", TYPE_SET_PAY_PSD);
				startActivity(intent);
			}
			break;
		}
		case R.id.bt_commit_ck:
			yanzheng();
			break;
		}
	}

	/**
	 * Nothing is sent when the stored userId is null or empty, so the button then does nothing.
	 */
	private void yanzheng() {
		final String userId = SharedPreferencesHelper.getValueByKey(
				ActivityCheckPayPsd.this, "userId");
		if (userId != null && !userId.equals("")) {
			new JBBAsyncTask<Void, Void, String>(ActivityCheckPayPsd.this) {

				@Override
				protected String doInBackground(Void... params) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", userId);
					// If encryption throws, the stack trace is printed and the request goes out
					// with only the userId field.
					try {
						map.put("password", DESUtil.encode(payPsd,
								"DES_KEY_PLACEHOLDER"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					return NetUtil.postJsonData(
							"http://app.example/call",
							PostUtil.createParams("MyOrders.validatePassword",
									map, false, ActivityCheckPayPsd.this));
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					String msg = JsonUtil.getValue(result, "msg");
					// On success the screen closes after handing back the password; the server's
					// msg is shown as a toast whether or not the check passed.
					if (JsonUtil.checkResult(result)) {
						Intent intent = new Intent();
						intent.putExtra("payPsd", payPsd);
						ActivityCheckPayPsd.this.setResult(200, intent);
						finish();
					}
					Toast.makeText(ActivityCheckPayPsd.this, msg,
							Toast.LENGTH_SHORT).show();
				};

			}.execute();
		}
	}
}
