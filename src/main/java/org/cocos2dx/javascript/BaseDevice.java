/*
 * Answers device and app queries such as OS version, model, app version name, a device ID and a
 * writable storage path, and tracks the current network type for native code. Every method reaches
 * the Android contexts through the single instance from g(), and those contexts stay null until
 * init is called with an Activity. init registers the instance as a receiver of connectivity
 * broadcasts and starts a background handler thread. On each connectivity broadcast, onReceive
 * rescans the networks, stores a type code in mNetworkType and passes that code to native code
 * through JNI.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Random;

public class BaseDevice extends BroadcastReceiver{
	
	private static Context mApplicationContext;
	private static Activity mActivity;
	
	
	/**
	 * Created eagerly when the class loads, so g() never returns null, though its contexts are
	 * null before init.
	 */
	private static BaseDevice instance = new BaseDevice();
	public static BaseDevice g(){
		return instance;
	}
	
	//私有构造
	private BaseDevice() {}
	
	
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
	/*
	 * 获取硬件名称
	 */
	public static String getHardwareName() {
		// get the device model from system, its ok not to supply this info.
		return Build.MODEL;
	}
	
	public static String getVersionName() {
		String versionString = "";
		// Requires init to have run first, because getAppContext returns null until then.
		PackageManager packageManager = g().getAppContext().getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(g().getAppContext().getPackageName(), 0);
			versionString = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns the empty string if the package lookup throws NameNotFoundException.
		return versionString;
	}
	
	public static String getDeviceID()
	{
		StringBuffer sb = new StringBuffer("");
		
		TelephonyManager telephonyManager = null;
		if (hasPermissions(Manifest.permission.READ_PHONE_STATE))
		{
			telephonyManager = (TelephonyManager) g().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		}
			
		// Reads the IMEI only when the permission is granted and the service was obtained; a null
		// ID leaves the buffer empty and triggers the random fallback below.
		if(hasPermissions(Manifest.permission.READ_PHONE_STATE) && telephonyManager != null)
		{
			String deviceid = telephonyManager.getDeviceId();   //取出IMEI
			if(deviceid != null)
				sb.append(deviceid);
		}
		
		// 取不到IMEI时生成16位随机数字
		if(sb.length() == 0)
		{
			// The seed is the current time, so two calls in the same millisecond produce the same
			// number.
			Random rand = new Random(System.currentTimeMillis());
			DecimalFormat df = new DecimalFormat("0");
			// DecimalFormat("0") prints the remainder as plain digits with no grouping.
			sb.append(df.format(Math.abs(rand.nextLong()%10000000000000000L)));
			
			// The remainder is below 10^16, so it has at most 16 digits, and Math.abs cannot
			// overflow on it; zeros are added on the left to make exactly 16, so 42 becomes
			// "0000000000000042".
			int len = sb.length();
			for (int i=len; i<16; i++) sb.insert(0, '0');
		}

		return sb.toString();
	}
	
	/**
	 * 获取可写的文件路径
	 */
	public static String getGameWritePath() {
		String path;
		// The app's external files directory is used when storage is mounted or not removable;
		// otherwise the Activity's internal files directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			// 获取外部存储的文件路径
			path = g().getAppContext().getExternalFilesDir(null).toString();
		} else {
			path = g().getActivity().getFilesDir().getAbsolutePath();
		}
		return path;
	}
	
	
	/**
	 * 判断是否拥有权限,6.0系统以下默认给权限
	 * @param permissions 权限数组
	 * @return 是否全部允许
	 * 
	 * 使用如下:
	 * if(hasPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET))
	 */
	private static boolean hasPermissions(String...permissions) {
		// Runtime permissions start at API 23 (M), so older systems count every permission as
		// granted; otherwise the check stops at the first missing permission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(g().getActivity(), permission)!= PackageManager.PERMISSION_GRANTED) {
				Log.i("permission", "no permission: " + permission);
				return false;
			} else {
				Log.i("permission", "has permission: " + permission);
			}
		}
		Log.i("permission", "has permission.");
		return true;
	}
	
	
	
	/**
	 * Created when the class loads but started only in init, where mHandler is bound to its
	 * looper.
	 */
	private static HandlerThread mNotUIthread = new HandlerThread("RouteTest");
	private static Handler mHandler = null;
	//网络类型: 0 无网络, 1 WIFI, 2 2G, 3 3G, 5 其他
	private static int mNetworkType = 5;
	private static native void onNetworkStatusChangeJNI(int networkType);
	
	/**
	 * Stores the code in mNetworkType and also returns it; a mobile subtype not listed, such as
	 * LTE, falls to the default of 5.
	 */
	private static int setNetworkType(NetworkInfo info){
		//手机网络 (类型50也按手机网络处理)
		if(info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == 50){
			switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					mNetworkType = 2;
					break;
	
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					mNetworkType = 3;
					break;
	
				default:
					mNetworkType = 5;
					break;
			}
		}else if (info.getType() == ConnectivityManager.TYPE_WIFI){
			mNetworkType = 1;
		}else{
			mNetworkType = 5;
		}
		return mNetworkType;
	}
	
	public static int getNetworkType(){
		return mNetworkType;
	}

	/**
	 * Returns true with the type taken from the first connected or connecting non-VPN entry in
	 * array order, or true with the type unchanged if no ConnectivityManager is available; if only
	 * a VPN is up, the type becomes 0 and false is returned.
	 */
	private static boolean updateNetworkInfo(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null){
			//get connectivity is NULL, keep current network type
			return true;
		}
		NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
		if (networkInfos != null){
			for (int i=0; i<networkInfos.length; ++i){
				
				if (networkInfos[i].isConnectedOrConnecting()) {
					if (networkInfos[i].getType() != ConnectivityManager.TYPE_VPN) {
						setNetworkType(networkInfos[i]);
						return true;
					}
				}
			}
		}

		mNetworkType = 0;
		return false;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0)
		{
			// Uses the application context saved by init rather than the broadcast's context.
			updateNetworkInfo(mApplicationContext);
			onNetworkStatusChangeJNI(mNetworkType);
		}
	}

	/**
	 * Per instance, but since the constructor is private and only one instance is created, this
	 * effectively guards the whole process.
	 */
	private boolean mInit = false;
	/*
	 * 注册网络状态监听，并启动线程
	 * */
	public void init(Context context){
		// Repeat calls are ignored, which keeps the HandlerThread from being started twice, since
		// a second start throws IllegalThreadStateException.
		if(context == null || mInit){
			return;
		}
		mInit = true;
		
		mApplicationContext = context.getApplicationContext();
		// context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity)context;
		//注册网络连接变化的广播接收者
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// A failed registration is only logged; the thread still starts, and mNetworkType keeps
		// its last value.
		try {
			mActivity.registerReceiver(this, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mNotUIthread.start();
		mHandler = new Handler(mNotUIthread.getLooper());
	}

	public Context getActivity(){
		return mActivity;
	}
	public Context getAppContext() { return mApplicationContext;  }

}
