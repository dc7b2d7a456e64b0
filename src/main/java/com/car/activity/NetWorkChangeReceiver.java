/*
 * Shows a long toast asking the user to check the connection whenever a received broadcast finds
 * NetWork.checkNetState(context) false.
 */
package com.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.car.util.NetWork;

/**
 * 
 * 类说明：网络监听
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!NetWork.checkNetState(context)){
			Toast.makeText(context, "请检查网络是否连接正常", Toast.LENGTH_LONG).show();
		}
	}

}
