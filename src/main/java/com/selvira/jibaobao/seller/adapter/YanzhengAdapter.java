/*
 * Binds YanzhengInfo records to rows of item_yz_record. Each row shows the buyer, order serial,
 * amount, finished time, goods name, the amount again with a ￥ sign, and an optional
 * struck-through market price. The goods image loads through the shared ImageLoader. Rows are
 * recycled with a ViewHolder cached in the view tag, so each conditional field is set on both
 * branches at every bind.
 */
package com.selvira.jibaobao.seller.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvira.jibaobao.seller.R;
import com.selvira.jibaobao.seller.app.JBBSellerApplication;
import com.selvira.jibaobao.seller.bean.YanzhengInfo;
import com.selvira.jibaobao.seller.contact.JBBConstant;
import com.selvira.jibaobao.seller.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class YanzhengAdapter extends BaseAdapter {
	private List<YanzhengInfo> infos;
	private Context mContext;
	private ImageLoader imageLoader;

	public YanzhengAdapter(Context mContext, List<YanzhengInfo> infos) {
		this.infos = infos;
		this.mContext = mContext;
		imageLoader = ImageLoader.getInstance();
		// Initialises the singleton loader with the application's config before getView calls
		// displayImage.
		imageLoader.init(JBBSellerApplication.getConfig());

	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public YanzhengInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_yz_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YanzhengInfo info = infos.get(position);

		holder.name.setText(info.getBuyer_name());
		holder.id.setText(info.getOrder_sn());
		holder.yz_jine.setText(info.getOrder_amount() + "元");

		String s = info.getFinished_time();
		// A null, empty or "0" finished_time is shown as 无 without being parsed, so only other
		// values reach Long.parseLong. For example, "0" shows 无, while "1500000000" is passed to
		// getDate with mode 0.
		if (s == null || s.equals("") || s.equals("0")) {
			holder.time.setText("无");
		} else {
			holder.time.setText(StringUtils.getDate(Long.parseLong(s), 0));
		}
		holder.discrp.setText(info.getGoods_name());
		// The same order_amount feeds both yz_jine, with a 元 suffix, and youhui_jine, with a ￥
		// prefix.
		holder.youhui_jine.setText("￥" + info.getOrder_amount());

		// Old price is struck through; hidden when there is no market price
		String oldPrice = info.getMarket_price();
		if (oldPrice == null || "".equals(oldPrice) || "0".equals(oldPrice)) {
			holder.old_jine.setVisibility(View.GONE);
		} else {
			// Visibility is set back to VISIBLE explicitly because a recycled row may have been
			// hidden by an earlier item that had no market price.
			holder.old_jine.setVisibility(View.VISIBLE);
			holder.old_jine.setText(oldPrice);
			// Paint.setFlags replaces all of the paint's flags instead of adding to them, so
			// ANTI_ALIAS_FLAG is passed together with STRIKE_THRU_TEXT_FLAG to keep the text
			// smooth.
			holder.old_jine.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
		}

		// The URL joins the image_domain value from the application map and goods_image with a
		// slash. For example, domain "d" and image "a.jpg" give "d/a.jpg".
		imageLoader.displayImage(
				JBBSellerApplication.getMap().get(JBBConstant.IMAGE_URL) + "/"
						+ info.getGoods_image(), holder.image, JBBSellerApplication.getOptions());

		return convertView;
	}

	/**
	 * Holds the eight child views of a row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		private TextView old_jine;
		private TextView youhui_jine;
		private ImageView image;
		private TextView name;
		private TextView id;
		private TextView yz_jine;
		private TextView time;
		private TextView discrp;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.iv_item_yz);
			name = (TextView) v.findViewById(R.id.tv_yz_name);
			id = (TextView) v.findViewById(R.id.tv_yz_id);
			yz_jine = (TextView) v.findViewById(R.id.tv_yz_jine);
			time = (TextView) v.findViewById(R.id.tv_yz_time);
			discrp = (TextView) v.findViewById(R.id.tv_yz_discrp);
			youhui_jine = (TextView) v.findViewById(R.id.tv_youhui_jine);
			old_jine = (TextView) v.findViewById(R.id.tv_yz_old_jine);
		}

	}

}
