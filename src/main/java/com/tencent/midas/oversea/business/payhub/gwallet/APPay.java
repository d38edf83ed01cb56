/*
 * Runs a single Google Play billing purchase through an IabHelper and reports each stage's outcome
 * as a Message to UIHandler, along with data-report entries. Calls must come in order. init picks
 * "subs" for auto-pay or "inapp", then starts setup, whose callback posts 3019 or 3020. prePay
 * queries inventory for the one product id, and its callback caches SkuDetails and posts a price.
 * pay launches the purchase flow with a payload built from that cache, and the purchase callback
 * stores the Purchase and posts a Base64 receipt. postPay consumes it. Each stage starts a named
 * MTimer that its callback stops and reports.
 */
package com.tencent.midas.oversea.business.payhub.gwallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.midas.a.OpenLog;
import com.tencent.midas.oversea.business.pay.APPayBaseChannel;
import com.tencent.midas.oversea.comm.APBase64;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.comm.APTools;
import com.tencent.midas.oversea.comm.GlobalData;
import com.tencent.midas.oversea.comm.MTimer;
import com.tencent.midas.oversea.data.APPayInfo;
import com.tencent.midas.oversea.data.APPayReceipt;
import com.tencent.midas.oversea.newapi.APMidasPayNewAPI;
import com.tencent.midas.oversea.newapi.params.BillingFlowParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class APPay extends APPayBaseChannel implements IabHelper.OnConsumeFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener {
	public static final String TAG = "APPay";
	/**
	 * Created in init and set to null by dispose; prePay only proceeds once its setup is done.
	 */
	private IabHelper mHelper;
	/**
	 * Set only by a successful purchase callback; postPay consumes it and addChannelExtra reads
	 * its order id.
	 */
	private Purchase mPurchase;
	/**
	 * Cached by onQueryInventoryFinished when the product id matches, so it stays null until
	 * prePay has succeeded; read by createDeveloperPayLoad.
	 */
	private SkuDetails skuDetails = null;

	/**
	 * Either "inapp" or "subs"; init chooses it from isAutoPay, and a successful purchase
	 * overwrites it with the purchase's item type.
	 */
	private String mType = "inapp";
	private boolean isAutoPay = true;
	private String productid = "";

	/**
	 * 创建透传调用
	 */
	private String createDeveloperPayLoad() {
		// Builds an &-joined key=value string that is sent as the purchase's developer payload.
		// For a subscription with intro 990000 micros, 1 cycle, normal 1990000 and currency USD,
		// it ends
		// "&producttype=2&introductor_amt=990000&introductor_currency=USD&introductor_times=1&normal_amt=1990000&normal_currency=USD".
		StringBuilder paybuilder = new StringBuilder();
		paybuilder.append("billno=" + mModel.getBillNo());
		paybuilder.append("&openid=" + GlobalData.singleton().openID);
		paybuilder.append("&session_id="+ GlobalData.singleton().sessionID);
		paybuilder.append("&version=4.3.9");
		paybuilder.append("&env="+GlobalData.singleton().env);

		if("subs".equals(mType)) {
			paybuilder.append("&producttype=2");
			// Zero amounts or cycles and an empty currency are left out. If prePay never cached
			// skuDetails, a subscription carries only producttype=2.
			if(skuDetails != null) {
				if(skuDetails.getIntroductoryPriceAmountMicros() != 0L) {
					paybuilder.append("&introductor_amt=");
					paybuilder.append(skuDetails.getIntroductoryPriceAmountMicros());
					if(!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
						paybuilder.append("&introductor_currency=");
						paybuilder.append(skuDetails.getPriceCurrencyCode());
					}
				}
				if(skuDetails.getIntroductoryPriceCycles() != 0) {
					paybuilder.append("&introductor_times=");
					paybuilder.append(skuDetails.getIntroductoryPriceCycles());
				}
				if(skuDetails.getPriceAmountMicros() != 0L) {
					paybuilder.append("&normal_amt=");
					paybuilder.append(skuDetails.getPriceAmountMicros());
				}
				if(!TextUtils.isEmpty(skuDetails.getPriceCurrencyCode())) {
					paybuilder.append("&normal_currency=");
					paybuilder.append(skuDetails.getPriceCurrencyCode());
				}
			}
		} else {
			paybuilder.append("&producttype=0");
		}
		OpenLog.d(TAG, "developerpayload: " + paybuilder.toString());
		return paybuilder.toString();
	}

	/**
	 * 根据code获取提示信息
	 */
	private String gwErrMsg(IabResult result) {
		// Returns the result message with a localized hint appended. Codes without a case keep msg
		// empty, so the message alone comes back; for example, code 7 gives the message followed
		// by the item-owned string.
		int code = result.mResponse;

		String msg = "";

		switch (code) {
		case IabHelper.IABHELPER_BAD_RESPONSE:
			if (result.mMessage.contains("Null data in IAB result")) {
				msg = APCommMethod.getStringId(mView.getActivity(),
						"unipay_gw_pay_error_null_data");
			}
			break;
		case 3:
			if (result.mMessage.contains("unavailable on device")) {
				msg = APCommMethod.getStringId(mView.getActivity(),
						"unipay_gw_pay_error_device");
			} else {
				msg = APCommMethod.getStringId(mView.getActivity(),
						"unipay_gw_pay_error_account");
			}
			break;
		case 7:
			msg = APCommMethod.getStringId(mView.getActivity(),
					"unipay_gw_pay_error_item_owned");
			break;
		}

		return result.mMessage + msg;
	}

	/**
	 * Maps Google Play response codes onto SDK codes. Codes 1..9 go to -2001..-2010, with 3 split
	 * on its message into -2003/-2004. For example, 4 becomes -2005 and 9 becomes -2010. A user
	 * cancel becomes -2001 and a bad response -2011. Anything unlisted becomes -2000.
	 */
	private int gwUnifyErrCode(IabResult result) {
		OpenLog.d(TAG, "unifyGWErrCode(),gw origin error code: " + result.mResponse);
		switch (result.mResponse) {
		case 1:
			return -2001;
		case 2:
			return -2002;
		case 3:
			if (result.mMessage.contains("unavailable on device")) {
				return -2003;
			} else {
				return -2004;
			}
		case 4:
			return -2005;
		case 5:
			return -2006;
		case 6:
			return -2007;
		case 7:
			return -2008;
		case 8:
			return -2009;
		case 9:
			return -2010;
		case IabHelper.IABHELPER_USER_CANCELLED:
			return -2001;
		case IabHelper.IABHELPER_BAD_RESPONSE:
			return -2011;
		default:
			return -2000;
		}
	}

	/**
	 * Each report is tagged with mType, so one action name is split by product type.
	 */
	private void reportResult(String action,String detail){
		APDataReportManager.instance().insertData("sdk.oversea.gw.result",
				"name="+action+"&result="+detail+"&productType="+mType);
	}

	private void reportTime(String action,long duration){
		APDataReportManager.instance().insertData("sdk.oversea.gw.time",
				"name="+action+"&times="+duration+"&productType="+mType);
	}

	/**
	 * Messages are dropped silently when UIHandler is null; arg1 carries the unified error code
	 * where one applies.
	 */
	private void sendMesUIH(int what, int arg1, Object obj) {
		if(UIHandler != null) {
			Message message = new Message();
			message.what = what;
			message.arg1 = arg1;
			message.obj = obj;
			UIHandler.sendMessage(message);
		}
	}

	/**
	 *  沙箱测试tips提示
	 */
	private void showSandboxErrTips(int code,String msg){
		// Only writes warning logs, and is called only in the test environment; codes without a
		// case log nothing.
		switch (code) {
			case 1:
				OpenLog.w(TAG, msg + "\n原因：用户按下了返回键或取消了对话框\n");
				break;
			case 2:
				OpenLog.w(TAG, msg + "\n原因：网络连接丢失\n");
				break;
			case 3:
				OpenLog.w(TAG, msg + "\n原因：Billing API 版本不受所请求类型的支持\n");
				break;
			case 4:
				OpenLog.w(TAG, msg + "\n原因：请求的商品不可以购买\n");
				break;
			case 5:
				OpenLog.w(TAG, msg + "\n原因：向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签署或设置，或者在清单中没有所需的权限\n");
				break;
			case 6:
				OpenLog.w(TAG, msg + "\n原因：API操作期间发生致命错误\n");
				break;
			case 7:
				OpenLog.w(TAG, new StringBuilder().append(msg).append("\n")
						.append("原因：").append("\n")
						.append("已拥有该物品，可能是上次购买该物品后发货失败导致").append("\n")
						.append("解决：").append("\n")
						.append("1、先退出应用重新登录，再重试").append("\n")
						.append("2、不行再清除google play store缓存重试").toString());
				break;
			case 8:
				OpenLog.w(TAG, msg + "\n原因：由于未拥有该商品，消耗失败\n");
				break;
			case IabHelper.IABHELPER_BAD_RESPONSE:
				OpenLog.w(TAG, new StringBuilder()
						.append(msg+"\n原因：").append("\n")
						.append("google play返回错误内容，可能手机未开启系统弹框权限，小米默认未开启").append("\n")
						.append("解决：").append("\n").append("设置中开启google play store的系统弹窗权限，再重试").toString());
				break;
			default:
				break;
		}
	}

	@Override
	protected String getProductType() {
		return mType;
	}

	@Override
	public void dispose() {
		// A dispose that throws because an async call is in progress is logged, and the helper is
		// still set to null, so a later handleActivityResult takes the null branch.
		super.dispose();
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				APLogHelper.logException("sdk.oversea.gw.exception.dispose",e);
			}
			mHelper = null;
		}
		mPurchase = null;
		skuDetails = null;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Without a helper, the result is reported and true is returned instead of being passed
		// on.
		if (mHelper != null) {
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			reportResult("IabHelperNull", "");
			return true;
		}
	}


	@Override
	protected boolean needShowSucc() {
		return false;
	}

	@Override
	public void init() {
		BillingFlowParams request = mModel.getRequest();
		productid = request.getProductID();
		isAutoPay = request.isAutoPay();
		// This choice decides which query list prePay fills, which launch method pay uses, and
		// whether postPay consumes.
		mType = isAutoPay ? "subs" : "inapp";

		OpenLog.d(TAG, "gw productId:" + productid + " productType: " + mType);

		mHelper = new IabHelper(mView.getActivity());
		mHelper.enableDebugLogging(APMidasPayNewAPI.singleton().isLogEnable());
		//init
		MTimer.start("gw_init");
		// onIabSetupFinished receives the outcome and stops the "gw_init" timer.
		mHelper.startSetup(this);
	}

	@Override
	public void prePay() {
		// Posts 3022 when init has not run or setup has not completed.
		if (mHelper != null && mHelper.mSetupDone) {
			// Only one list is filled with productid; the other stays null, so only one product
			// type is queried.
			ArrayList<String> subsSkuList = null;
			ArrayList<String> inappSkuList = null;
			if ("subs".equals(mType)) {
				subsSkuList = new ArrayList<>();
				subsSkuList.add(productid);
			} else {
				inappSkuList = new ArrayList<>();
				inappSkuList.add(productid);
			}
			try {
				MTimer.start("gw_prepay");
				mHelper.queryInventoryAsync(true, inappSkuList, subsSkuList, this);
			} catch (IabHelper.IabAsyncInProgressException e) {
				// Another async helper call is still running, so this one is reported as a prepay
				// error.
				sendMesUIH(3022, 0,APCommMethod.getStringId(mView.getActivity(), "unipay_pay_error_tip"));
				reportResult("prepayerr",e.getMessage());
				e.printStackTrace();
			}
		} else {
			String errMsg = APCommMethod.getStringId(mView.getActivity(),
					"unipay_pay_error_tip");
			sendMesUIH(3022, 0, errMsg);
			reportResult("prepayerr",errMsg);
		}
	}

	@Override
	public void pay(final Activity act, final JSONObject para) {
		String errCode = null;
		// A null parameter or an empty channel_key posts 3031 and returns before the helper is
		// touched.
		if (para == null) {
			errCode = APCommMethod.getStringId(act, "unipay_pay_error_tip");
			sendMesUIH(3031, 0, errCode);
			reportResult("payerr","pay info is null");
			return;
		}

		String givePublicKey = para.optString("channel_key");
		if (TextUtils.isEmpty(givePublicKey)) {
			errCode = APCommMethod.getStringId(act, "unipay_pay_error_tip");
			sendMesUIH(3031, 0, errCode);
			reportResult("payerr","public key is empty");
			return;
		}

		// Catches any exception from launching the flow, including a null mHelper when init has
		// not run, and posts 3031.
		try {
			MTimer.start("gw_pay");
			MTimer.start("gw_showdialog");
			if ("subs".equals(mType)) {
				mHelper.launchSubscriptionPurchaseFlow(act, productid,
						10001, APPay.this,
						createDeveloperPayLoad(), GlobalData.singleton().openID);
			} else {
				mHelper.launchPurchaseFlow(act, productid, 10001,
						APPay.this, createDeveloperPayLoad(), GlobalData.singleton().openID);
			}
		} catch (Exception e) {
			errCode = APCommMethod.getStringId(act, "unipay_pay_error_tip");
			sendMesUIH(3031, 0, errCode);
			reportResult("payerr",e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void postPay() {
		// Subscriptions are not consumed, so consume success is posted and reported at once.
		if("subs".equals(mType)) {
			//订阅不做消耗
			sendMesUIH(3028, 0, null);
			reportResult("consumesucc","");
			return;
		}
		try {
			MTimer.start("gw_postpay");
			// Relies on mPurchase from a successful onIabPurchaseFinished; the result arrives in
			// onConsumeFinished.
			mHelper.consumeAsync(mPurchase, this);
		} catch (IabHelper.IabAsyncInProgressException e) {
			sendMesUIH(3029, 0,"postpay exception.");
			reportResult("consumeerr",e.getMessage());
		}
	}


	/** 以下是google监听函数 */

	/**
	 * google_addon物品购买结果回调
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		MTimer.stop("gw_pay");
		String timeAction;
		if (result.isFailure()) {
			int errorCodeForSandbox = result.getResponse();
			int reportCode, errorCode;
			String errorMsg;

			//测试环境每个错误tips显示
			if(APTools.isTestEnv()) {
				showSandboxErrTips(errorCodeForSandbox,result.getMessage());
			}

			// Response -1005 or 1 is handled as a user cancel. It posts 3017 with -2001 and the
			// raw message, skipping the hint lookup.
			if (errorCodeForSandbox == -1005 || errorCodeForSandbox == 1) {// 用户取消
				reportCode = 3017;
				errorCode = -2001;
				errorMsg = result.mMessage;
			} else {
				reportCode = 3031;
				errorCode = gwUnifyErrCode(result);
				errorMsg = gwErrMsg(result);
			}
			sendMesUIH(reportCode, errorCode,errorMsg);
			reportResult("payerr",result.reportStr());
			timeAction = "payerr";
		} else {
			mPurchase = info;
			// From here on, postPay and every report follow the purchased item's type instead of
			// the requested one.
			mType = mPurchase.getItemType();// 支付成功后，以此为准
			APPayReceipt appGoogleReceipt = new APPayReceipt();
			String receipt_sig = mPurchase.getSignature();
			String receipt = mPurchase.getOriginalJson();
			// The receipt is the Base64 of the purchase's original JSON bytes; the signature and
			// sku are passed as they are.
			appGoogleReceipt.receipt = APBase64.encode(receipt.getBytes());
			appGoogleReceipt.receipt_sig = receipt_sig;
			appGoogleReceipt.sku = mPurchase.getSku();
			sendMesUIH(3030, 0, appGoogleReceipt);
			OpenLog.d(TAG, "purchase info: " + info.toString());
			reportResult("paysucc","");
			timeAction = "paysucc";
		}
		// Reported whether the purchase succeeded or failed: the pay timer has stopped, the dialog
		// timers are read as they run (0 for one never started).
		reportTime(timeAction,MTimer.duration("gw_pay"));
		reportTime("gw_first_screen_showdialog",MTimer.duration("gw_first_screen_showdialog"));
		reportTime("gw_showdialog",MTimer.duration("gw_showdialog"));
	}


	/**
	 * 耗材消耗结果回调
	 */
	@Override
	public void onConsumeFinished(Purchase info, IabResult result) {
		MTimer.stop("gw_postpay");
		String timeAction;
		// On success, the consumed purchase's original JSON is posted with 3028; on failure, the
		// message with hint is posted with 3029.
		if (result.isSuccess()) {
			sendMesUIH(3028, 0, info.getOriginalJson());
			reportResult("consumesucc","");
			timeAction = "consumesucc";
		} else {
			sendMesUIH(3029, 0, gwErrMsg(result));
			reportResult("consumeerr",result.getMessage());
			timeAction = "consumeerr";
		}
		reportTime(timeAction,MTimer.duration("gw_postpay"));
	}

	/**
	 * Google_Addon初始化结果回调
	 */
	@Override
	public void onIabSetupFinished(IabResult result) {
		MTimer.stop("gw_init");
		String timeAction;
		if (!result.isSuccess()) {
			// On failure, arg1 carries the unified code; for example, response 4 posts 3020 with
			// -2005.
			sendMesUIH(3020, gwUnifyErrCode(result),gwErrMsg(result));
			reportResult("initerr",result.getMessage());
			timeAction = "initerr";
		}else {
			sendMesUIH(3019, 0, null);
			reportResult("initsucc","");
			timeAction = "initsucc";
		}
		reportTime(timeAction,MTimer.duration("gw_init"));
	}


	/**
	 * 在线信息查询的回调
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventoryInfo) {
		MTimer.stop("gw_prepay");
		if (!result.isSuccess()) {
			// 查询失败时仍向外抛出默认价格信息
			APPayInfo payinfo = new APPayInfo();
			payinfo.currency = "default";
			payinfo.amount = "0.0";
			payinfo.ext = "0.0";
			sendMesUIH(3021, 0, payinfo);
			reportResult("prepayerr",result.reportStr());
			reportTime("prepayerr",MTimer.duration("gw_prepay"));
			return;
		} else {
			boolean checkDone = false;
			// For subscriptions only, checks whether this product is already among the owned
			// purchases. A match posts 3031 and skips the price lookup.
			if ("subs".equals(mType) && inventoryInfo.mPurchaseMap.size() > 0) {
				Iterator<String> iterator = inventoryInfo.mPurchaseMap.keySet().iterator();
				while (iterator.hasNext()) {
					String sku = iterator.next();
					Purchase purchase = inventoryInfo.mPurchaseMap.get(sku);
					if(productid.equals(purchase.getSku())) {
						checkDone = true;
						// The default -2012 stays when the payload is empty or fails to parse;
						// -2013 is used only when the payload's openid differs from the current
						// user's.
						int errCode = -2012;
						String errMsg = "";
						try {
							String developerPayload = purchase.getDeveloperPayload();
							if(!TextUtils.isEmpty(developerPayload)) {
								HashMap<String ,String> kvSets = APTools.kv2Map(developerPayload);
								String subOwnedUserOpenID = kvSets.get("openid");
								if(!GlobalData.singleton().openID.equals(subOwnedUserOpenID)) {
									errCode = -2013;
									errMsg = APCommMethod.getStringId(mView.getActivity(),
											"unipay_error_sub_owned_diffuser");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendMesUIH(3031, errCode,errMsg);
						reportResult("prepayerr","SubValidErr_" + errCode);
						break;
					}
				}
			}

			// 获取物品详情
			if (!checkDone) {
				if (inventoryInfo.mSkuMap.size() > 0) {
					Iterator<String> iterator = inventoryInfo.mSkuMap.keySet().iterator();
					try {
						while (iterator.hasNext()) {
							String sku = iterator.next();
							SkuDetails skuInfo = inventoryInfo.mSkuMap.get(sku);
							if (!productid.equals(skuInfo.getSku())) {
								continue;
							}
							skuDetails = skuInfo;
							OpenLog.d(TAG, skuDetails.toString());

							APPayInfo payinfo = new APPayInfo();
							payinfo.currency = skuDetails.getPriceCurrencyCode();
							// The display price and the micros amount are both URL-encoded before
							// being posted.
							payinfo.amount = APTools.urlEncode(skuDetails.getPrice(), 1);
							payinfo.ext = APTools.urlEncode(String.valueOf(skuDetails.getPriceAmountMicros()), 1);
							sendMesUIH(3021, 0,payinfo);
							reportResult("prepaysucc","");
							reportTime("prepaysucc",MTimer.duration("gw_prepay"));
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String err = APCommMethod.getStringId(mView.getActivity(),"unipay_pay_no_goods");
				// The no-goods case posts 3022 with -2014.
				sendMesUIH(3022,-2014,err);
				reportResult("prepayerr",err);
			}
		}
		// Reached after the owned-subscription check or the no-goods error, and both are timed as
		// prepayerr.
		reportTime("prepayerr",MTimer.duration("gw_prepay"));
	}

	@Override
	protected boolean isSdkProvide() {
		return true;
	}

	@Override
	protected JSONObject addChannelExtra(JSONObject json) {
		try {
			// A null input is replaced, so a JSONObject is always returned.
			if(json == null) {
				json = new JSONObject();
			}
			// The Google order id is added only after a successful purchase that has a non-empty
			// order id.
			if(mPurchase != null && !TextUtils.isEmpty(mPurchase.mOrderId)) {
				json.put("gwalletOrderId",mPurchase.mOrderId);
			}

			String provideSdkRetStr = mModel.getProvideSdkRet();
			if(!TextUtils.isEmpty(provideSdkRetStr)) {
				JSONObject provideSdkRetJson = new JSONObject(provideSdkRetStr);
				// A "gw_subscription" object in the provide result is re-serialized and stored
				// Base64-encoded under subInfo. Malformed JSON is logged, and json is returned
				// with whatever was added before the error.
				if(provideSdkRetJson.has("gw_subscription")) {
					String subJson = provideSdkRetJson.getJSONObject("gw_subscription").toString();
					if(!TextUtils.isEmpty(subJson)) {
						String subJsonEncode = APBase64.encode(subJson.getBytes());
						json.put("subInfo",subJsonEncode);
					}
				}
			}
		} catch (JSONException e) {
			OpenLog.w(TAG,"addChannelExtra exception: " + e.getMessage());
		}
		return json;
	}
}
