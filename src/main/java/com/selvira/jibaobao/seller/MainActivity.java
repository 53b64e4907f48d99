/*
 * Seller home screen with two tabs in a ViewPager: coupon verification (YouhuiFragment) and kaidan
 * (KaidanFragment). Selecting a tab retitles the header and swaps the visible actions: scan and
 * verify-records on the first tab, kaidan-records and exit on the second. At creation it also
 * fetches the stored user's info and caches the phone bind status and number in preferences. A
 * scan result from CaptureActivity comes back through onActivityResult and is passed to
 * YouhuiFragment through its static accessors.
 */
package com.selvira.jibaobao.seller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvira.jibaobao.seller.fragment.KaidanFragment;
import com.selvira.jibaobao.seller.fragment.YouhuiFragment;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.DESUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;
import com.selvira.jibaobao.seller.view.PagerSlidingTabStrip;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
	

	/**
	 * Tab titles. The array length sets the page count, and the order must match getItem's
	 * positions 0 and 1.
	 */
	private static final String[] CONTENT = new String[] { "优惠券验证",
		"商家开单" };

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private TextView yz_record;
	private TextView kd_record;
	private ImageView saomiao;
	private TextView tv_exit;
	private TextView title;
	
	public ImageView getSaomiao() {
		return saomiao;
	}

	private static final int SCANNING_REQUEST_CODE = 1;	//扫描 请求码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initView();
		
		initUserInfoData();
	}

	private void initUserInfoData() {
		final String userId = SharedPreferencesHelper.getValueByKey(this, "userId");
		
		// With no stored userId, no info request is sent.
		if (userId != null && !userId.equals("")) {
			
			new JBBAsyncTask<Void, Void, String>(this) {
				@Override
				protected String doInBackground(Void... arg0) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", userId);
					
					return NetUtil.postJsonData("http://app.shop.example/Jbbs/call",PostUtil.createParams("MyUserInfos.index",
							map, false, MainActivity.this));
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					if(JsonUtil.checkResult(result)){
						String s = JsonUtil.getValue(result, "data");
						try {
							// The payload is URL-decoded as UTF-8, then DES-decoded, then parsed
							// as JSON. Any failure along the way is caught and leaves the cached
							// bind values unchanged.
							String member = DESUtil.decode(URLDecoder.decode(s, "utf-8"), "YOUR_DES_KEY");
							JSONObject jsonObject = new JSONObject(member);
							SharedPreferencesHelper.putValueByKey(MainActivity.this, "bind_status", jsonObject.getString("phoneMobBindStatus"));
							SharedPreferencesHelper.putValueByKey(MainActivity.this, "bind_mob", jsonObject.getString("phoneMob"));
						} catch (Exception e) {
							
						}
					}
				}
			}.execute();
		}
	}

	private void initView() {
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		title = (TextView) findViewById(R.id.tv_title);
		kd_record = (TextView) findViewById(R.id.tv_kd_record);
		yz_record = (TextView) findViewById(R.id.tv_yz_record);
		saomiao = (ImageView) findViewById(R.id.iv_saomiao);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs1);

		TabPagerAdapter adapter = new TabPagerAdapter(
				getSupportFragmentManager());
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(Color.parseColor("#cb1148"));
		tabs.setIndicatorColorResource(R.color.red_001);
		tabs.setDividerColorResource(R.color.gray_03);
		
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
				// Every position other than 0 is treated as the kaidan tab.
				if(arg0==0){
					title.setText("优惠券验证");
					
					yz_record.setVisibility(View.VISIBLE);
					saomiao.setVisibility(View.VISIBLE);
					kd_record.setVisibility(View.GONE);
					tv_exit.setVisibility(View.GONE);
				}else{
					title.setText("商家开单");
					
					tv_exit.setVisibility(View.VISIBLE);
					kd_record.setVisibility(View.VISIBLE);
					saomiao.setVisibility(View.GONE);
					yz_record.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		setListener();
	}

	private void setListener() {
		kd_record.setOnClickListener(this);
		yz_record.setOnClickListener(this);
		saomiao.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.iv_saomiao:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;
		case R.id.tv_yz_record:
			Intent su = new Intent(this, YanzhengRecord.class);
			startActivity(su);
			break;
		case R.id.tv_kd_record:
			Intent sk = new Intent(this, KaidanRecord.class);
			startActivity(sk);
			break;
		case R.id.tv_exit:
			// Removing userId stops LoginActivity.onResume from sending the user straight back
			// here.
			SharedPreferencesHelper.removeValueByKey(MainActivity.this, "userId");
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			
			// Only RESULT_SCAN is handled, and data is read only in that case, so a cancelled scan
			// with no intent is ignored.
			if(resultCode == CaptureActivity.RESULT_SCAN){
				// The scanned code goes both to the current fragment instance and to the static
				// setter.
				YouhuiFragment.getInstance().updateEtPsd(data.getStringExtra("result"));
				YouhuiFragment.setPsd(data.getStringExtra("result"));
			}
			
			break;
		default:
			break;
	}
	}
	
	/**
	 * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is called
	 * only when a position's fragment does not exist yet.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			
			switch(position){
			case 0:
				// Positions other than 0 and 1 would return null; getCount limits the pager to two
				// pages.
				fragment = YouhuiFragment.newInstance(position);
				break;
			case 1:
				fragment = KaidanFragment.newInstance(position);
				break;
			}
			

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range, and toUpperCase leaves the Chinese titles
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

	}

}
