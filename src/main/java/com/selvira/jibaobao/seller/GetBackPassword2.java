/*
 * Second recovery step: greets the user by nickname and offers recovery by mobile or by email,
 * starting with mobile. In mobile mode the user requests an SMS code through Sends.sms, and the
 * typed code, the mobile number and the user name are passed to GetBackPassword3, which submits
 * them with the new password; the code is not checked on this screen. In email mode the code row
 * is hidden and the next button just opens GetBackPsdByEmail. The isMob flag, set from the chooser
 * dialog, decides both the contact shown and what the next button does.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.TimeCount;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱获得登录密码，或者短信
 */
public class GetBackPassword2 extends Activity implements View.OnClickListener {

	private TextView nick, phoneOrEmail, fangshi;
	private Intent intent;
	private String email, mob, userName;
	private ImageView back;
	private Button next, getYanzheng;
	private RelativeLayout rl_yanzheng;
	private String nickName;
	/**
	 * Selects the recovery route; it starts true, so the first render shows the mobile number.
	 */
	private boolean isMob = true;
	private EditText  et_yanzheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_01);
		initView();
	}

	private void initView() {
		intent = getIntent();
		nickName = intent.getStringExtra("nick");
		mob = intent.getStringExtra("phoneMob");
		email = intent.getStringExtra("email");
		userName = intent.getStringExtra("userName");
		et_yanzheng = (EditText) findViewById(R.id.et_getbackpsd_yanzheng);
		nick = (TextView) findViewById(R.id.tv_getbackpsd_nick);
		phoneOrEmail = (TextView) findViewById(R.id.tv_getbackpsd_phone);
		fangshi = (TextView) findViewById(R.id.tv_fangshi);
		back = (ImageView) findViewById(R.id.iv_back);
		next = (Button) findViewById(R.id.bt_getbackpsd_next);
		getYanzheng = (Button) findViewById(R.id.bt_getbackpsd_getyanzheng);
		rl_yanzheng = (RelativeLayout) findViewById(R.id.rl_yangzheng);
		nick.setText(nickName + "，您好");

		if (isMob) {
			phoneOrEmail.setText(mob);
			fangshi.setText("手机");
		} else {
			phoneOrEmail.setText(email);
			fangshi.setText("邮箱");
		}

		setListener();
	}

	private void setListener() {
		fangshi.setOnClickListener(this);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		getYanzheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_fangshi:
			// Dialog items come from a string array. Index 0 switches to mobile and shows the code
			// row. Index 1 switches to email, hides the code row and relabels the button.
			new AlertDialog.Builder(this)
					.setItems(R.array.items_dialog_getpsd,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										isMob = true;
										fangshi.setText("手机");
										phoneOrEmail.setText(mob);
										rl_yanzheng.setVisibility(View.VISIBLE);
										next.setText("下一步");
										break;
									case 1:
										isMob = false;
										fangshi.setText("邮箱");
										phoneOrEmail.setText(email);
										rl_yanzheng.setVisibility(View.GONE);
										next.setText("发送到验证邮箱");
										break;
									}
								}
							}).show();
			break;
		case R.id.bt_getbackpsd_getyanzheng:
			getCode();
			break;
		case R.id.bt_getbackpsd_next:
			// Both branches finish this screen after starting the next one, so going back from
			// there skips this step.
			if (isMob) {
				String code = et_yanzheng.getText().toString();
					Intent intent = new Intent(GetBackPassword2.this,
							GetBackPassword3.class);
					intent.putExtra("phone", mob);
					intent.putExtra("code", code);
					intent.putExtra("userName", userName);
					startActivity(intent);
					finish();
			} else {
				Intent intent = new Intent(GetBackPassword2.this,
						GetBackPsdByEmail.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * TimeCount is started on the code button before the request goes out, so it runs whether or
	 * not the SMS is sent. The result only chooses between the server's msg and a fixed failure
	 * toast.
	 */
	private void getCode() {
		TimeCount.getInstance(getYanzheng).start();
		new JBBAsyncTask<Void, Void, String>(GetBackPassword2.this) {
			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile_phone", mob);
				return NetUtil.postJsonData(
						"http://app.example/call",
						PostUtil.createParams(
								"Sends.sms", map,
								false, GetBackPassword2.this));
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (JsonUtil.checkResult(result)) {
					String str = JsonUtil.getValue(result, "msg");
					Toast.makeText(GetBackPassword2.this,
							str, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GetBackPassword2.this,
							"发送失败，请重新发送",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
