/*
 * Signs a seller in. onResume goes straight to MainActivity whenever a userId is already stored.
 * Otherwise the screen offers three actions: dialling the service line, opening password recovery,
 * or logging in. login rejects empty trimmed fields, then on a background thread DES-encodes the
 * name and password and sends them with type "seller". On success it DES-decodes the returned
 * data, hands it to SharedPreferencesHelper.putUser, opens MainActivity and finishes.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.contact.JBBConstant;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	private EditText et_name;
	private EditText et_psd;
	private Button bt_login;
	private TextView tv_forget_psd;
	private TextView tv_call_center;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		
		initView();
		// Must run after initView, because the listener targets are only assigned there.
		setListener();
		
		
	}

	private void setListener() {
		tv_call_center.setOnClickListener(this);
		tv_forget_psd.setOnClickListener(this);
		bt_login.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only at creation. Returning here while a userId is stored
		// skips the login form at once, and the userId is what MainActivity's exit action removes.
		String userId = SharedPreferencesHelper.getValueByKey(this, "userId");
		if(userId != null && !"".equals(userId)){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_psd = (EditText) findViewById(R.id.et_password);
		
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_forget_psd = (TextView) findViewById(R.id.tv_forget_psd);
		tv_call_center = (TextView) findViewById(R.id.tv_call_center);
	}
	
	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		
		case R.id.tv_call_center:
			
			Intent intentPhone = new Intent(Intent.ACTION_DIAL);   
	        intentPhone.setData(Uri.parse("tel:" + "400-000-0000")); 
	        // The dialer starts only when some app can handle ACTION_DIAL, because startActivity
	        // with no match would throw ActivityNotFoundException. Otherwise the tap does nothing.
	        if (intentPhone.resolveActivity(getPackageManager()) != null) {
	            startActivity(intentPhone);
	        }
			
			break;
			
		case R.id.tv_forget_psd:
			
			Intent intent = new Intent(this, GetBackPassword.class);
			startActivity(intent);
			
			break;
			
		case R.id.bt_login:
			
			login();
			
			break;

		default:
			break;
		}
	}
	
	private void login() {
		// Trimming means input made only of whitespace counts as empty and is rejected by the
		// checks below.
		final String name = et_name.getText().toString().trim();
		final String password = et_psd.getText().toString().trim();
		
		if(name == null | "".equals(name)){
			Toast.makeText(this, "登录名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(password == null | "".equals(password)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		new JBBAsyncTask<Void, Void, String>(LoginActivity.this) {
			@Override
			protected String doInBackground(Void... arg0) {
				Map<String, String> map = new HashMap<String, String>();
				
				try {
					map.put("username", 
							DESUtil.encode(name, "YOUR_DES_KEY"));
					
					map.put("password", 
							DESUtil.encode(password, "YOUR_DES_KEY"));
					
				} catch (Exception e) {
				}
				
				// Sent as plain text, unlike the credentials above.
				map.put("type", "seller");
				
				return NetUtil.postJsonData("http://app.shop.example/Jbbs/call",
						PostUtil.createParams("MyAccounts.login",
								map, false, LoginActivity.this));
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (JsonUtil.checkResult(result)) {
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// This result reaches a caller only if this activity was started for a
						// result.
						setResult(JBBConstant.RESULT_OK, null);
						String data = JsonUtil.getValue(result, "data");
						// The response payload is decoded with the same key used to encode the
						// credentials.
						String user = DESUtil.decode(data, "YOUR_DES_KEY");
						
						SharedPreferencesHelper.putUser(LoginActivity.this, user);
						
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						LoginActivity.this.startActivity(intent);
						// Finishing removes the login screen, so Back from MainActivity does not
						// return here.
						LoginActivity.this.finish();
						
					} else {
						// Any result that fails the check shows the same wrong-credentials
						// message, whatever the server's own message says.
						Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
