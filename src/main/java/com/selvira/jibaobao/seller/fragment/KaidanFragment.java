/*
 * Runs an order-entry screen hosted by MainActivity. On creation it reads userId from shared
 * preferences, binds the form views and starts two background requests. One fills the daily-limit
 * note and two percentage rates; the other decrypts finance data to show a balance. The pay
 * password comes from ActivityCheckPayPsd through startActivityForResult and is kept in payPsd,
 * with only asterisks shown. The submit button checks four inputs, then posts them with the
 * DES-encoded password; on success it clears the form and opens KaidanRecord.
 */
package com.selvira.jibaobao.seller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.ActivityCheckPayPsd;
import com.selvira.jibaobao.seller.KaidanRecord;
import com.selvira.jibaobao.seller.MainActivity;
import com.selvira.jibaobao.seller.R;
import com.selvira.jibaobao.seller.bean.MyFinancesInfo;
import com.selvira.jibaobao.seller.contact.JBBConstant;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.CheckUtil;
import com.selvira.jibaobao.seller.util.CustomToast;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class KaidanFragment extends Fragment implements OnClickListener {

	private static final String ARG_SECTION_NUMBER = "section_number";

	private EditText et_id;
	private EditText et_goods_name;
	private EditText et_jine;
	private TextView tv_payPsd;

	private TextView leftMoney;
	private TextView shouldPay;
	private TextView choujiang;
	private TextView xianzhi;
	private Button kaidan;
	private MyFinancesInfo myFinancesInfo;

	private String userId;
	private String payPsd;
	/**
	 * Set by newInstance and returned by getInstance. It holds the most recently created fragment,
	 * or null before newInstance has run.
	 */
	static KaidanFragment kaidanFragment;
	private MainActivity mainActivity;

	public static KaidanFragment newInstance(int sectionNumber) {
		KaidanFragment fragment = new KaidanFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		kaidanFragment = fragment;
		return fragment;
	}

	public static KaidanFragment getInstance() {
		return kaidanFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_kaidan, container,
				false);
		init(rootView);
		return rootView;
	}

	public void init(View view) {
		// The host is cast to MainActivity, so attaching this fragment to any other activity
		// throws ClassCastException here.
		mainActivity = (MainActivity) getActivity();
		userId = SharedPreferencesHelper.getValueByKey(mainActivity, "userId");
		et_id = (EditText) view.findViewById(R.id.et_jk_id);
		et_goods_name = (EditText) view.findViewById(R.id.et_goods_name);
		et_jine = (EditText) view.findViewById(R.id.et_order_jine);
		tv_payPsd = (TextView) view.findViewById(R.id.tv_pay_psd);
		leftMoney = (TextView) view.findViewById(R.id.tv_kaidan_left);
		shouldPay = (TextView) view.findViewById(R.id.tv_kaidan_pay);
		choujiang = (TextView) view.findViewById(R.id.tv_kaidan_choujiang);
		xianzhi = (TextView) view.findViewById(R.id.tv_kaidan_xianzhi);
		kaidan = (Button) view.findViewById(R.id.bt_kaidan);
		initData();
		setListener();

	}

	private void setListener() {
		tv_payPsd.setOnClickListener(this);
		kaidan.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		String name = et_goods_name.getText().toString();
		String id = et_id.getText().toString();
		String jine = et_jine.getText().toString();
		String psd = tv_payPsd.getText().toString();

		switch (v.getId()) {
		case R.id.tv_pay_psd:
			Intent intent = new Intent(mainActivity, ActivityCheckPayPsd.class);
			// Request code 3 links this launch to the check in onActivityResult.
			startActivityForResult(intent, 3);
			break;
		case R.id.bt_kaidan:
			// Checks stop at the first empty field, in the order password, user, goods name,
			// amount, so each press shows at most one toast. The password check tests the text of
			// tv_payPsd, which only onActivityResult changes, not payPsd itself.
			if (CheckUtil.isEmpty(psd)) {
				CustomToast.showToast(mainActivity, "示例支付密码不能为空", 1000);
				return;
			}
			if (CheckUtil.isEmpty(id)) {
				CustomToast.showToast(mainActivity, "买家用户名/示例小店号不能为空", 1000);
				return;
			}
			if (CheckUtil.isEmpty(name)) {
				CustomToast.showToast(mainActivity, "商品名不能为空", 1000);
				return;
			}
			if (CheckUtil.isEmpty(jine)) {
				CustomToast.showToast(mainActivity, "订单金额不能为空", 1000);
				return;
			}
			kaidan();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 3 with result code 200 is accepted. Any other result leaves both payPsd and
		// the displayed text as they were.
		if (requestCode == 3 && resultCode == 200) {
			payPsd = data.getStringExtra("payPsd");
			tv_payPsd.setText("******");
		}
	}

	private void kaidan() {
		new JBBAsyncTask<Void, Void, String>(getActivity()) {

			@Override
			protected String doInBackground(Void... params) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("userName", et_id.getText().toString());
				map.put("userId", userId);
				map.put("goodsName", et_goods_name.getText().toString());
				map.put("orderAmount", et_jine.getText().toString());
				// If DES encoding throws, the trace is printed and password2 is left out of the
				// map, but the request is still sent.
				try {
					map.put(
							"password2",
							DESUtil.encode(payPsd, JBBConstant.ENCRYPT_KEY));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every call goes to the single ROOT_URL endpoint, and KAI_DAN_CREATE selects the
				// server method through PostUtil.createParams.
				return NetUtil.postJsonData(JBBConstant.ROOT_URL, PostUtil
						.createParams(JBBConstant.KAI_DAN_CREATE, map, false,
								getActivity()));
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The form is cleared and the record screen opened only when checkResult accepts
				// the response. The server's msg is shown as a toast in both cases.
				if (JsonUtil.checkResult(result)) {
					et_goods_name.setText("");
					et_id.setText("");
					et_jine.setText("");

					Intent intent = new Intent(mainActivity, KaidanRecord.class);
					startActivity(intent);

				}
				Toast.makeText(mainActivity,
						JsonUtil.getValue(result, "msg"), Toast.LENGTH_SHORT)
						.show();

			}

		}.execute();

	}
private void initData() {
	// With no stored userId, neither request is sent, and the limit, rate and balance views keep
	// whatever the layout gives them.
	if (userId == null||userId.equals("")) {
		return;
	}
	new JBBAsyncTask<Void, Void, String>(getActivity()) {
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			return NetUtil.postJsonData(JBBConstant.ROOT_URL, PostUtil
					.createParams(JBBConstant.KAI_DAN_INDEX, map, false,
							getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (JsonUtil.checkResult(result)) {
				String data = JsonUtil.getValue(result, "data");
				// The value d from the data object is put into the daily-limit note exactly as
				// returned, with no formatting.
				xianzhi.setText("注意：会员开单消费的每日最大限额为"
						+ JsonUtil.getValue(data, "d") + "，超过该额度的订单，需后台审核后处理");
				String store = JsonUtil.getValue(data, "store");
				// The percent formatter multiplies by 100 and, by default, shows whole percents in
				// the default locale. For example, a ticheng of "0.05" is shown as "*5%".
				NumberFormat nFormat = NumberFormat.getPercentInstance();

				// ticheng and choujiangBili must be numeric strings, because Double.parseDouble
				// reads them directly.
				double value = Double.parseDouble(JsonUtil.getValue(store,
						"ticheng"));
				String rates = nFormat.format(value);
				shouldPay.setText("*" + rates);

				double value2 = Double.parseDouble(JsonUtil.getValue(store,
						"choujiangBili"));
				choujiang.setText("*" + nFormat.format(value2));

			} else {
				// A failed index response shows a network toast, while the finance task below
				// shows nothing when it fails.
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}.execute();

	// This task runs independently of the first, so the two responses can arrive in either order;
	// each one updates only its own views.
	new JBBAsyncTask<Void, Void, String>(getActivity()) {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			return NetUtil.postJsonData(JBBConstant.ROOT_URL, PostUtil
					.createParams(JBBConstant.FINANCES_INFO, map, false,
							getActivity()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (JsonUtil.checkResult(result)) {
					String data = JsonUtil.getValue(result, "data");
					// The data field is URL-decoded as UTF-8, then DES-decoded with ENCRYPT_KEY,
					// before JSON parsing. A failure at any step is printed and leaves leftMoney
					// unchanged.
					String decodeString = DESUtil.decode(
							URLDecoder.decode(data,
									JBBConstant.ENCODING),
							JBBConstant.ENCRYPT_KEY);
					myFinancesInfo = JsonUtil
							.getMyFinancesInfo(decodeString);
					// Only chongzhi_jine_index is displayed, though the whole parsed object is
					// kept in myFinancesInfo.
					leftMoney.setText(myFinancesInfo
							.getChongzhi_jine_index());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}.execute();
}
}
