/*
 * First step of recovering the login password: the user enters a user name and the text of a
 * locally drawn captcha. MyAccounts.findByUserName is called only when the captcha matches,
 * ignoring case. The data field of the reply is URL-decoded, DES-decoded and parsed as JSON to get
 * the nickname, email and mobile, which go with the user name to GetBackPassword2. A server error
 * or a wrong captcha shows a message and draws a new captcha, so each failed attempt needs a fresh
 * code.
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

import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.Code;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过用户名，验证码找回登陆密码
 */
public class GetBackPassword extends Activity implements View.OnClickListener {

	private EditText info,yanzhengma;
	private TextView to_login, change;
	private ImageView back, yanzheng;
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		initView();
	}

	private void initView() {
		info = (EditText) findViewById(R.id.et_find_info);
		yanzhengma = (EditText) findViewById(R.id.et_find_yanzheng);
		to_login = (TextView) findViewById(R.id.tv_to_login);
		change = (TextView) findViewById(R.id.tv_change);
		back = (ImageView) findViewById(R.id.iv_back);
		yanzheng = (ImageView) findViewById(R.id.iv_find_yanzheng);
		next = (Button) findViewById(R.id.bt_next);
		// next() compares against Code.getInstance().getCode(), so the image drawn here, or on
		// refresh, is the one the user must copy.
		yanzheng.setImageBitmap(Code.getInstance().createBitmap());
		setListener();
	}

	private void setListener() {
		to_login.setOnClickListener(this);
		change.setOnClickListener(this);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow and the login link both just close this screen.
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_to_login:
			finish();
			break;
		case R.id.tv_change:
			yanzheng.setImageBitmap(Code.getInstance().createBitmap());
			break;
		case R.id.bt_next:
			next();
			break;
		}
	}

	private void next() {
		String code = yanzhengma.getText().toString();
		// Case-insensitive, so typing "ab3x" matches a drawn "AB3X".
		if (code.equalsIgnoreCase(Code.getInstance().getCode())) {
			new JBBAsyncTask<Void, Void, String>(GetBackPassword.this) {

				@Override
				protected String doInBackground(Void... params) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", info.getText().toString());
					return NetUtil.postJsonData("http://app.example/call", PostUtil
							.createParams("MyAccounts.findByUserName", map, false,
									GetBackPassword.this));
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						if (JsonUtil.checkResult(result)) {
							String str = JsonUtil
									.getValue(result, "data");
							// The payload is URL-decoded before DES decoding, and only then parsed
							// as JSON. Any failure, including a missing key in the JSON, is only
							// printed and the screen stays open.
							String deStr = DESUtil.decode(
									URLDecoder.decode(str, "utf-8"), "DES_KEY_PLACEHOLDER");
							JSONObject jsonObject = new JSONObject(deStr);
							Intent intent = new Intent(GetBackPassword.this,
									GetBackPassword2.class);
							intent.putExtra("nick",
									jsonObject.getString("nickName"));
							intent.putExtra("email",
									jsonObject.getString("email"));
							intent.putExtra("phoneMob",
									jsonObject.getString("phoneMob"));
							intent.putExtra("userName", info.getText().toString());
							startActivity(intent);
							finish();
						}else {
							Toast.makeText(GetBackPassword.this,JsonUtil.getValue(result, "msg"), Toast.LENGTH_SHORT).show();
							yanzheng.setImageBitmap(Code.getInstance().createBitmap());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} else {
			// A fresh captcha is drawn alongside the toast, so a wrong guess cannot be retried
			// against the same image.
			yanzheng.setImageBitmap(Code.getInstance().createBitmap());
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
