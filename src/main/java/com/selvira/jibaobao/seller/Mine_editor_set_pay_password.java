/*
 * Collects a payment password twice through a custom keypad and, if both entries match, sends them
 * DES-encoded to the server's MyUserInfos.updatePassword2 call. onCreate runs init before
 * initKeyBoard, because the keypad needs layout_input and the touch listeners call whatever
 * keyBoard holds at touch time. The first keypad's completion callback stores psd1, swaps to the
 * second input row and replaces keyBoard with a keypad on layout_input1. The second keypad stores
 * psd2 and shows btn, and pressing btn compares the two entries and either submits them or closes
 * the screen.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.contact.JBBConstant;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.CustomToast;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.KeyboardUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 *         设置支付密码
 */
public class Mine_editor_set_pay_password extends Activity implements View.OnClickListener {


	private Button btn;
	private ImageView mine_set_back;
	private LinearLayout layout_input;// 放输入框
	private LinearLayout layout_input1;
	private KeyboardUtil keyBoard;
	/**
	 * First entry, set when the first keypad reports completion; null until then.
	 */
	private String psd1;
	/**
	 * Second entry, set by the second keypad and compared with psd1 when btn is pressed.
	 */
	private String psd2;
	private TextView pay_notice;// 显示输入中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_editor_set_pay_password_layout);
		init();
		initKeyBoard();
	}

	/**
	 * Builds only the keypad for layout_input; the second keypad is created inside the first one's
	 * completion callback.
	 */
	private void initKeyBoard() {
		keyBoard = new KeyboardUtil(this, this, layout_input,
				new KeyboardUtil.InputFinishListener() {

					@Override
					public void inputHasOver(String onceText) {

						psd1 = onceText;
						keyBoard.hideKeyboard();
						layout_input.setVisibility(View.GONE);
						layout_input1.setVisibility(View.VISIBLE);
						pay_notice.setText("请再次输入示例支付密码");
						// Replacing the field means both touch listeners, which read keyBoard when
						// touched, now open this second keypad.
						keyBoard = new KeyboardUtil(Mine_editor_set_pay_password.this,
								Mine_editor_set_pay_password.this, layout_input1,
								new KeyboardUtil.InputFinishListener() {
									@Override
									public void inputHasOver(String onceText1) {

										psd2 = onceText1;
										keyBoard.hideKeyboard();
										// btn is made visible here, once psd2 holds the second
										// entry.
										btn.setVisibility(View.VISIBLE);
									}
								});

					}
				});

	}

	private void init() {
		pay_notice = (TextView) findViewById(R.id.tv_pay_notice);
		layout_input = (LinearLayout) findViewById(R.id.layout_input);
		layout_input1 = (LinearLayout) findViewById(R.id.layout_input1);
		mine_set_back = (ImageView) findViewById(R.id.mine_set_back);
		btn = (Button) findViewById(R.id.btn);
		mine_set_back.setOnClickListener(this);
		btn.setOnClickListener(this);
		layout_input.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// keyBoard is read at touch time, so after the first entry this opens the second
				// keypad; returning false leaves the touch unconsumed.
				keyBoard.showKeyboard();
				return false;
			}
		});
		layout_input1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyBoard.showKeyboard();
				return false;
			}
		});


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mine_set_back:
			finish();
			break;
		case R.id.btn:
			// A mismatch shows a toast and closes the screen rather than letting the user enter
			// the password again.
			if (psd1.equals(psd2)) {
				editPayPsd();
			} else {
				Toast.makeText(Mine_editor_set_pay_password.this, "两次输入密码不一致",
						Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		}

	}

	private void editPayPsd() {
		// With no stored userId (null or empty) the method does nothing: no request and no toast.
		final String	userId = SharedPreferencesHelper.getValueByKey(this, "userId");
		if (null != userId && !userId.equals("")) {
			new JBBAsyncTask<Void, Void, String>(this) {
				@Override
				protected String doInBackground(Void... params) {

					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", userId);
					try {
						// If encoding throws, the stack trace is printed and the request is still
						// sent with whichever fields were added.
						map.put("new_password2", DESUtil.encode(psd1, "YOUR_DES_KEY"));
						map.put("conform_password2", DESUtil.encode(psd2, "YOUR_DES_KEY"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return NetUtil.postJsonData(
							"http://app.shop.example/Jbbs/call",
							PostUtil.createParams("MyUserInfos.updatePassword2", map,
									false, Mine_editor_set_pay_password.this));
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (JsonUtil.checkResult(result)) {
						// The later setResult call replaces this one, so on success the caller
						// receives JBBConstant.RESULT_OK; on failure no result is set here.
						Mine_editor_set_pay_password.this.setResult(3);
						Toast.makeText(Mine_editor_set_pay_password.this, "设置成功", Toast.LENGTH_SHORT).show();

						Mine_editor_set_pay_password.this.setResult(JBBConstant.RESULT_OK);

					}
					// The screen closes on success and failure alike, and the server's msg is
					// shown for 1000 ms either way.
					Mine_editor_set_pay_password.this.finish();
					CustomToast.showToast(Mine_editor_set_pay_password.this,
							JsonUtil.getValue(result, "msg"), 1000);
				}
			}.execute();
		}

	}

}
