/*
 * Connects a host Activity's lifecycle to MSDKPlatform and sends login results to the class named
 * by UNITY_PLAYER. onCreate(Activity, Bundle) has to run first: it records the activity,
 * initializes the platform and installs the login and account observers. After that, the
 * activity-result, intent and permission callbacks go straight to MSDKPlatform, and the other
 * lifecycle hooks do nothing. The player class is looked up by reflection only when a login result
 * arrives; if it is absent, the lookup error is printed and the result goes no further.
 */
package com.tencent.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.account.MSDKAccountObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginObserver;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;

import java.lang.reflect.Method;

public class PluginMSDKLifecycle {

	private static final String UNITY_PLAYER 	= "com.unity3d.player.UnityPlayer";
	private static final String TAG 			= "PluginMSDK";

	/**
	 * The activity is recorded before MSDKPlatform.initialize runs, and the observers are
	 * installed only after it.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		Log.i(TAG, "onCreate, activity=" + activity);
		MSDKPlatform.setActivityCur(activity);
		MSDKPlatform.initialize(activity);
		MSDKPlatform.Login.setLoginObserver(new LoginObserver());
		MSDKPlatform.Account.setAccountObserver(new AccountObserver());
	}

	public void onRestart() {}

	public void onStart() {}

	public void onStop() {}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	/**
	 * This Bundle-only overload does nothing; platform setup happens only in the Activity overload
	 * above.
	 */
	public void onCreate(Bundle savedInstanceState) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		MSDKPlatform.onActivityResult(requestCode, resultCode, data);		
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "onRequestPermissionsResult");
		MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		MSDKPlatform.onNewIntent(intent);
	}

	/**
	 * Returns an empty string for null and the exception's message when JSON serialization fails,
	 * so the error does not propagate to callers building log or message text.
	 */
	public static String formatString(JsonSerializable obj)
	{
		try
		{
			if (obj == null)
			{
				return "";
			}
			else
			{
				return obj.toJSONString();
			}
		}

		catch (JSONException e)
		{
			return e.getMessage();
		}
	}

	/**
	 * Static nested class, so it holds no reference to the enclosing instance. Both callbacks pass
	 * into handleLoginResult, with an MSDKLoginRet passed as an MSDKRet.
	 */
	private static class LoginObserver implements MSDKLoginObserver {
		@Override
		public void onBaseRetNotify(MSDKRet result) {
			this.handleLoginResult(result);
		}

		@Override
		public void onLoginRetNotify(MSDKLoginRet loginRet) {
			this.handleLoginResult(loginRet);
		}

		private void handleLoginResult(MSDKRet result) {
			MSDKLog.d("mLoginObserver onBaseRetNotify, result = " + PluginMSDKLifecycle.formatString(result));

			try
			{
				Class<?> unityPlayer = Class.forName(UNITY_PLAYER);
				if (unityPlayer != null)
				{
					Method unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
					// The message is methodNameID, then the separator @&@, then the JSON; for
					// example, a methodNameID of 5 gives 5@&@ followed by the serialized result.
					String message = result.methodNameID + "@&@" + formatString(result);
					// UnitySendMessage is static, so invoke takes a null receiver;
					// MSDKMessageCenter, OnWakeLogin and the message are its three string
					// arguments.
					unitySendMessage.invoke(null, "MSDKMessageCenter", "OnWakeLogin", message);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inner (non-static) class, so it keeps a reference to the PluginMSDKLifecycle that created
	 * it; it only logs each notification.
	 */
	private class AccountObserver implements MSDKAccountObserver {
		@Override
		public void onAccountNotify(MSDKRet result) {
			Log.i(TAG, "AccountObserver onBaseRetNotify : " + result);
		}
	}

}
