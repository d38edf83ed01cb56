/*
 * Loads the core native libraries and gives native code a Java object to call for app and device
 * details. loadSO sets the static flags mIsLoadedSO and mIsLoadingSO. checkSOLoaded reads those
 * flags to gate the instance getters, which return "", false or 0 when it fails instead of
 * touching the Activity. runOnUIThread posts to the current Activity's UI thread and hands both
 * opaque values back to the native runOnUiThreadHandler.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class NDKHelper {

	/**
	 * Set only after the core library loads; read by checkSOLoaded and loadSO.
	 */
	protected static boolean mIsLoadedSO;
	/**
	 * True only while a loadSO call is doing the load.
	 */
	private static boolean mIsLoadingSO;

	public static void JNIONLoad() {
		// With debug config on, prints a stack trace so the log shows the call chain that reached
		// this method.
		if (IT.isDebug()) {
			new Exception("###### WHO INVOKE MSDKCore.SO ######").printStackTrace();
		}
	}

	/**
	 * Returns false only while a load is in progress and not yet finished; if no load has started
	 * it also returns true.
	 */
	public static boolean checkSOLoaded() {
		if (!mIsLoadedSO) {
			if (!mIsLoadingSO) {
				return true;
			}
			Log.e("NDKHelper", "--------------------------------------------\n" +
					".so has not been loaded. To use JNI helper, please initialize with " +
					"\nMSDKPlatform.initialize (Activity activity);" +
					"\n--------------------------------------------\n"
			);
			return false;
		}
		return true;
	}

	// 优先通过PluginUtils加载, 失败时使用System.loadLibrary
	public static boolean loadPluginByReflection(String pluginName) {
		// PluginUtils.loadLibrary is found by name. If the class, the method or the call fails,
		// System.loadLibrary is tried instead. Returns true when either one completes without
		// throwing an Exception; a library that System.loadLibrary can't link gives false.
		try {
			Class<?> clazz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
			Method loadLibrary = clazz.getDeclaredMethod("loadLibrary", String.class);
			loadLibrary.invoke(clazz, pluginName);
		} catch (Exception ex) {
			try {
				System.loadLibrary(pluginName);
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * After a successful load, later calls return true at once. After a failed load both flags are
	 * false again, so the next call retries. TDataMaster is loaded first and its result is
	 * ignored; only the core library decides the outcome.
	 */
	public static boolean loadSO() {
		if (mIsLoadedSO || mIsLoadingSO) {
			MSDKLog.d("MSDKCore.so have been loaded");
			mIsLoadingSO = false;
			return mIsLoadedSO;
		}
		mIsLoadingSO = true;
		MSDKLog.d("try to load MSDKCore.so");

		loadPluginByReflection("TDataMaster");

		//加载libMSDKCore.so.
		if (loadPluginByReflection("MSDKCore")) {
			mIsLoadedSO = true;
		} else {
			Log.d("MSDK", "MSDKCore.so loading failed.");
		}
		mIsLoadingSO = false;
		return mIsLoadedSO;
	}

	/**
	 * 判断当前线程类型，
	 *
	 * @return 是否是 UI 线程
	 */
	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	// for JNI Helper
	public void runOnUIThread(final long callback, final long stateset) {
		if (!checkSOLoaded())
			return;
		// Needs a current Activity; the two values pass through unchanged to the native handler on
		// the UI thread.
		MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runOnUiThreadHandler(callback, stateset);
			}
		});
	}

	// for JNI Helper
	public native void runOnUiThreadHandler(final long callback, final long stateset);

	public String getGameVersionCode() {
		String gameVersionCode = "";
		try {
			// When checkSOLoaded fails, getPackageName gives "", the lookup throws, and "" comes
			// back through the catch.
			PackageInfo info = MSDKPlatform.getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
			gameVersionCode = String.valueOf(info.versionCode);
		} catch (Exception e) {
			Log.e("getGameVersionCode fail", e.getMessage());
		}
		return gameVersionCode;
	}

	public String getGameVersionName() {
		String gameVersionName = "";
		try {
			PackageInfo info = MSDKPlatform.getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
			gameVersionName = info.versionName;
		} catch (Exception e) {
			Log.e("getGameVersionName fail", e.getMessage());
		}
		return gameVersionName;
	}

	public String getPackageName() {
		if (checkSOLoaded())
			return MSDKPlatform.getActivity().getPackageName();
		else
			return "";
	}

	public String getUUID() {
		return UUID.randomUUID().toString();
	}

	public String getAppVersion() {
		if (checkSOLoaded())
			return MSDKDeviceInfo.getAppVersion();
		else
			return "";
	}

	public String getAPN() {
		if (checkSOLoaded())
			return MSDKDeviceInfo.getAPN();
		else
			return "";
	}

	public boolean isAppInstalled(String packageName) {
		if (checkSOLoaded())
			return MSDKDeviceInfo.isAppInstalled(MSDKPlatform.getActivity(), packageName);
		else
			return false;
	}

	public String getCPUInfo() {
		if (checkSOLoaded())
			return MSDKDeviceInfo.getCpuInfo();
		else
			return "";
	}

	public String getROMInfo() {
		if (checkSOLoaded())
			return MSDKDeviceInfo.getROMInfo();
		else
			return "";
	}

	public float getScreenDPI() {
		if (checkSOLoaded())
			return MSDKDeviceInfo.getScreenDPI();
		return 0;
	}

	public String getRAMInfo() {
		if (checkSOLoaded())
			return MSDKDeviceInfo.getRAMInfo();
		else
			return "";
	}

	public String getScreenResolution() {
		if (checkSOLoaded())
			return MSDKDeviceInfo.getScreenResolution();
		return "";
	}

	public String getCurrentLanguage() {
		Locale locale;
		// API 24 and up use the first entry of the user's locale list; older releases use the
		// default Locale.
		if (Build.VERSION.SDK_INT >= 24) {
			locale = LocaleList.getDefault().get(0);
		} else {
			locale = Locale.getDefault();
		}
		return locale.getLanguage();
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

}
