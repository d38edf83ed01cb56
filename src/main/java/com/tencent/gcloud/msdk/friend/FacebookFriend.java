/*
 * Handles Facebook share, message and invite requests for the friend module, answering each
 * request through IT.onPluginRetCallback with the caller's observerId. share and sendMessage pick
 * a path by reqInfo.type. Link, image and video requests go through
 * createFacebookLinkOrImageContent and then sendOrShareLinkOrIMG, and invite requests go to
 * invite. Each dialog path registers a result callback on its dialog with the shared
 * mCallbackManager, then puts a one-shot activity handler under key 2 of
 * FacebookLifeCycleObserver's queue, and only then shows the dialog. The handler feeds
 * onActivityResult into mCallbackManager, which is how the registered callback gets reached.
 */
package com.tencent.gcloud.msdk.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.e;
import com.facebook.i;
import com.facebook.share.b.c_2;
import com.facebook.share.b.g;
import com.facebook.share.b.u;
import com.facebook.share.b.v;
import com.facebook.share.b.x;
import com.facebook.share.b.y;
import com.facebook.share.c.a_2;
import com.facebook.share.c.b_2;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend implements IFriend {
	private final String FACEBOOK_FRIEND_REPORT_TYPE = "FacebookFriend";
	private final String FB_PACKAGE_NAME = "com.facebook.katana";
	/**
	 * Package checked with MSDKDeviceInfo.isAppInstalled before any sendMessage link dialog
	 * (methodID 212) is shown.
	 */
	private final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";

	/**
	 * One instance per FacebookFriend, passed to every dialog's a(...) and fed each activity
	 * result by the queued handler.
	 */
	private e mCallbackManager = null;
	/**
	 * Application context taken from the current activity at construction, used only for the
	 * Messenger install check.
	 */
	private Context mAppContext;
	/**
	 * Invite extraJson keys: an extraJson such as {"inviteType":"batch","userList":["id1","id2"]}
	 * sends the request to exactly those two entries.
	 */
	private final String FACEBOOK_INVITE_TYPE = "inviteType";
	private final String FACEBOOK_INVITE_BATCH = "batch";
	private final String FACEBOOK_INVITE_USER_LIST = "userList";
	/**
	 * Key under which invite() puts the returned recipients in the success MSDKRet's extraJson.
	 */
	private final String FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME = "RequestRecipients";
	/**
	 * Share extraJson key whose string array becomes the builder's tag list when methodID is 211.
	 */
	private final String FACEBOOK_TAGGABLE_PEOPLE_LIST = "friends";

	/**
	 * Needs MSDKPlatform.getActivityCur() to return an activity, since its application context is
	 * read here.
	 */
	public FacebookFriend(String seqID) {
		MSDKLog.d("[ " + seqID + " ] FacebookFriend init");

		mAppContext = MSDKPlatform.getActivityCur().getApplicationContext();

		FacebookUtil.initialize(seqID);

		if (mCallbackManager == null) {
			mCallbackManager = e.a_2.a();
		}
	}

	/**
	 * Returns false for every method and platform.
	 */
	@Override
	public boolean isBackendSupported(int methodID, int platform, String seqID) {
		return false;
	}

	@Override
	public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo,
			String seqID) {
		return false;
	}

	/**
	 * Always answers with retCode 7 and methodNameID 213, sent to the fixed id 202 rather than to
	 * a caller observer.
	 */
	@Override
	public void queryFriends(String openId, int pageNum, int pageSize,
			boolean useCache, String seqID, String extendJson) {
		MSDKLog.e("[ " + seqID + " ] queryFriends is backend interface, it should not execute here");
		// If the MSDKFriendRet constructor throws, ret stays null and null is what gets passed to
		// the callback.
		MSDKFriendRet ret = null;
		try {
			ret = new MSDKFriendRet(new JSONObject());
			ret.retCode = 7;
			ret.retMsg = IT.getRetMsg(ret.retCode);
			ret.methodNameID = 213;
		} catch (JSONException e) {
			MSDKLog.e("[ " + seqID + " ] queryFriends json exception, message : " + e.getMessage());
		}

		IT.onPluginRetCallback(202, ret, seqID);
	}

	/**
	 * Link, image and video requests are built and shown with methodID 211; every other type gets
	 * MSDKRet(211, 7) at once.
	 */
	@Override
	public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
		switch (reqInfo.type) {
			case MSDKFriendReqInfo.FRIEND_REQ_LINK:
			case MSDKFriendReqInfo.FRIEND_REQ_IMG:
			case MSDKFriendReqInfo.FRIEND_REQ_VIDEO:
				sendOrShareLinkOrIMG(211, reqInfo, seqID, observerId);
				break;
			default:
				MSDKLog.e("[ " + seqID + " ] ,no support for facebook share type : " + reqInfo.type);
				IT.onPluginRetCallback(observerId, new MSDKRet(211, 7), seqID);
				break;
		}
	}

	/**
	 * Every call answers MSDKRet(214, 7).
	 */
	@Override
	public void addFriend(MSDKFriendReqInfo reqInfo, String seqID,
			int observerId) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
		IT.onPluginRetCallback(observerId, new MSDKRet(214, 7), seqID);
	}

	/**
	 * Only links (via the 212 dialog) and invites are handled here; image and video types fall to
	 * the default branch and get MSDKRet(212, 7).
	 */
	@Override
	public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + " observerId : " + observerId);
		switch (reqInfo.type) {
			case MSDKFriendReqInfo.FRIEND_REQ_LINK:
				sendOrShareLinkOrIMG(212, reqInfo, seqID, observerId);
				break;
			case MSDKFriendReqInfo.FRIEND_REQ_INVITE:
				invite(reqInfo, seqID, observerId);
				break;
			default:
				MSDKLog.e("[ " + seqID + " ] no support for facebook share type : " + reqInfo.type);
				IT.onPluginRetCallback(observerId, new MSDKRet(212, 7), seqID);
				break;
		}
	}

	/**
	 * Every call answers MSDKRet(215, 7).
	 */
	@Override
	public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID,
			int observerId) {
		MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);
		IT.onPluginRetCallback(observerId, new MSDKRet(215, 7), seqID);
	}

	/**
	 * 将Facebook的回调添加到FacebookLifeCycleObserver的消息队列中, 用于onActivityResult回调
	 */
	private void addFBFriendCallBackToMessageQueue(final String seqID) {
		// Key 2 holds one handler at a time; it removes itself after the first activity result or
		// on destroy, so each dialog show must register again.
		FacebookLifeCycleObserver.mActivityMessageQueue.put(2, new IActivityEventHandler() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				MSDKLog.d("[ " + seqID + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);

				// Forwarding here is what triggers the onCancel, onError or onSuccess callback
				// registered on the dialog.
				mCallbackManager.a(requestCode, resultCode, data);
				FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
			}

			@Override
			public void onDestroy() {
				MSDKLog.d("[ " + seqID + " ] onDestroy");
				FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
			}
		});
	}

	/**
	 * Reads the "friends" array from extraJson and hands every element, as a string, to builder.a.
	 * For {"friends":["111","222"]} the list holds two entries. Malformed JSON is logged and the
	 * builder keeps no tag list; a missing key only logs.
	 */
	private void setShareTaggablePeople(com.facebook.share.b.e.a_2 builder, MSDKFriendReqInfo reqInfo, String seqID) {
		try {
			JSONObject jsonObject = new JSONObject(reqInfo.extraJson);
			if (jsonObject.has(FACEBOOK_TAGGABLE_PEOPLE_LIST)) {
				JSONArray people = jsonObject.getJSONArray(FACEBOOK_TAGGABLE_PEOPLE_LIST);
				List<String> taggablePeople = new ArrayList<String>();
				for (int i = 0; i < people.length(); i++) {
					// The list is handed over only after the loop finishes, so one bad element
					// leaves the builder untouched.
					taggablePeople.add(people.getString(i));
				}
				builder.a(taggablePeople);
			}
			else {
				MSDKLog.d("[ " + seqID + " ] friends is null, not set taggable people");
			}
		} catch (JSONException e) {
			MSDKLog.e("[ " + seqID + " ] set share taggable people error for json exception, message : " + e.getMessage());
		}

	}

	/**
	 * 创建facebook分享内容(Share.ContentBuilder类型)
	 * reqInfo中分享类型必须为eMSDKShareLinkContent,eMSDKSharePhotoContent或eMSDKShareMediaContent
	 */
	private void createFacebookLinkOrImageContent(final int methodID, final MSDKFriendReqInfo reqInfo, final String seqID, final MSDKInnerCallback<com.facebook.share.b.e> callback) {
		// Results come back through callback: onNotify with built content, or onResult with an
		// error MSDKRet; the image branch answers asynchronously after the bitmap query.
		MSDKLog.d("[ " + seqID + " ] with args methodID : " + methodID + ", reqInfo : " + reqInfo);

		// 创建链接分享内容  Link
		if (reqInfo.type == MSDKFriendReqInfo.FRIEND_REQ_LINK) {
			// An empty link answers retCode 11 without building anything.
			if (IT.isNonEmpty(reqInfo.link)) {
				final g.a_2 builder = new g.a_2();
				builder.a(Uri.parse(reqInfo.link));
				// Only methodID 211 adds tags; the 212 send path never reads "friends".
				if (methodID == 211) {
					setShareTaggablePeople(builder, reqInfo, seqID);
				}

				callback.onNotify(builder.a());
			} else {
				MSDKLog.e("[ " + seqID + " ] the link is null when share/send link, please check!");
				callback.onResult(new MSDKRet(methodID, 11, 11, "the link is null when share/send link, please check!"));
			}
		} // 创建图片分享内容 Photo
		else if (reqInfo.type == MSDKFriendReqInfo.FRIEND_REQ_IMG) {
			if (IT.isNonEmpty(reqInfo.imagePath)) {
				final v.a_2 builder = new v.a_2();

				final u.a_2 photoBuilder = new u.a_2();

				// Answers later, from the bitmap query callbacks, instead of returning built
				// content right away.
				IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
					@Override
					public void onNotify(HashMap<String, Bitmap> bitmaps) {
						// The bitmap must be in the map under the exact imagePath key and not
						// recycled; otherwise retCode 3 with third code -1 is returned.
						if (!IT.isEmpty(bitmaps) && bitmaps.get(reqInfo.imagePath) != null && !bitmaps.get(reqInfo.imagePath).isRecycled()) {

							photoBuilder.a(bitmaps.get(reqInfo.imagePath));
							photoBuilder.a(true);
							builder.a(photoBuilder.c());
							if (methodID == 211) {
								setShareTaggablePeople(builder, reqInfo, seqID);
							}

							callback.onNotify(builder.a());
						} else {
							MSDKLog.e("[ " + seqID + " ] query bitmap onNotify: can't find imagePath: " + reqInfo.imagePath);
							callback.onResult(new MSDKRet(methodID, 3, -1, "query bitmap onNotify, can't find imagePath : " + reqInfo.imagePath));
						}
					}

					@Override
					public void onResult(MSDKRet ret) {
						MSDKLog.e("[ " + seqID + " ] query bitmap onResult, imagePath : " + reqInfo.imagePath + ", message : " + ret.thirdMsg);
						// The query's error carries its own method id, so it is overwritten to
						// tell the caller which method failed.
						ret.methodNameID = methodID;
						callback.onResult(ret);
					}
				}, reqInfo.imagePath);
			} else {
				MSDKLog.e("[ " + seqID + " ] the imagePath is null when share/send image, please check!");
				callback.onResult(new MSDKRet(methodID, 11, 11, "the imagePath is null when share/send image, please check!"));
			}
		} // 创建视频分享内容 Video
		else if (reqInfo.type == MSDKFriendReqInfo.FRIEND_REQ_VIDEO) {
			if (IT.isNonEmpty(reqInfo.mediaPath)) {
				// The file is not checked for existence; the URI is built from the path as given.
				final File file = new File(reqInfo.mediaPath);
				final x video = new x.a_2().a(Uri.fromFile(file)).a();
				final y.a_2 videoBuilder = new y.a_2().a(video);
				if (methodID == 211) {
					setShareTaggablePeople(videoBuilder, reqInfo, seqID);
				}

				callback.onNotify(videoBuilder.a());
			} else {
				MSDKLog.e("[ " + seqID + " ] the mediaPath is null when share/send video, please check!");
				callback.onResult(new MSDKRet(methodID, 11, 11, "the mediaPath is null when share/send video, please check!"));
			}
		} else {
			MSDKLog.e("[ " + seqID + " ] not support type : " + reqInfo.type);
			callback.onResult(new MSDKRet(methodID, 7, 7, "not support type : " + reqInfo.type));
		}
	}

	/**
	 * 分享/转发 链接或图片
	 */
	private void sendOrShareLinkOrIMG(final int methodID, final MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
		MSDKLog.d("[ " + seqID + " ] with args methodID : " + methodID + ", reqInfo : " + reqInfo);

		// 创建facebook 分享内容
		createFacebookLinkOrImageContent(methodID, reqInfo, seqID, new MSDKInnerCallback<com.facebook.share.b.e>() {
			@Override
			public void onNotify(com.facebook.share.b.e shareContent) {
				if (shareContent == null) {
					MSDKLog.e("[ " + seqID + " ] the shareContent is null, please check !");
					IT.onPluginRetCallback(observerId, new MSDKRet(methodID, 3, 3, "the shareContent is null, please check !"), seqID);
					return;
				}

				final com.facebook.internal.i<com.facebook.share.b.e, com.facebook.share.a_2.a_3> shareDialog;

				// 确定shareDialog
				if (methodID == 212) {
					shareDialog = new b_2(MSDKPlatform.getActivityCur());
				} else if (methodID == 211) {
					shareDialog = new com.facebook.share.c.c_2(MSDKPlatform.getActivityCur());
				} else {
					MSDKLog.e("[ " + seqID + " ] sendOrShareLinkOrIMG not support methodID : " + methodID);
					IT.onPluginRetCallback(observerId, new MSDKRet(methodID, 7, 7, "sendOrShareLinkOrIMG not support methodID: " + methodID), seqID);
					return;
				}

				// Checked after the dialog is built but before the callback or queue handler is
				// registered, so a missing Messenger leaves no handler waiting under key 2.
				if (methodID == 212 && !MSDKDeviceInfo.isAppInstalled(mAppContext, MESSENGER_PACKAGE_NAME)) {
					MSDKLog.e("[ " + seqID + " ] need Messenger installed or login!");

					IT.onPluginRetCallback(observerId, new MSDKRet(methodID, 15, -1, "need Messenger installed or login!"), seqID);
					return;
				}

				// The callback only fires once the queued handler forwards the activity result
				// into mCallbackManager.
				shareDialog.a(mCallbackManager, new com.facebook.g<com.facebook.share.a_2.a_3>() {
					// facebook Dialog相关回调
					@Override
					public void onCancel() {
						MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID + " , onCancel called");

						IT.onPluginRetCallback(observerId, new MSDKRet(methodID, 2), seqID);
					}

					@Override
					public void onError(i error) {
						MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID + " , onError called, error : " + error.toString());

						IT.onPluginRetCallback(observerId, new MSDKRet(methodID, 9999, -1, error.getMessage()), seqID);
					}

					@Override
					public void onSuccess(com.facebook.share.a_2.a_3 result) {
						MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID + " , onSuccess called, result :  " + result.toString());

						// Success text depends on the method: 212 reports the Messenger dialog,
						// otherwise the share dialog.
						String success = methodID == 212 ? "show Messenger dialog success" : "show facebook share success";
						IT.onPluginRetCallback(observerId, new MSDKRet(methodID, 0, 0, success), seqID);

					}
				});

				if (shareDialog.a(shareContent)) {
					// Registered before the dialog is shown so the activity result is not missed;
					// a failed Messenger check above registers nothing.
					addFBFriendCallBackToMessageQueue(seqID);

					shareDialog.b(shareContent);

					// If building the JSON fails, jsonData stays null and the report is still sent
					// with it.
					String jsonData = null;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("method", "messageDeliverDialog.show");
						jsonObject.put("methodID", methodID);
						jsonData = jsonObject.toString();
					} catch (JSONException e) {
						MSDKLog.d("reportLog json parse error, message : " + e.getMessage());
					}
					IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID, jsonData);
				} else {
					// The dialog's a(...) check refused this content; nothing was registered in
					// the queue, and 9999 is returned.
					MSDKLog.e("[ " + seqID + " ] facebook share or send dialog can not show now");
					IT.onPluginRetCallback(observerId, new MSDKRet(methodID, 9999, 9999, "share or send dialog can not show now"), seqID);
				}
			}

			@Override
			public void onResult(MSDKRet ret) {
				MSDKLog.e("[ " + seqID + " ] MSDKInnerCallback onResult : " + ret);
				IT.onPluginRetCallback(observerId, ret, seqID);
			}
		});
	}

	/**
	 * Title and desc are both required; either one empty answers retCode 11 before a dialog is
	 * created.
	 */
	private void invite(MSDKFriendReqInfo reqInfo, final String seqID, final int observerId) {
		if (IT.isEmpty(reqInfo.title) || IT.isEmpty(reqInfo.desc)) {
			MSDKLog.e("[ " + seqID + " ] title or desc in reqInfo is empty");
			IT.onPluginRetCallback(observerId, new MSDKRet(212, 11, 11, " title or desc in reqInfo is empty"), seqID);
			return;
		}

		// Built from MSDKPlatform.getActivity(), unlike the share path, which uses
		// getActivityCur().
		a_2 dialog = new a_2(MSDKPlatform.getActivity());

		c_2.b_2 builder = new c_2.b_2();
		builder.b(reqInfo.title);
		builder.a(reqInfo.desc);

		// Batch mode needs inviteType "batch"; a missing or malformed userList answers retCode 11
		// and no dialog is shown. With any other inviteType, or no extraJson, the APP_NON_USERS
		// filter is used instead.
		if (IT.isNonEmpty(reqInfo.extraJson) && FACEBOOK_INVITE_BATCH.equals(IT.getJsonString(reqInfo.extraJson, FACEBOOK_INVITE_TYPE))) {
			try {
				JSONObject jsonObject = new JSONObject(reqInfo.extraJson);
				JSONArray userJsonArray = jsonObject.getJSONArray(FACEBOOK_INVITE_USER_LIST);
				List<String> userList = new ArrayList<String>();
				for (int i = 0; i < userJsonArray.length(); i++) {
					userList.add(userJsonArray.getString(i));
				}

				builder.a(userList);
			} catch (JSONException e) {
				MSDKLog.e("[ " + seqID + " ] invite userList json parse error, message : " + e.getMessage());
				IT.onPluginRetCallback(observerId, new MSDKRet(212, 11, 11, " invite userList json parse error, message : " + e.getMessage()), seqID);
				return;
			}
		}
		else {
			builder.a(c_2.c_3.APP_NON_USERS);
		}

		final c_2 content = builder.a();

		// When a(content) returns false, the error branch below answers 9999 and nothing is
		// queued.
		if (dialog.a(content)) {
			dialog.a(mCallbackManager, new com.facebook.g<a_2.a_3>() {
				@Override
				public void onCancel() {
					MSDKLog.d("[ " + seqID + " ] invite dialog cancelled.");
					MSDKRet ret = new MSDKRet(212, 2);
					IT.onPluginRetCallback(observerId, ret, seqID);
				}

				@Override
				public void onError(i error) {
					MSDKLog.e("[ " + seqID + " ] invite dialog error : " + error.getMessage());
					// Invite errors report retCode -2, whereas share errors report 9999.
					MSDKRet ret = new MSDKRet(212, -2, -1, "invite dialog error : " + error.getMessage());
					IT.onPluginRetCallback(observerId, ret, seqID);
				}

				@Override
				public void onSuccess(a_2.a_3 result) {
					MSDKLog.d("[ " + seqID + " ] invite dialog success called.");
					MSDKRet ret = new MSDKRet(212, 0, 0, "show invite dialog success");
					// With recipients, extraJson becomes {"RequestRecipients":[...]}. A null or
					// empty result leaves extraJson unset, though the call still succeeds.
					if (result != null && result.a() != null && result.a().size() > 0) {
						JSONObject resultJson = new JSONObject();
						try {
						JSONArray usersArray = new JSONArray();
						for (String username : result.a()) {
							usersArray.put(username);
						}
						resultJson.put(FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME, usersArray);
						} catch (JSONException e) {
							MSDKLog.e("[ " + seqID + " ] invite request recipients json parse error, message : " + e.getMessage());
						}
						ret.extraJson = resultJson.toString();
					} else {
						MSDKLog.d("[ " + seqID + " ] GameRequestDialog.Result is null");
					}

					IT.onPluginRetCallback(observerId, ret, seqID);
				}
			});

			// Same order as the share path: callback registered, then queue handler, then show, so
			// the activity result has somewhere to go.
			addFBFriendCallBackToMessageQueue(seqID);
			dialog.b(content);

			// Fixed report payload; unlike the share path, no methodID is included.
			IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"GameRequestDialog.show\"}");
		} else {
			MSDKLog.e("[ " + seqID + " ] facebook invite dialog can not show now");
			IT.onPluginRetCallback(observerId, new MSDKRet(212, 9999, 9999, "invite dialog can not show now"), seqID);
		}
	}

}
