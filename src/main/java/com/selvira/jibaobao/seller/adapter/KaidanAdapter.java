/*
 * Binds a list of KaidanInfo records to rows of the item_kd_record layout, one row per record.
 * Each row shows the buyer name, the order serial, the order amount followed by 元, and the add
 * time formatted by StringUtils.getDate. Rows are recycled through a ViewHolder stored in the
 * view's tag. The list given to the constructor is kept by reference and read on every getCount
 * and getView call.
 */
package com.selvira.jibaobao.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvira.jibaobao.seller.R;
import com.selvira.jibaobao.seller.app.JBBSellerApplication;
import com.selvira.jibaobao.seller.bean.KaidanInfo;
import com.selvira.jibaobao.seller.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class KaidanAdapter extends BaseAdapter {
	private List<KaidanInfo> infos;
	private Context mContext;
	private ImageLoader imageLoader;

	public KaidanAdapter(Context mContext, List<KaidanInfo> infos) {
		this.infos = infos;
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(JBBSellerApplication.getConfig());
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public KaidanInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id follows the position rather than the record
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row, so a new row is inflated and its
		// holder is cached in the tag. Otherwise the holder cached when that row was first
		// inflated is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_kd_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KaidanInfo info = infos.get(position);
		holder.name.setText(info.getBuyer_name());
		holder.id.setText(info.getOrder_sn());
		holder.jine.setText(info.getOrder_amount() + "元");

		// add_time must be a numeric string, because it goes straight into Long.parseLong before
		// StringUtils.getDate formats it with mode 0.
		holder.time.setText(StringUtils.getDate(
				Long.parseLong(info.getAdd_time()), 0));

		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only once per inflated row, not on
	 * every bind.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView name;
		private TextView id;
		private TextView jine;
		private TextView time;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.iv_item_kd);
			name = (TextView) v.findViewById(R.id.tv_kd_name);
			id = (TextView) v.findViewById(R.id.tv_kd_id);
			jine = (TextView) v.findViewById(R.id.tv_kd_jine);
			time = (TextView) v.findViewById(R.id.tv_kd_time);
		}

	}
}
