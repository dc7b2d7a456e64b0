package com.car.util;

import android.os.Environment;

import com.galnera.https.ColorfulRestClient;

import java.io.File;

/**
 * 洗车模块的常量
 */
public class AppConstant {

	/** 洗车接口地址，后面接 "/xxx!yyy.action" */
	public static final String APP_WS_URL = ColorfulRestClient.BASE_URL + "car";
	/** 取支付凭据（charge）的地址 */
	public static final String PAY_URL = APP_WS_URL + "/pay";

	public static final String APP_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "carwash";
	/** 录音和评论图片的临时目录 */
	public static final String APP_TEMP_DIR = APP_ROOT_DIR + File.separator + "temp";

	/** 每页条数 */
	public static final int PAGESIZE = 10;

	/** 支付方式，顺序对应 alipay、wx、upmp */
	public static final String[] PAYCHOICES = { "支付宝", "微信", "银联" };

	/** 预订页改地址时为 true：选址页把地址回传而不是新开预订页 */
	public static boolean MODE_CHANGE_ADDRESS = false;
	/** 已完成订单是否在编辑（多选删除）状态 */
	public static boolean isEditFinishedOrder = false;
	/** 未完成订单是否在编辑状态：未完成页没有编辑按钮，总是可取消抢单中的订单 */
	public static boolean isEditUnFinishedOrder = true;
}
