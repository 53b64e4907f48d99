/*
 * Shows the seller's kaidan records in a paged list with pull-to-refresh. onCreate binds the list
 * to an adapter that shares the infos list, then loads page 1. A header pull resets page to 1 and
 * reloads; a footer pull moves to the next page and appends it. getKaidanData sends userId, page
 * and page size on a background thread. Back on the UI thread it merges the returned items, stores
 * the server's totalCount in count, and closes both refresh indicators and the progress dialog.
 */
package com.selvira.jibaobao.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvira.jibaobao.seller.adapter.KaidanAdapter;
import com.selvira.jibaobao.seller.bean.KaidanInfo;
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

public class KaidanRecord extends Activity implements View.OnClickListener{
	
	private ListView listView;
	private ImageView back;
	private KaidanAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it is changed in place and the adapter is
	 * notified, never replaced.
	 */
	private List<KaidanInfo> infos;
	/**
	 * Page number sent to the server, starting at 1. It is raised before a load-more request and
	 * lowered again if the server rejects that request.
	 */
	private int page = 1;
	private final static int PAGE_SIZE = 10;
	private PullToRefreshView pullView;
	/**
	 * Total record count reported by the server; it is compared with infos.size() to decide
	 * whether more pages remain.
	 */
	private int count = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaidan_record);
		
		listView = (ListView) findViewById(R.id.lv_kd);
		back = (ImageView) findViewById(R.id.iv_kd_back);
		pullView = (PullToRefreshView)findViewById(R.id.pull_kd);
		
		back.setOnClickListener(this);
		
		infos = new ArrayList<KaidanInfo>();
		adapter = new KaidanAdapter(KaidanRecord.this, infos);
		listView.setAdapter(adapter);
		
		getKaidanData(0);
		
		pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 1;
				getKaidanData(0);
			}
		});
		
		pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// When every record the server counted is already loaded, no request is made. For
				// example, totalCount 23 with 23 items loaded stops here, while 20 loaded asks for
				// the next page.
				if (count == infos.size()) {
					Toast.makeText(KaidanRecord.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					pullView.onFooterRefreshComplete();
				} else {
					// Raised before the call because doInBackground reads page when it runs.
					page ++;
					getKaidanData(1);
				}
				
			}
		});
		
	}
	
	// type 0 replaces the list, any other value appends the next page
	private void getKaidanData(final int type) {
		
		PromptManager.showProgressDialog(KaidanRecord.this);
		new JBBAsyncTask<Void, Void, String>(KaidanRecord.this) {
			@Override
			protected String doInBackground(Void... arg0) {
				Map<String, String> map = new HashMap<String, String>();

				String user_id = SharedPreferencesHelper.getValueByKey(KaidanRecord.this, "userId");
				map.put("userId", user_id);
				map.put("page", String.valueOf(page));
				map.put("pageSize", String.valueOf(PAGE_SIZE));
				
				return NetUtil.postJsonData("http://app.shop.example/Jbbs/call",
						PostUtil.createParams("MyKaiDans.kaiDanList",
								map, false, KaidanRecord.this));
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (JsonUtil.checkResult(result)) {
						System.out.println(result);
						String data = JsonUtil.getValue(result, "data");
						
						// Type 0 clears the list first, so a refresh replaces the contents instead
						// of appending a duplicate page 1.
						if(type == 0){
							infos.clear();
						}
						
						infos.addAll(JsonUtil.getKaidanInfos(data));
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						
						// Set after the items are added. If parsing fails, the list keeps the new
						// items and count keeps its old value.
						count = Integer.parseInt(JsonUtil.getValue(data, "totalCount"));
					} else {
						// Undoes the footer listener's page++, so the next pull asks for the same
						// page again.
						if (type != 0) {
							page --;
						}
						Toast.makeText(KaidanRecord.this, 
								JsonUtil.getValue(result, "msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both indicators are ended outside the try, so they close on success, server
				// rejection and exceptions alike.
				pullView.onHeaderRefreshComplete();
				pullView.onFooterRefreshComplete();

				PromptManager.closeProgressDialog();
			}
		}.execute();
	}

	@Override
	public void onClick(View arg0) {
		
		switch(arg0.getId()){
		case R.id.iv_kd_back:
			this.finish();
			break;
		}
		
	}
	
}
