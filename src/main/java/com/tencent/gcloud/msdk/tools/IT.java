/*
 * Static helpers shared by the SDK's Java side. Configuration reads, event reports and network
 * fetches go to native methods. The Java code adds typed parsing of config strings, bitmap loading
 * from files, URLs or content URIs, JSON field reads with fallbacks, storage paths, activity
 * relaunch, device identifiers and reads of values stored inside the installed APK. queryBitmap is
 * the one asynchronous path: it fills a shared map as local decodes finish and as native httpGet
 * callbacks arrive, then notifies the caller. Several helpers fetch the current Activity from
 * MSDKPlatform.getActivity() at call time instead of keeping a reference.
 */
package com.tencent.gcloud.msdk.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.tools.apkchannel.v1.ApkExternalInfoTool;
import com.tencent.gcloud.msdk.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IT {

	/**
	 * Exposes the metadata readers of MetaDataUtils under the IT.Meta name, which
	 * goBackToMainActivity uses through IT.Meta.readFromAppLN.
	 */
	public static class Meta extends MetaDataUtils {
	}

	public static boolean isEmpty(final String str) {
		return (str == null || str.length() == 0);
	}

	public static boolean isNonEmpty(final String str) {
		return (str != null && str.length() > 0);
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return (map == null || map.isEmpty());
	}

	public static boolean isEmpty(List<?> list) {
		return (list == null || list.isEmpty());
	}

	/**
	 * Returns 0 when the resource is not found; the missing name is only printed as a stack trace
	 * and nothing is thrown, so callers must check for 0 themselves.
	 */
	public static int loadIdByResource(Resources res, String name, String defType, String defPackage) {
		int id = res.getIdentifier(name, defType, defPackage);
		if (id == 0) {
			new Exception(String.format("Resources %s [type = %s, pkg = %s] is not found", name, defType, defPackage)).printStackTrace();
		}
		return id;
	}

	/**
	 * The default is passed down as text, so a missing key parses back to defaultValue; a stored
	 * value that is not a valid long gives -1, not the default (e.g. "12a" gives -1).
	 */
	public static long getConfig(String key, long defaultValue) {
		String defaultString = String.valueOf(defaultValue);
		long value = -1;
		try {
			value = Long.parseLong(getConfig(key, defaultString));
		} catch (NumberFormatException e) {
			MSDKLog.d("catch exception : " + e.getMessage());
		}
		return value;
	}

	/**
	 * Works like the long overload but for int; a value outside int range, such as "3000000000",
	 * also fails to parse and gives -1.
	 */
	public static int getConfig(String key, int defaultValue) {
		String defaultString = String.valueOf(defaultValue);
		int value = -1;
		try {
			value = Integer.parseInt(getConfig(key, defaultString));
		} catch (NumberFormatException e) {
			MSDKLog.d("catch exception : " + e.getMessage());
		}
		return value;
	}

	public static native String getConfig(String key, String defaultValue);

	public static boolean isDebug() {
		// Debug mode is on only when the MSDK_DEBUG config reads exactly "1".
		return getConfig("MSDK_DEBUG", false);
	}

	/**
	 * The boolean default is sent as "1" or "0", and only a result equal to "1" counts as true, so
	 * a stored "true" or "yes" reads as false.
	 */
	public static boolean getConfig(String key, boolean defaultValue) {
		return "1".equals(getConfig(key, defaultValue ? "1" : "0"));
	}

	public static native boolean getDebugConfig(String key, boolean defaultValue);

	public static void reportPlugin(String plugId, String pluginVersion, String sdkVersion, String params, String extraParams) {
		// The caller-location fields of a new Trace are sent with the report, and its class name
		// also fills the category slot.
		Trace trace = new Trace();
		reportNative(trace.clazzName, plugId, pluginVersion, sdkVersion, trace.clazzName, trace.methodName, trace.lineNum,
				params, extraParams);
	}

	public static void reportLog(String category, String params, String extraParams) {
		Trace trace = new Trace();
		// Unlike reportPlugin, the plugin and version fields are null here and the category comes
		// from the caller.
		reportNative(category, null, null, null, trace.clazzName, trace.methodName, trace.lineNum, params, extraParams);
	}

	public static native void reportNative(String category, String plugId, String pluginVersion, String sdkVersion,
			String className, String methodName, int lineNum, String params, String extraParams);

	public static native void onPluginRetCallback(int observerID, MSDKRet ret, String seqID);

	public static native void httpGet(String path, MSDKInnerCallback callback);

	/**
	 * Each path maps to its decoded bitmap, or to null when the image is too large or decoding
	 * fails. Empty paths, URLs whose request ends through onResult, and content URIs that fail to
	 * load get no entry at all.
	 */
	public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String... paths) {
		MSDKLog.d("[ " + callback.getInvokeSeqId() + " ] path : " + Arrays.deepToString(paths));

		try {
			final int length = paths.length;

			// 最后一位标记是否已遍历完所有路径
			final boolean[] isCanCallbackNow = new boolean[length + 1];

			for (int i = 0; i < length; i++) {
				isCanCallbackNow[i] = true;
			}

			final HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();

			// Example with paths {local file, URL}: slot 0 stays true, slot 1 turns false when
			// httpGet starts, and slot 2 turns true at i == 1. The check after the loop then
			// fails, and the URL's onNotify later sets slot 1 and delivers the map.
			for (int i = 0; i < length; i++) {
				final String curPath = paths[i];
				final int curIndex = i;
				if (i == (length - 1)) {
					isCanCallbackNow[length] = true;
				}
				// # curPath maybe null
				if (!isNonEmpty(curPath))
					continue;

				if (new File(curPath).isFile()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 先只读取图片尺寸, 超过2560的图片不解码
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(curPath, options);

					if (options.outWidth > 2560 || options.outHeight > 2560) {
						MSDKLog.e("[ " + callback.getInvokeSeqId() + " ] current image size is " + options.outWidth + " * "
								+ options.outHeight + " bigger than 2560 * 2560");
						bitmapHashMap.put(curPath, null);
					} else {
						bitmapHashMap.put(curPath, BitmapFactory.decodeFile(curPath));
					}
				} else if (Patterns.WEB_URL.matcher(curPath).matches()) {
					isCanCallbackNow[curIndex] = false;
					httpGet(curPath, new MSDKInnerCallback<byte[]>() {

						@Override
						public void onNotify(byte[] imageBytes) {
							Bitmap bitmap;

							if (imageBytes != null && imageBytes.length > 0) {
								bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
							} else {
								MSDKLog.d("[ " + callback.getInvokeSeqId() + " ] image from url is empty");
								bitmap = null;
							}
							bitmapHashMap.put(curPath, bitmap);

							isCanCallbackNow[curIndex] = true;

							// Both callbacks mark their slot and check again, so the map is
							// delivered by whichever reply settles last, as long as the loop has
							// finished.
							if (allSettled(isCanCallbackNow, length) && isCanCallbackNow[length]) {
								callback.onNotify(bitmapHashMap);
							}
						}

						@Override
						public void onResult(MSDKRet ret) {
							// A failed request settles the slot without adding an entry, so the
							// caller finds that path missing from the map rather than mapped to
							// null.
							isCanCallbackNow[curIndex] = true;
							if (allSettled(isCanCallbackNow, length) && isCanCallbackNow[length]) {
								callback.onNotify(bitmapHashMap);
							}
						}

					});
				} else {
					// Any other string is parsed as a content URI and read through the current
					// Activity's ContentResolver. Any failure, including a missing Activity, is
					// only logged and leaves the path out of the map.
					try {
						Uri uri = Uri.parse(curPath);
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(MSDKPlatform.getActivity().getContentResolver(), uri);
						bitmapHashMap.put(curPath, bitmap);
					} catch (Exception e) {
						MSDKLog.e("[ " + callback.getInvokeSeqId() + " ] " + e.getMessage());
					}
				}
			}

			// With no URL paths, or with every reply already in, the map is delivered here
			// synchronously; with zero paths the loop never runs and an empty map is delivered.
			if (allSettled(isCanCallbackNow, length)) {
				callback.onNotify(bitmapHashMap);
			}
		} catch (OutOfMemoryError e) {
			// Decoding large images can exhaust memory; the caller then gets an error result
			// instead of the map.
			callback.onResult(new MSDKRet(11, -1, "out of memory" + e.getMessage()));
		}
	}

	/** Whether the slots 0..length-1 of queryBitmap's paths are all settled. */
	private static boolean allSettled(boolean[] settled, int length) {
		for (int j = 0; j < length; j++) {
			if (!settled[j]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the bitmap as a JPEG named prefixName + current millis + ".jpeg" in getStoragePath's
	 * directory, then recycles the bitmap, so the caller must not use it afterwards. The File is
	 * returned even when the write failed and was only logged.
	 */
	public static File saveBitmapToLocal(Context context, Bitmap bitmap, String fileDir, String prefixName, int quality) {
		File path = getStoragePath(context, fileDir);

		File saveToFile = new File(path, prefixName + System.currentTimeMillis() + ".jpeg");
		try {
			FileOutputStream out = new FileOutputStream(saveToFile);
			// Quality is clamped to JPEG's 1..100 range; e.g. 0 becomes 1 and 150 becomes 100.
			if (quality < 1) {
				quality = 1;
			}
			if (quality > 100) {
				quality = 100;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			bitmap.recycle();
			out.close();
		} catch (IOException e) {
			MSDKLog.e("saveBitmapTo " + fileDir + " : " + e.getMessage());
		}

		return saveToFile;
	}

	public static native void notifyNetworkChanged(int type);

	/**
	 * Empty input, a missing key and unparsable JSON all give ""; getString also turns non-string
	 * values into text.
	 */
	public static String getJsonString(String json, String key) {
		if (IT.isEmpty(json)) {
			return "";
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has(key)) {
				return jsonObj.getString(key);
			}
		} catch (JSONException ex) {
			MSDKLog.e(ex.getMessage());
		}
		return "";
	}

	/**
	 * Returns -1 for empty input, a missing key, bad JSON or a value getInt cannot coerce, so
	 * callers cannot tell these apart from a stored -1.
	 */
	public static int getJsonInt(String json, String key) {
		if (isEmpty(json)) {
			return -1;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has(key)) {
				return jsonObj.getInt(key);
			}
		} catch (JSONException ex) {
			MSDKLog.e(ex.getMessage());
		}
		return -1;
	}

	/**
	 * false covers both a stored false and every failure case; getBoolean also accepts the strings
	 * "true" and "false".
	 */
	public static boolean getJsonBoolean(String json, String key) {
		if (isEmpty(json)) {
			return false;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has(key)) {
				return jsonObj.getBoolean(key);
			}
		} catch (JSONException ex) {
			MSDKLog.e(ex.getMessage());
		}
		return false;
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent from the current Activity; with no Activity it only
	 * logs.
	 */
	public static void openDeepLink(String url) {
		Activity activity = MSDKPlatform.getActivity();
		if (activity != null) {
			MSDKLog.d("openDeepLink : " + url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} else {
			MSDKLog.e("MSDKPlatform.getActivity() is null");
		}
	}

	/**
	 * Prefers the app-specific external files directory when external storage is mounted or built
	 * in. Otherwise it uses a fileDir subfolder of internal files and creates one level with
	 * mkdir. A null from getExternalFilesDir is returned as is.
	 */
	public static File getStoragePath(Context context, String fileDir) {
		File storageDir;
		// 兼容性优化 : 优先获取外存的保存路径.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			storageDir = context.getExternalFilesDir(fileDir);
		} else {
			File filesDir = context.getFilesDir();
			storageDir = new File(filesDir, fileDir);
			if (!storageDir.exists()) {
				if (!storageDir.mkdir()) {
					MSDKLog.d("make dir " + fileDir + " failed.");
				}
			}
		}
		return storageDir;
	}

	public static native String createSequenceId();

	public static void goBackToMainActivity(Activity activity, Intent intent) {
		// A class name from app meta-data overrides the package's launch intent as the relaunch
		// target; an empty value falls back to getLaunchIntentForPackage.
		String customMainActivityName = IT.Meta.readFromAppLN(activity, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
		MSDKLog.d("custom main activity : " + customMainActivityName);
		Intent launchAgain;
		if (IT.isNonEmpty(customMainActivityName)) {
			launchAgain = new Intent();
			launchAgain.setClassName(activity, customMainActivityName);
		} else {
			launchAgain = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			if (launchAgain == null) {
				MSDKLog.e("getLaunchIntentForPackage return null, please check AndroidManifest.xml!");
				return;
			}
		}
		// NEW_TASK with RESET_TASK_IF_NEEDED brings the relaunch to the top of the app's task. The
		// given intent's extras are copied across, and then the current activity finishes.
		launchAgain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchAgain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (intent != null) {
			launchAgain.putExtras(intent);
		}
		activity.startActivity(launchAgain);
		activity.finish();
	}

	public static void showEnvAlert(final String message) {
		if (MSDKPlatform.getActivity() == null) {
			MSDKLog.e("MSDKPlatform.getActivity() is null");
			return;
		}
		// The Handler binds to the calling thread's Looper, so the caller's thread must have one.
		// The dialog is built when the post runs and is skipped if the Activity is finishing by
		// then.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {

				// 设置参数
				AlertDialog.Builder builder = new AlertDialog.Builder(MSDKPlatform.getActivity());
				builder.setTitle("提示").setCancelable(false).setMessage(message).setPositiveButton("确定", null);
				if (!MSDKPlatform.getActivity().isFinishing()) {
					builder.show();
				}
			}
		});
	}

	public static native String getChannelOpenID();

	/**
	 * Returns "" when no Activity is current or the lookup fails.
	 */
	public static String getAppVersion(String packageName) {
		if (MSDKPlatform.getActivity() == null) {
			return "";
		}

		try {
			return MSDKPlatform.getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			MSDKLog.d("get app version failed : " + e.getMessage());
		}
		return "";
	}

	public static native byte[] getDecryptData(String key, byte[] bytes);

	public static native String getRetMsg(int code);

	/**
	 * Returns "" when the telephony service is missing, the call throws (e.g. without permission),
	 * or the ID is null or one of the two fixed values checked below.
	 */
	@SuppressLint("MissingPermission")
	public static String getIMEI(Context context) {
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imei = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			MSDKLog.d(e.getMessage());
		}
		if (null == imei || imei.equals("000000000000000") || imei.equals("012345678912345")) {
			imei = "";
		}
		return imei;
	}

	/**
	 * Returns "" only for a null context; otherwise it returns whatever Settings gives, which may
	 * be null.
	 */
	public static String getAndroidId(Context context) {
		String androidId = "";
		if (context != null) {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		MSDKLog.d("androidId is : " + androidId);
		return androidId;
	}

	/**
	 * Returns the package name read back from PackageInfo, or "" for a null context or a failed
	 * lookup.
	 */
	public static String getAppName(Context context) {
		String packageName = "";
		if (context != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				packageName = packageInfo.packageName;
			} catch (Exception e) {
				MSDKLog.e(e.getMessage());
			}
		}
		return packageName;
	}

	/**
	 * Each bundle value is put in as is; a JSONException for one key is logged and that key
	 * skipped, while the other keys are kept.
	 */
	public static String bundleToJson(Bundle bundle) {
		JSONObject jsonObject = new JSONObject();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				try {
					jsonObject.put(key, bundle.get(key));
				} catch (JSONException e) {
					MSDKLog.e(e.getMessage());
				}
			}
		}
		return jsonObject.toString();
	}

	/**
	 * An empty key returns url unchanged. Uri.Builder encodes the value as it appends it, and any
	 * failure while building also returns the original url.
	 */
	public static String addQueryParameter(String url, String key, String value) {
		if (IT.isEmpty(key)) {
			return url;
		}
		try {
			return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
		} catch (Exception e) {
			MSDKLog.e(e.getMessage());
		}
		return url;
	}

	/**
	 * Scales only when a side exceeds sqrt(destAreaSize), using the smaller of the two factors for
	 * both axes, so that neither side stays above it. Example:
	 * 2000x2000 with destAreaSize 1000000 gives sqrt 1000, factor 0.5, result 1000x1000. Otherwise
	 * the same object is returned.
	 */
	public static Bitmap imageCompress(Bitmap bitmap, int destAreaSize) {
		double maxSide = Math.sqrt(destAreaSize);

		if (bitmap.getWidth() > maxSide || bitmap.getHeight() > maxSide) {
			Matrix matrix = new Matrix();
			double widthScale = maxSide / bitmap.getWidth();
			double heightScale = maxSide / bitmap.getHeight();
			float scale = (float) Math.min(widthScale, heightScale);
			matrix.postScale(scale, scale); // 长和宽放大缩小的比例
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Returns a new TreeMap ordered by String.compareTo, so keys iterate in ascending order; a
	 * null key throws in the comparator.
	 */
	public static Map<String, String> getSortableMap() {
		return new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return a.compareTo(b);
			}
		});
	}

	// 读取apk中的渠道号
	public static String getConfigChannelID(String tag) {
		// Reads a channel value stored in the installed APK file and needs a current Activity for
		// the code path. The MSDK_V2_SIGN_ENABLE config (default true) picks between the two
		// readers. An IOException or an empty result returns the fixed "00000000".
		final Context context = MSDKPlatform.getActivity();
		final String sourceDir = context.getPackageCodePath();
		String channelNo = null;
		try {
			boolean v2SigningEnabled = IT.getConfig("MSDK_V2_SIGN_ENABLE", true);
			if (v2SigningEnabled) {
				MSDKLog.d("[ " + tag + " V2SigningEnabled:" + v2SigningEnabled);
				channelNo = ApkChannelTool.readChannel(sourceDir);
			} else {
				MSDKLog.d("[ " + tag + " V2SigningEnabled:" + v2SigningEnabled);
				channelNo = ApkExternalInfoTool.readChannelId(new File(sourceDir));
			}
			MSDKLog.d("[ " + tag + " Comment: " + channelNo);
		} catch (IOException e) {
			e.printStackTrace();
			MSDKLog.d("[ " + tag + " Read apk file for channelId Error");
		}
		if (IT.isNonEmpty(channelNo)) {
			return channelNo;
		} else {
			MSDKLog.d("[ " + tag + " nothing read from apk, so return 00000000");
			return "00000000";
		}

	}

	// 读取apk中的adjust tracker token
	public static String getAdjustTrackerToken() {
		// Uses the same reader choice as getConfigChannelID to read the tracker token, but a
		// failed or empty read returns "".
		String value = null;
		final Context context = MSDKPlatform.getActivity();
		final String sourceDir = context.getPackageCodePath();
		try {
			boolean v2SigningEnabled = IT.getConfig("MSDK_V2_SIGN_ENABLE", true);
			if (v2SigningEnabled) {
				MSDKLog.d("V2SigningEnabled: true");
				value = ApkChannelTool.readAdjustTrackerToken(sourceDir);
			} else {
				MSDKLog.d("V2SigningEnabled: false");
				value = ApkExternalInfoTool.readAdjustTrackerToken(new File(sourceDir));
			}
			MSDKLog.d("Comment: " + value);
		} catch (IOException e) {
			e.printStackTrace();
			MSDKLog.d("Read apk file for adjust tracker token error");
		}
		if (IT.isNonEmpty(value)) {
			return value;
		} else {
			MSDKLog.d("nothing read from apk, so return empty");
			return "";
		}
	}
}
