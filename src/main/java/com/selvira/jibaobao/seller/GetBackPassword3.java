/*
 * Final step of mobile recovery: reads the mobile number, SMS code and user name from the intent
 * and collects a new password twice. Only if both entries are equal does it send all five values
 * to MyAccounts.findPassword. On success a toast is shown and the screen closes; otherwise the
 * server's msg is shown and the user can try again.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过电话号码设置密码
 */
public class GetBackPassword3 extends Activity implements View.OnClickListener {

	private EditText et_confirm_password;
	private EditText et_new_password;
	private Button set_password;
	private ImageView iv_rl_back;
	/**
	 * Filled from the extras set by GetBackPassword2 and sent to the server unchanged.
	 */
	private String mob, code;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_register_password_layout);
		init();

	}

	private void init() {
		mob = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		userName = getIntent().getStringExtra("userName");
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		set_password = (Button) findViewById(R.id.bt_set_password);
		iv_rl_back = (ImageView) findViewById(R.id.iv_rl_back);
		setListener();

	}

	private void setListener() {
		set_password.setOnClickListener(this);
		iv_rl_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_rl_back:
			finish();
			break;
		case R.id.bt_set_password:
			final String newPsd = et_new_password.getText().toString();
			final String confirmPsd = et_confirm_password.getText().toString();
			// Exact string comparison; two empty fields are equal and pass.
			if (newPsd.equals(confirmPsd)) {
				new JBBAsyncTask<Void, Void, String>(GetBackPassword3.this) {
					@Override
					protected String doInBackground(Void... params) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userName", userName);
						map.put("phone_codes", code);
						// Both entries go to the server, as password and password1.
						map.put("password", newPsd);
						map.put("password1", confirmPsd);
						map.put("phoneMob", mob);
						return NetUtil.postJsonData(
								"http://app.example/call",
								PostUtil.createParams(
										"MyAccounts.findPassword", map, true, GetBackPassword3.this));
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try {
							if (JsonUtil.checkResult(result)) {
								Toast.makeText(GetBackPassword3.this,
										"设置成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(GetBackPassword3.this,
										JsonUtil
												.getValue(result, "msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
			} else {
				Toast.makeText(GetBackPassword3.this, "两次输入密码不一致",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
}
