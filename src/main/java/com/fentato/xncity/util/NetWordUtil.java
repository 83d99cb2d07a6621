/*
 * Reports network state through the system ConnectivityManager: whether the active network is
 * connected, and whether the Wi-Fi network in particular is connected. Both methods return false
 * when no matching network info exists.
 */
package com.fentato.xncity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWordUtil {

	/**
	 * 网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean IsWangluo(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means there is no active network, which counts as not connected.
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		if (netInfo != null) {// 存在活动网络
			return netInfo.isConnected();
		}
		return false;
	}

	/**
	 * 检查是否开启wifi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWIFI(Context context) {
		boolean bRet = false; // wifi是否连接

		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取代表联网状态的NetWorkInfo对象 网络选择被定义为常量ConnectivityManager.TYPE_WIFI
		NetworkInfo networkInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without Wi-Fi support can return null here, which leaves the result false.
		if (null != networkInfo) {
			// 判断是否为已连接状态
			bRet = networkInfo.isConnected();
		}
		return bRet;
	}

}
