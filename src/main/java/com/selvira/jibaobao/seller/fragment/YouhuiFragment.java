/*
 * Drives a coupon-code check screen. A nine-cell grid of digits 1–9, plus separate zero and delete
 * keys, appends to or trims the static psd string and mirrors it into the code field. The verify
 * button starts a background request carrying the store id and the DES-encoded code. On success
 * the input panel and the activity's scan view are hidden and the amount panel is shown; the
 * continue button clears psd and restores the input panel. The static youhuiFragment reference
 * lets the inner grid adapter and outside callers reach the current instance.
 */
package com.selvira.jibaobao.seller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.MainActivity;
import com.selvira.jibaobao.seller.R;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

public class YouhuiFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private MainActivity mainActivity;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Set by newInstance and again by onCreateView, so it points at the last fragment whose view
	 * was built; getInstance returns it and the grid adapter uses its activity to inflate cells.
	 */
	static YouhuiFragment youhuiFragment = null;
	private EditText et_yanzheng;
	private GridView gv;
	/**
	 * Grid labels in position order, so grid position 0 shows "1" and position 8 shows "9"; zero
	 * comes from the separate tv_num0 view.
	 */
	private String boxName[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private TextView num0, del, jine;
	/**
	 * Static, so every instance shares one typed code and it outlives view recreation; each key
	 * press rebuilds the field text from this value.
	 */
	public static String psd = "";
	private Button bt_continue, bt_yanzheng;
	private LinearLayout ll_success, ll_yanzheng;

	public static String getPsd() {
		return psd;
	}

	public static void setPsd(String psd) {
		YouhuiFragment.psd = psd;
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static YouhuiFragment newInstance(int sectionNumber) {
		YouhuiFragment fragment = new YouhuiFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		youhuiFragment = fragment;
		return fragment;
	}

	public static YouhuiFragment getInstance() {
		return youhuiFragment;
	}

	/**
	 * Changes only the visible text, not psd, so the next key press replaces it with psd again.
	 */
	public void updateEtPsd(String str) {
		et_yanzheng.setText(str);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		youhuiFragment = this;
		View rootView = inflater.inflate(R.layout.fragment_yanzheng_youhui,
				container, false);
		init(rootView);
		return rootView;
	}

	public void init(View rootView) {
		mainActivity = (MainActivity) getActivity();
		et_yanzheng = (EditText) rootView.findViewById(R.id.et_youhui_code);
		gv = (GridView) rootView.findViewById(R.id.gv_num);
		gv.setVisibility(View.VISIBLE);
		num0 = (TextView) rootView.findViewById(R.id.tv_num0);
		del = (TextView) rootView.findViewById(R.id.tv_del);
		jine = (TextView) rootView.findViewById(R.id.tv_yanzheng_jine);
		bt_continue = (Button) rootView.findViewById(R.id.bt_continue);
		bt_yanzheng = (Button) rootView.findViewById(R.id.bt_yangzheng);
		ll_success = (LinearLayout) rootView.findViewById(R.id.ll_success);
		ll_yanzheng = (LinearLayout) rootView.findViewById(R.id.ll_yanzheng);
		setListener();
	}

	private void setListener() {
		del.setOnClickListener(this);
		num0.setOnClickListener(this);
		bt_continue.setOnClickListener(this);
		bt_yanzheng.setOnClickListener(this);
		// The adapter gets the shared boxName array, so its cell labels and the click handler's
		// position + 1 arithmetic both depend on that array staying in 1–9 order.
		MyGridAdapter myGridAdapter = new MyGridAdapter(boxName);
		gv.setAdapter(myGridAdapter);
		gv.setOnItemClickListener(this);
	}

	class MyGridAdapter extends BaseAdapter {

		private String[] nums;

		public MyGridAdapter(String[] nums) {
			this.nums = nums;
		}

		@Override
		public int getCount() {
			return nums.length;
		}

		@Override
		public String getItem(int position) {
			return nums[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell view is reused as is and only its label is reset, so each cell is
			// inflated once.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						youhuiFragment.getActivity()).inflate(
						R.layout.item_num, null);
			}
			TextView txt = (TextView) convertView.findViewById(R.id.num);
			txt.setText(nums[position]);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The digit comes from the position rather than the label: tapping position 4 appends 5,
		// so psd "12" becomes "125".
		psd += (position + 1);
		et_yanzheng.setText(psd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_num0:
			psd += "0";
			et_yanzheng.setText(psd);
			break;
		case R.id.tv_del:
			// On an empty code, delete leaves psd as "" rather than calling substring with a
			// negative end.
			if (psd.length() > 0) {
				psd = psd.substring(0, psd.length() - 1);
			}
			et_yanzheng.setText(psd);
			break;
		case R.id.bt_yangzheng:
			yanzheng();
			break;
		case R.id.bt_continue:
			// Resetting psd before setText keeps the shared code and the field in step for the
			// next entry.
			psd = "";
			et_yanzheng.setText(psd);
			ll_success.setVisibility(View.GONE);
			ll_yanzheng.setVisibility(View.VISIBLE);
			mainActivity.getSaomiao().setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void yanzheng() {
		new JBBAsyncTask<Void, Void, String>(mainActivity) {

			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				// The store id is whatever is saved in shared preferences under "userId".
				map.put("storeId", SharedPreferencesHelper.getValueByKey(
						mainActivity, "userId"));
				try {
					// If encoding throws, the exception is swallowed and the request is still sent
					// with no "code" entry.
					String code = DESUtil
							.encode(et_yanzheng.getText().toString(),
									"YOUR_DES_KEY");
					map.put("code", code);
				} catch (Exception e) {
				}
				String json = PostUtil.createParams(
						"MyKaiDans.validateCouponCode", map, false, mainActivity);
				return NetUtil.postJsonData("http://app.shop.example/Jbbs/call", json);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Success depends on a result_code of 200; any other outcome shows the
					// server's "msg" value as a toast.
					if (JsonUtil.checkResult(result)) {
						String data = JsonUtil.getValue(result, "data");
						ll_success.setVisibility(View.VISIBLE);
						ll_yanzheng.setVisibility(View.GONE);
						mainActivity.getSaomiao().setVisibility(View.GONE);
						// With data "20" the label reads 抵扣：20元.
						jine.setText("抵扣：" + data + "元");
					} else {
						Toast.makeText(mainActivity,
								JsonUtil.getValue(result, "msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}
}
