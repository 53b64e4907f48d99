/*
 * Collects the app-wide constants used for server calls. They include the success code, the
 * network error text, and the charset and key used with DESUtil. They also include the
 * shared-preferences name, the single endpoint URL, and the method names passed as the first
 * argument to PostUtil.createParams. Last come the keys into the application's info map.
 */
package com.selvira.jibaobao.seller.contact;

/**
 * All members are compile-time constants, so they are inlined into callers; changing one needs the
 * callers recompiled.
 */
public class JBBConstant {

	// 状态码
	public static final int RESULT_OK = 1;

	// 网络错误反馈
	public static final String NET_FAILED = "当前网络异常";

	// 编码
	public static final String ENCODING = "utf-8";
	// 密匙
	public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

	// 本地存储信息
	public static final String SP_USER_INFO = "sellerinfo";

	// 接口信息
	public static final String ROOT_URL = "http://app.example/Jbbs/call";

	// 检查更新
	public static final String CONFIGS_CHECK_VERSION = "Configs.checkVersion";
	// 1.按用户名查找用户接口
	public static final String FIND_USER = "MyAccounts.findByUserName";
	// 2.登录接口
	public static final String LOGIN = "MyAccounts.login";
	// 3.获取验证码接口
	public static final String GET_CODE = "Sends.sms";
	// 4.检查验证码接口
	public static final String CHECK_MOB = "MyAccounts.checkCode";
	// 5.设置登录密码接口
	public static final String SET_PASSWORD = "MyAccounts.setPassword";

	// 6.会员信息接口
	public static final String MEMBER_INFO = "MyUserInfos.index";
	// 8.绑定手机接口
	public static final String BIND_MOB = "MyUserInfos.bindMobilePhone";

	// 9.财务信息
	public static final String FINANCES_INFO = "MyFinances.index";
	// 10.开单
	public static final String KAI_DAN_CREATE = "MyKaiDans.create";
	// 11.开单记录列表
	public static final String KAI_DAN_LIST = "MyKaiDans.kaiDanList";
	// 12.开单首页接口
	public static final String KAI_DAN_INDEX = "MyKaiDans.kaidan";
	// 13.验证首页接口
	public static final String YAN_ZHENG_LIST = "MyKaiDans.validatedCouponList";
	// 14.验证接口
	public static final String YAN_ZHENG = "MyKaiDans.validateCouponCode";
    // 15.检查（支付密码）接口
	public static final String CHECK_PAY_PSD = "MyOrders.validatePassword";
	// 16.开单显示限额接口
	public static final String KAI_DAN_XIAN_E = "Configs.property";
	// 17.更改支付密码接口
	public static final String UPDATE_PAY_PSD = "MyUserInfos.updatePassword2";
	// 18.域
	public static final String CONFIG_DOMAIN = "Configs.domain";
	// 19.找回密码
	public static final String FIND_PSD = "MyAccounts.findPassword";
	

	// 信息键值
	public static final String IMAGE_URL = "image_domain";
	/**
	 * IMAGE_URL, PAYMENT_URL and PAYMENT_DOMAIN are keys into JBBSellerApplication.getMap.
	 * YanzhengAdapter reads IMAGE_URL to build goods image addresses.
	 */
	public static final String PAYMENT_URL = "payment_url";
	public static final String PAYMENT_DOMAIN = "payment_domain";

}
