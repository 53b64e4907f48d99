/*
 * Shows the user's validated coupon records in a paged list with pull-to-refresh.
 * getYanzhengRecord posts userId, page and PAGE_SIZE to MyKaiDans.validatedCouponList, and its
 * type argument decides whether the returned rows replace the list (0) or are appended (1).
 * Pulling down resets page to 1 and reloads. Pulling up asks for the next page until the loaded
 * rows reach the server's totalCount.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.adapter.YanzhengAdapter;
import com.selvira.jibaobao.seller.bean.YanzhengInfo;
import com.selvira.jibaobao.seller.net.NetUtil;
import com.selvira.jibaobao.seller.util.JBBAsyncTask;
import com.selvira.jibaobao.seller.util.JsonUtil;
import com.selvira.jibaobao.seller.util.PostUtil;
import com.selvira.jibaobao.seller.util.PromptManager;
import com.selvira.jibaobao.seller.util.SharedPreferencesHelper;
import com.selvira.jibaobao.seller.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YanzhengRecord extends Activity implements View.OnClickListener {
	
	private ListView listView;
	/**
	 * Backing list shared with the adapter; it is edited in place and then notifyDataSetChanged is
	 * called.
	 */
	private List<YanzhengInfo> infos;
	private YanzhengAdapter adapter;
	private ImageView back;
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based number of the page last requested.
	 */
	private int page = 1;
	private PullToRefreshView pullView;
	/**
	 * Server totalCount from the last successful load; 0 before any.
	 */
	private int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yanzheng_record);
		listView = (ListView) findViewById(R.id.lv_yz);
		back = (ImageView) findViewById(R.id.iv_yz_back);
		pullView = (PullToRefreshView) findViewById(R.id.pull_yz);
		back.setOnClickListener(this);
		infos = new ArrayList<YanzhengInfo>();
		adapter = new YanzhengAdapter(this, infos);
		listView.setAdapter(adapter);
		getYanzhengRecord(0);
		
		pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				getYanzhengRecord(0);
			}
		});

		pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// With 23 records, pages of 10 bring infos to 10, 20, then 23, after which 23 ==
				// count and no more requests are made. While both are 0, before any successful
				// load, this also stops paging.
				if (count == infos.size()) {
					Toast.makeText(YanzhengRecord.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					pullView.onFooterRefreshComplete();
				}else {
					// page is raised before the request and lowered again in onPostExecute if the
					// server reports failure.
					page++;
					getYanzhengRecord(1);
				}
			}
		});
		
	}
	private void getYanzhengRecord(final int type) {
		PromptManager.showProgressDialog(this);
		new JBBAsyncTask<Void, Void, String>(this){

			@Override
			protected String doInBackground(Void... arg0) {
				Map<String, String> param = new HashMap<String, String>();
				String userId = SharedPreferencesHelper.getValueByKey(YanzhengRecord.this, "userId");
				param.put("userId", userId);
				param.put("page", String.valueOf(page));
				param.put("pageSize", String.valueOf(PAGE_SIZE));
				return NetUtil.postJsonData("http://app.shop.example/Jbbs/call", PostUtil.createParams("MyKaiDans.validatedCouponList",param,false,YanzhengRecord.this));
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (JsonUtil.checkResult(result)) {
						System.out.println(result);
						String data = JsonUtil.getValue(result, "data");
						// type 0 clears the old rows first, so a header refresh replaces them
						// rather than duplicating them.
						if (type == 0) {
							infos.clear();
						}
						infos.addAll(JsonUtil.getYanzhengInfos(data));
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						String totalCount = JsonUtil.getValue(data, "totalCount");
						// A missing or non-numeric totalCount throws here; the catch prints it and
						// count keeps its old value, while the rows already added stay.
						count = Integer.parseInt(totalCount);
					}else {
						if (type != 0) {
							page--;
						}
						Toast.makeText(YanzhengRecord.this, JsonUtil.getValue(result,"msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These calls come after the try/catch, so the refresh indicators and the progress
				// dialog are closed on success, on failure and when an Exception is caught.
				pullView.onHeaderRefreshComplete();
				pullView.onFooterRefreshComplete();
				PromptManager.closeProgressDialog();
			}
			
		}.execute();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_yz_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
