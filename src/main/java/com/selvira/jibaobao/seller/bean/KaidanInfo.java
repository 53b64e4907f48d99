/*
 * Read-only holder for an order's buyer name, order number, amount and time added, all kept as
 * strings; the class never assigns its fields.
 */
package com.selvira.jibaobao.seller.bean;

public class KaidanInfo {

	private String buyer_name;
	private String order_sn;
	private String order_amount;
	private String add_time;

	public String getBuyer_name() {
		return buyer_name;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getAdd_time() {
		return add_time;
	}
}
