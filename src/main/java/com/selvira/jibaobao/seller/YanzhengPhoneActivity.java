/*
 * Confirms the account's bound phone number with an SMS code and, when launched for setting a
 * payment password, moves on to that screen. The number comes from the phone intent extra and its
 * field is disabled, so both requests use that number. getYanzhengCode asks the server to text a
 * code, and yanzheng sends the number and the typed code, DES-encoded, to MyAccounts.checkCode. On
 * success with type TYPE_SET_PAY_PSD it starts Mine_editor_set_pay_password with request code 3.
 * onActivityResult then passes the phone back and closes once that screen reports
 * JBBConstant.RESULT_OK.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.contact.JBBConstant;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.CheckUtil;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;
import com.selvira.jibaobao.seller.util.TimeCount;

import java.util.HashMap;
import java.util.Map;

public class YanzhengPhoneActivity extends Activity implements View.OnClickListener {
	private ImageView mine_set_back;
	private TextView textView;
	private Button bt_get_yanzheng;
	private Button bt_yanzheng;
	private EditText et_mob;
	private EditText et_yanzheng;
	/**
	 * Launch purpose from the type extra, 0 if absent; a good code leads to another screen only
	 * when it equals TYPE_SET_PAY_PSD.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_editor_phone_layout);
		init();
	}
	private void init() {
		type = getIntent().getIntExtra("type", 0);
		textView=(TextView) findViewById(R.id.tv_bind_title);
		et_mob = (EditText) findViewById(R.id.et_bind_mob);
		et_yanzheng = (EditText) findViewById(R.id.et_bind_yanzheng);
		bt_get_yanzheng = (Button) findViewById(R.id.bt_get_bind_yanzheng);
		bt_yanzheng = (Button) findViewById(R.id.bt_yanzheng);
		mine_set_back = (ImageView) findViewById(R.id.mine_set_back);
		textView.setText("验证绑定手机");
		et_mob.setText(getIntent().getStringExtra("phone"));
		et_mob.setEnabled(false);
		
		mine_set_back.setOnClickListener(this);
		bt_get_yanzheng.setOnClickListener(this);
		bt_yanzheng.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_set_back:
			finish();
			break;
		case R.id.bt_get_bind_yanzheng:
			getYanzhengCode();
			break;
		case R.id.bt_yanzheng:
			yanzheng();
			break;

		default:
			break;
		}
		
	}
	private void yanzheng() {
		final String mob1 = et_mob.getText().toString();
		final String yanzheng = et_yanzheng.getText().toString();
		// checkPhoneStyle validates the field; if it fails, no request is made and the format
		// toast is shown.
		if (CheckUtil.checkPhoneStyle(this,et_mob)) {
			new JBBAsyncTask<Void, Void, String>(this){

				@Override
				protected String doInBackground(Void... arg0) {
					Map<String, String> map = new HashMap<String, String>();
					// An encoding error is only printed; the map then lacks the failed field and
					// the request goes out anyway.
					try {
						//验证手机号码

						map.put("phoneMob", DESUtil.encode(mob1, "YOUR_DES_KEY"));

						map.put("phone_codes", DESUtil.encode(yanzheng, "YOUR_DES_KEY"));

					} catch (Exception e) {

						System.err.println(e.toString());
					}


					// userId is read on the background thread and sent unencoded alongside the
					// encoded fields.
					map.put("userId", SharedPreferencesHelper.getValueByKey(YanzhengPhoneActivity.this,"userId"));
					return NetUtil.postJsonData("http://app.shop.example/Jbbs/call", PostUtil.createParams("MyAccounts.checkCode", map,false,YanzhengPhoneActivity.this));
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// msg is read before the result check so the server's own text is shown on
					// both success and failure.
					String msg = JsonUtil.getValue(result, "msg");
					if (JsonUtil.checkResult(result)) {
						Toast.makeText(YanzhengPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Any other type only shows the message and stays on this screen.
						if (type == ActivityCheckPayPsd.TYPE_SET_PAY_PSD) {
							Intent intent = new Intent(YanzhengPhoneActivity.this,Mine_editor_set_pay_password.class);
							startActivityForResult(intent, 3);
						}
					}else {
						Toast.makeText(YanzhengPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
				
			}.execute();
		}else {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void getYanzhengCode() {
		final String mob = et_mob.getText().toString();
		if (CheckUtil.checkPhoneStyle(this,et_mob)) {
			// The button's timer starts before the request is sent, so it runs even if sending
			// fails.
			TimeCount.getInstance(bt_get_yanzheng).start();
			new JBBAsyncTask<Void, Void, String>(this){

				@Override
				protected String doInBackground(Void... arg0) {
					Map<String, String> map = new HashMap<String, String>();
					// Unlike the checkCode call, the number is sent here as plain text.
					map.put("mobile_phone", mob);
					return NetUtil.postJsonData("http://app.shop.example/Jbbs/call", PostUtil.createParams("Sends.sms", map,false,YanzhengPhoneActivity.this));
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (JsonUtil.checkResult(result)) {
						String msg = JsonUtil.getValue(result, "msg");
						Toast.makeText(YanzhengPhoneActivity.this,msg, Toast.LENGTH_SHORT).show();
					}else {
						// A failed send shows a fixed message instead of the server's msg.
						Toast.makeText(YanzhengPhoneActivity.this, "发送失败，请重新发送", Toast.LENGTH_SHORT).show();
					}
				}
				
			}.execute();
		}else {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Runs for any returned screen, whatever requestCode; only JBBConstant.RESULT_OK forwards the
	 * phone in the phone extra and finishes, so any other result leaves the user here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		intent.putExtra("phone", et_mob.getText().toString());
		if (resultCode == JBBConstant.RESULT_OK) {
			YanzhengPhoneActivity.this.setResult(JBBConstant.RESULT_OK,intent);
			finish();
		}
	}
}
