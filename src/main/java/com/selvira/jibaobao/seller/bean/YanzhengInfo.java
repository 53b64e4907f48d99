/*
 * Read-only holder for a verified order: buyer, order number, amount, finish time, goods name,
 * goods image and market price. All are kept as strings, and the class itself never assigns them.
 */
package com.selvira.jibaobao.seller.bean;

public class YanzhengInfo {

	private String buyer_name;
	private String order_sn;
	private String order_amount;
	private String finished_time;
	private String goods_name;
	private String goods_image;
	private String market_price;

	public String getBuyer_name() {
		return buyer_name;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getFinished_time() {
		return finished_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public String getMarket_price() {
		return market_price;
	}
}
