/*
 * Forwards game-service calls (setup, showing achievements or leaderboards, submitting scores,
 * unlocking or incrementing achievements) to one static client of type f and reports each outcome
 * through IT.onPluginRetCallback under observer ID 701 with the caller's seqID. setup must succeed
 * first: every other call checks that the client is non-null and that j() returns true, and
 * otherwise reports error 17 at once. The screen-showing calls register a handler under key 2 in
 * GoogleLifeCycleObserver.mActivityMessageQueue before starting an activity, and that handler
 * removes itself once its own request code comes back. Connection outcomes arrive in
 * GoogleGameConnectListener, which reports them under the seqID saved by the latest setup.
 */
package com.tencent.gcloud.msdk.game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.e;
import com.google.android.gms.games.b_2;
import com.google.android.gms.games.c.a_2;
import com.google.android.gms.games.g_2;
import com.tencent.gcloud.msdk.GoogleLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.game.GameInterface;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class GoogleGame implements GameInterface {
	/**
	 * Passed as the observer argument of every onPluginRetCallback in this file, so all results
	 * from this class go to one observer.
	 */
	private final int mObserverID = 701;
	/**
	 * These request codes link each startActivityForResult call to its handler's requestCode
	 * check; a handler ignores any other code and stays registered.
	 */
	private static final int SETUP_RESOLUTION_REQUEST_CODE    = 10000;
	private static final int SHOW_ACHIEVEMENT_REQUEST_CODE    = 10001;
	private static final int SHOW_LEADER_BOARD_REQUEST_CODE   = 10002;
	/**
	 * Static, so every instance shares it; the constructor builds it only while it is still null.
	 */
	private static f mGoogleApiClient;
	/**
	 * Overwritten by each setup call. The listener reports every connection result under it,
	 * including those caused by reconnects after a resolution or a suspension, so those results go
	 * to the most recent setup's seqID, or to null if setup never ran.
	 */
	private String mSetupSeqID;
	private final String MSDK_GOOGLE_GAME_REPORT_TYPE = "GoogleGame";

	/**
	 * Builds the client only when MSDKPlatform already holds an activity; otherwise the client
	 * stays null and a later setup reports 711/17.
	 */
	public GoogleGame() {
		MSDKLog.d("init start");
		if(MSDKPlatform.getActivity() != null) {
			GoogleGameConnectListener connectListener = new GoogleGameConnectListener();
			if(mGoogleApiClient == null) {
				// The client is built from the application context. One listener object is passed
				// through both the f.b_2 and the f.c_2 casts, so it receives both callback kinds
				// it implements.
				mGoogleApiClient = new f.a_2(MSDKPlatform.getActivity().getApplicationContext())
						.a(b_2.d, new Scope[0])
						.a(b_2.b)
						.a((f.b_2) connectListener)
						.a((f.c_2) connectListener)
						.b();
			}
		} else {
			MSDKLog.e("must execute MSDKPlatform.initialize() first!");
		}
		// The plugin report runs even when no activity exists and the client was not built.
		MSDKLog.d("gms version "+e.a);
		IT.reportPlugin("5.4.000.5012", "Google", String.valueOf(e.a), null, null);
	}

	@Override
	public void setup(final String seqID, String extra) {
		MSDKLog.d("[ "+seqID+"] setup invoked with extra : "+extra);
		this.mSetupSeqID = seqID;
		// The value passed to IT.reportLog for each branch; it stays empty only on the null-client
		// path, which never logs it.
		String methodName = "";
		if(mGoogleApiClient != null) {
			if(mGoogleApiClient.j()) {
				MSDKLog.d("[ "+seqID+"] isConnected, do reconnect");
				mGoogleApiClient.h();
				methodName = "{\"method\",\"reconnect\"}";
			} else {
				MSDKLog.d("[ "+seqID+"] not connected, do connect");
				mGoogleApiClient.e();
				methodName = "{\"method\",\"connect\"}";
			}
			IT.reportLog(MSDK_GOOGLE_GAME_REPORT_TYPE, seqID, methodName);
		} else {
			MSDKLog.e("[ "+seqID+" ] "+"mGoogleApiClient is null, please init mGoogleApiClient");
			MSDKRet ret = new MSDKRet(711, 17);
			IT.onPluginRetCallback(mObserverID, ret, seqID);
		}
	}

	@Override
	public void showAchievement(final String seqID, String extra) {
		MSDKLog.d("[ "+seqID+"] showAchievement invoked, extra : "+extra);
		if(mGoogleApiClient != null && mGoogleApiClient.j()) {
			GoogleLifeCycleObserver.mActivityMessageQueue.put(2, new IActivityEventHandler() {
				@Override
				public void onActivityResult(int requestCode, int responseCode, Intent result) {
					MSDKLog.d("[ "+seqID+"] onActivityResult requestCode : "+requestCode +", resultCode : "+responseCode);
					if(requestCode == SHOW_ACHIEVEMENT_REQUEST_CODE) {
						MSDKRet ret;
						if(responseCode == Activity.RESULT_OK) {
							ret = new MSDKRet(714, 0, 0, "show achievement finish");
						} else if(responseCode == Activity.RESULT_CANCELED) {
							ret = new MSDKRet(714, 2, 2, "show achievement canceled");
						} else {
							// For example, a responseCode of 10001 first calls g() on the client
							// and then reports MSDKRet(714, 9999, 10001, "show achievement
							// activity result : 10001").
							if(responseCode == 10001) {
								mGoogleApiClient.g();
							}
							ret = new MSDKRet(714, 9999, responseCode, "show achievement activity result : "+responseCode);
						}
						IT.onPluginRetCallback(mObserverID, ret, seqID);
						// The handler removes itself only after a matching request code, so a
						// result for a different code leaves it queued.
						GoogleLifeCycleObserver.mActivityMessageQueue.delete(2);
					}
				}
			});
			Intent requestIntent = b_2.g.a(mGoogleApiClient);
			MSDKPlatform.getActivity().startActivityForResult(requestIntent, SHOW_ACHIEVEMENT_REQUEST_CODE);
			IT.reportLog(MSDK_GOOGLE_GAME_REPORT_TYPE, seqID, "{\"method\",\"getAchievementsIntent\"}");
		} else {
			MSDKLog.e("[ "+seqID+"] "+"mGoogleApiClient is null or not connected, need call setup!");
			MSDKRet ret = new MSDKRet(714, 17, 17, "need call setup!");
			IT.onPluginRetCallback(mObserverID, ret, seqID);
		}
	}

	@Override
	public void showLeaderBoard(String board, final String seqID, String extra) {
		MSDKLog.d("[ "+seqID+"] showLeaderBoard invoked, board : "+board +", extra : "+extra);
		if(mGoogleApiClient != null && mGoogleApiClient.j()) {
			GoogleLifeCycleObserver.mActivityMessageQueue.put(2, new IActivityEventHandler() {
				@Override
				public void onActivityResult(int requestCode, int responseCode, Intent result) {
					MSDKLog.d("[ "+seqID+"] onActivityResult  requestCode : "+requestCode +", resultCode : "+responseCode);
					if(requestCode == SHOW_LEADER_BOARD_REQUEST_CODE) {
						MSDKRet ret;
						if(responseCode ==  Activity.RESULT_OK) {
							ret = new MSDKRet(712, 0, 0, "show leaderBoard finish");
						} else if(responseCode == Activity.RESULT_CANCELED) {
							ret = new MSDKRet(712, 2, 2,"show leaderBoard canceled");
						} else {
							if(responseCode == 10001) {
								mGoogleApiClient.g();
							}
							ret = new MSDKRet(712, 9999, responseCode, "show leaderBoard activity result : "+responseCode);
						}
						IT.onPluginRetCallback(mObserverID, ret, seqID);
						GoogleLifeCycleObserver.mActivityMessageQueue.delete(2);
					}
				}
			});
			// board is passed through unchecked.
			Intent requestIntent = b_2.i.a(mGoogleApiClient, board);
			MSDKPlatform.getActivity().startActivityForResult(requestIntent, SHOW_LEADER_BOARD_REQUEST_CODE);
			IT.reportLog(MSDK_GOOGLE_GAME_REPORT_TYPE, seqID, "{\"method\",\"getLeaderboardIntent\"}");
		} else {
			MSDKLog.e("[ "+seqID+"] "+"mGoogleApiClient is null or not connected, need call setup!");
			MSDKRet ret = new MSDKRet(712, 17, 17, "need call setup!");
			IT.onPluginRetCallback(mObserverID, ret, seqID);
		}
	}

	@Override
	public void setScore(final String board, final int score, final String seqID, String extra) {
		MSDKLog.d("[ "+seqID+"] set score invoked, board : "+board+", score : "+score + ", extra : "+extra);
		if(mGoogleApiClient != null && mGoogleApiClient.j()) {
			b_2.i.a(mGoogleApiClient, board, score)
					.a(new l<a_2.a_3>() {
						@Override
						public void onResult(a_2.a_3 result) {
							MSDKRet ret;
							if (result.b().c()) {
								MSDKLog.d("[ " + seqID + "] setScore onResult, submit score success");
								ret = new MSDKRet(713, 0, 0, "submit score success");
							} else if(result.b().d()) {
								MSDKLog.d("[ "+seqID+"] setScore onResult, submit score canceled");
								ret = new MSDKRet(713, 2, 2, "submit score canceled");
							}  else {
								MSDKLog.e("[ "+seqID+"] setScore onResult, submit score error, code : "+result.b().e()+", message : "+result.b().a());
								ret = new MSDKRet(713, 9999, result.b().e(), result.b().a());
								// The error path sends its own callback and returns early, so the
								// shared callback below does not send a second one.
								IT.onPluginRetCallback(mObserverID, ret, seqID);
								return ;
							}
							IT.onPluginRetCallback(mObserverID, ret, seqID);
						}
					});
			IT.reportLog(MSDK_GOOGLE_GAME_REPORT_TYPE, seqID, "{\"method\",\"submitScoreImmediate\"}");
		} else {
			MSDKLog.e("[ "+seqID+"] "+"mGoogleApiClient is null or not connected, need call setup!");
			MSDKRet ret = new MSDKRet(713, 17, 17, "need call setup!");
			IT.onPluginRetCallback(mObserverID, ret, seqID);
		}
	}

	@Override
	public void unlockAchieve(final String achieve,double count, final String seqID, String extra) {
        MSDKLog.d("[ "+seqID+"] unlockAchieve invoked, achieve : "+achieve+", count : "+count + ", extra : "+extra);
		if(mGoogleApiClient != null && mGoogleApiClient.j()) {
			String reportMethod = "";
			int steps =  (int) count;
			// Zero means a plain unlock; any other value increments by steps.
			if(steps == 0) {
				// The report name is chosen per branch but sent only once, after the request has
				// been issued.
				reportMethod = "{\"method\",\"Games.Achievements.unlockImmediate\"}";
				b_2.g.a(mGoogleApiClient, achieve)
						.a(new l<com.google.android.gms.games.a.a_2.a_3>() {
							@Override
							public void onResult(com.google.android.gms.games.a.a_2.a_3 result) {
								MSDKRet ret;
								if (result.b().c()) {
									MSDKLog.d("[ " + seqID + "] unlockAchieve onResult, unlock achieve success");
									ret = new MSDKRet(715, 0, 0, "unlock achieve success");
								} else if (result.b().d()) {
									MSDKLog.d("[ " + seqID + "] unlockAchieve onResult, unlock achieve canceled");
									ret = new MSDKRet(715, 2, 2, "unlock achieve canceled");
								} else {
									MSDKLog.e("[ " + seqID + "] unlockAchieve onResult, unlock achieve error, code : " + result.b().e() + " , message : " + result.b().a());
									ret = new MSDKRet(715, 9999, result.b().e(), result.b().a());
									IT.onPluginRetCallback(mObserverID, ret, seqID);
									return ;
								}
								IT.onPluginRetCallback(mObserverID, ret, seqID);
							}
						});
			} else {
				reportMethod = "{\"method\",\"Games.Achievements.incrementImmediate\"}";
				// Both branches report under method code 715 and differ only in their messages.
				b_2.g.a(mGoogleApiClient, achieve, steps)
						.a(new l<com.google.android.gms.games.a.a_2.a_3>() {
							@Override
							public void onResult(com.google.android.gms.games.a.a_2.a_3 result) {
								MSDKRet ret;
								if (result.b().c()) {
									MSDKLog.d("[ " + seqID + "] unlockAchieve onResult, increase achieve success");
									ret = new MSDKRet(715, 0, 0, "increase achieve success");
								} else if (result.b().d()) {
									MSDKLog.d("[ " + seqID + "] unlockAchieve onResult, increase achieve canceled");
									ret = new MSDKRet(715, 2, 2, "increase achieve canceled");
								} else {
									MSDKLog.e("[ " + seqID + "] unlockAchieve onResult, increase achieve error, code : " + result.b().e() + " , message : " + result.b().a());
									ret = new MSDKRet(715, 9999, result.b().e(), result.b().a());
									IT.onPluginRetCallback(mObserverID, ret, seqID);
									return ;
								}
								IT.onPluginRetCallback(mObserverID, ret, seqID);
							}
						});
			}
			IT.reportLog(MSDK_GOOGLE_GAME_REPORT_TYPE, seqID, reportMethod);
		} else {
			MSDKLog.e("[ "+seqID+"] "+"mGoogleApiClient is null or not connected, need call setup!");
			MSDKRet ret = new MSDKRet(715, 17, 17, "need call setup!");
			IT.onPluginRetCallback(mObserverID, ret, seqID);
		}
	}

	/**
	 * methodID matches the code setup uses for a null client, so every setup outcome, whether
	 * immediate or from these callbacks, is reported as 711.
	 */
	class GoogleGameConnectListener implements f.b_2, f.c_2 {
		/**
		 * Set only in the RESULT_CANCELED branch below, just before the retry with e().
		 */
		private boolean mResolvingConnectionCancel = false;
		final int methodID = 711;
		GoogleGameConnectListener() {
		}

		/**
		 * 连接已经建立时调用。
		 * @param connectionHint
		 */
		@Override
		public void onConnected(Bundle connectionHint) {
			MSDKLog.d("[ "+mSetupSeqID+"] google game connected!");
			// Clearing the flag here means a later failure goes through the full resolution flow
			// again instead of being treated as a cancel.
			mResolvingConnectionCancel = false;
			try {
				// The check uses the same b_2.d value that was passed to the client's builder.
				if(mGoogleApiClient != null && mGoogleApiClient.b(b_2.d)) {
					g_2 player = b_2.m.a(mGoogleApiClient);
					MSDKLog.d("[ "+mSetupSeqID+"] onConnected player id : " + player.b() + ", player name : " + player.c());
					// On success, the player's b() value appears in the message, and 0 is
					// reported.
					MSDKRet ret = new MSDKRet(methodID, 0, 0, "sign in player : "+player.b());
					IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
				} else {
					MSDKLog.e("[ "+mSetupSeqID+"] mGoogleApiClient is null or mGoogleApiClient not has connected api");
					MSDKRet ret = new MSDKRet(methodID, 3, -1, "mGoogleApiClient is null or mGoogleApiClient not has connected api");
					IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
				}
			}catch (Exception e) {
				MSDKLog.e("[ "+mSetupSeqID+"] onConnected exception, message : "+e.getMessage());
				MSDKRet ret = new MSDKRet(methodID, 3, -1, "onConnected exception, message : "+e.getMessage());
				IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
			}
		}


		/**
		 * 连接失败时调用。
		 * @param connectionResult
		 */
		@Override
		public void onConnectionFailed(com.google.android.gms.common.b_2 connectionResult) {
			// Set only after the player cancelled a resolution while the a() check returned 0 and
			// a reconnect was tried. If that reconnect fails too, the failure is reported as a
			// cancel (2) rather than starting another resolution, and the flag is cleared, as it is
			// when that reconnect succeeds.
			if(mResolvingConnectionCancel) {
				MSDKLog.e("[ "+mSetupSeqID+"] onConnectionFailed player cancel, code : "+connectionResult.c()+", message : "+connectionResult.e());
				MSDKRet ret = new MSDKRet(methodID, 2, connectionResult.c(), "onConnectionFailed player cancel, message : "+connectionResult.e());
				IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
				mResolvingConnectionCancel = false;
				return;
			}
			MSDKLog.d("[ "+mSetupSeqID+"] gms game connect failed : " + connectionResult.c() +", " + connectionResult.e());
			// Fetched here and captured by the handler below, which calls a(context) on it only if
			// the player cancels.
			final e apiAvailability = e.a();
			// If a() is true, a handler for request code 10000 is registered and a resolution is
			// started. If it is false, 9999 is reported with code c().
			if(connectionResult.a()) {
				GoogleLifeCycleObserver.mActivityMessageQueue.put(2, new IActivityEventHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent result) {
						MSDKLog.d("[ "+mSetupSeqID+"] onActivityResult requestCode : "+requestCode +", resultCode : "+resultCode);
						if(requestCode == SETUP_RESOLUTION_REQUEST_CODE) {
							// RESULT_OK only reconnects, and the outcome comes back through
							// onConnected or onConnectionFailed.
							if (resultCode == Activity.RESULT_OK) {
								MSDKLog.d("[ "+mSetupSeqID+"] onActivityResult google game fix connect success!");
								mGoogleApiClient.e();
								IT.reportLog(MSDK_GOOGLE_GAME_REPORT_TYPE, mSetupSeqID, "{\"method\",\"connect\"}");
							} else if (resultCode != Activity.RESULT_CANCELED) {
								MSDKLog.e("[ "+mSetupSeqID+"] onActivityResult error, google auth activity result : " + resultCode);
								MSDKRet ret = new MSDKRet(methodID, 9999, resultCode, "google auth activity result : " + resultCode);
								IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
								String errorHint = "";
								switch (resultCode) {
									case 10006:
										errorHint = "check your Internet connection to google play games";
										break;

									case 10002:
										errorHint = "check your test permission to this game";
										break;

									case 10004:
										errorHint = "check your google play games configuration";
										break;

									default:
										break;
								}
								if (!errorHint.isEmpty()) {
									MSDKLog.e(errorHint);
								}
							} else {
								// On cancel, a nonzero a(context) result reports a cancel (2) at
								// once. A zero result sets the flag and reconnects, so the next
								// onConnectionFailed reports a cancel instead of starting a new
								// resolution.
								if (apiAvailability.a(MSDKPlatform.getActivity().getApplicationContext())
										!= 0) {
									MSDKLog.d("[ "+mSetupSeqID+"] onActivityResult player cancel, and GMS is not available");
									MSDKRet ret = new MSDKRet(methodID, 2, resultCode, "google auth activity result : " + resultCode);
									IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
								} else {
									MSDKLog.d("[ " + mSetupSeqID + "] onActivityResult player cancel, but GMS is available, try to connect");
									mResolvingConnectionCancel = true;
									mGoogleApiClient.e();
									IT.reportLog(MSDK_GOOGLE_GAME_REPORT_TYPE, mSetupSeqID, "{\"method\",\"connect\"}");
								}
							}
							// The delete runs after each of the three branches but only for
							// request code 10000.
							GoogleLifeCycleObserver.mActivityMessageQueue.delete(2);
						}
					}
				});
				try {
					// If SendIntentException is thrown, 9999 is reported with code c(). The
					// handler stays queued under key 2 until a result with request code 10000
					// arrives.
					connectionResult.a(MSDKPlatform.getActivity(), SETUP_RESOLUTION_REQUEST_CODE);
				} catch (IntentSender.SendIntentException e) {
					MSDKLog.d("[ "+mSetupSeqID+"] try fix gms error : "+e.getMessage());
					MSDKRet ret = new MSDKRet(methodID, 9999, connectionResult.c(), "try fix gms error : "+e.getMessage());
					IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
				}
			} else {
				MSDKLog.d("[ "+mSetupSeqID+"] onConnectionFailed not has resolution, code : "+connectionResult.c()+", message : "+connectionResult.e());
				MSDKRet ret = new MSDKRet(methodID, 9999, connectionResult.c(),
						"onConnectionFailed not has resolution, message: "+connectionResult.e());
				IT.onPluginRetCallback(mObserverID, ret, mSetupSeqID);
			}
		}

		/**
		 * 连接暂时断开时调用，此时重新连接。
		 * @param cause
		 */
		@Override
		public void onConnectionSuspended(int cause) {
			MSDKLog.d("[ "+mSetupSeqID+"] google game suspended, cause : "+cause);
			if(mGoogleApiClient != null) {
				mGoogleApiClient.e();
			}
		}
	}

}
