/*
 * Shows a login overlay and keeps it in step with login and account results. openLoginUI reads the
 * channel list and options, registers for activity lifecycle events, and builds the overlay. The
 * overlay's container goes into the activity's content frame, or into a full-screen
 * MSDKLoginUIDialog when isUE4Engine is true. The sub-layouts report user actions through listener
 * interfaces, and this class answers by switching which sections are visible and by showing or
 * hiding a progress bar. checkHandleInUI and checkHandleAccountRetInUI receive results and decide
 * whether the overlay consumes them, closes, or is rebuilt. isLoginUIOpen gates that handling, and
 * destroyLoginUIView releases every view and the activity.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MSDKLoginUI implements Application.ActivityLifecycleCallbacks, View.OnClickListener, MSDKLoginUIMobileEmailLayout.OnClickListener, MSDKLoginUIChannelsLayout.OnClickListener, MSDKLoginUIRegisterLayout.OnClickListener, MSDKLoginUIForgetPasswordLayout.OnClickListener, MSDKLoginUIMoreChannelsListLayout.OnClickListener, MSDKLoginUISwitchAccountLayout.OnClickListener {

    /**
     * Config key for the channel list string, which is read through IT.getConfig. The list is
     * passed to both the channels layout and the more-channels list.
     */
    public static final String MSDK_LOGIN_UI_CHANNELS_LIST = "MSDK_LOGIN_UI_CHANNELS_LIST";
    /**
     * Keys read from loginUIParams.extraJson in openLoginUI.
     */
    public static final String MSDK_LOGIN_UI_KEY_COUNT_DOWN_TIME = "countDownTime";
    public static final String MSDK_LOGIN_UI_IS_UE4_ENGINE = "isUE4Engine";
    /**
     * Lowest countdown used. openLoginUI keeps a requested countdown only if it is strictly
     * greater than this value.
     */
    public static final int MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME = 60;

    private String mChannelsList;
    /**
     * Sequence id from the latest openLoginUI call. It is passed back with every
     * IT.onPluginRetCallback report this class makes: close button, lifecycle close and wakeup
     * success.
     */
    private String mSeqId;

    /**
     * Set by initLoginUIView and cleared by destroyLoginUIView. While it is false, both
     * checkHandle methods return false, except for wakeup results in checkHandleInUI.
     */
    private boolean isLoginUIOpen = false;
    /**
     * Chooses the host. When false, the container is added to the content frame; when true, it is
     * shown in mLoginUIContainerDialog. It changes only when openLoginUI gets a non-empty
     * extraJson, and destroyLoginUIView does not reset it.
     */
    private boolean isUE4Engine = false;

    private int mCountDownTime = MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME;

    private Activity mActivity;
    /**
     * Used only when isUE4Engine is false. mCurrentView holds the login container and mSecondView
     * holds the more-channels list, both as children of mParentLayout.
     */
    private ViewGroup mCurrentView;
    private ViewGroup mLoginUIContainerLayout;
    private ViewGroup mParentLayout;
    private ViewGroup mSecondView;
    private ViewGroup mProgressBarLayout;

    private RelativeLayout mLoginUICloseButton;
    private RelativeLayout mLoginUIBackButton;
    private TextView mLoginUITitle;
    private TextView mProgressBarTextView;

    /**
     * Exists only when isUE4Engine is true. The more-channels list replaces its content view and
     * is later swapped back.
     */
    private MSDKLoginUIDialog mLoginUIContainerDialog;
    private MSDKLoginUIMobileEmailLayout mMobileEmailLayout;
    private MSDKLoginUIChannelsLayout mChannelsLayout;
    private MSDKLoginUIRegisterLayout mRegisterAccountLayout;
    private MSDKLoginUIForgetPasswordLayout mForgetPasswordLayout;
    private MSDKLoginUISwitchAccountLayout mSwitchAccountLayout;
    private MSDKLoginUIMoreChannelsListLayout mMoreChannelsListLayout;

    /**
     * Tears down the overlay so that the next initLoginUIView starts from scratch. It hides the
     * keyboard, detaches or dismisses the host, destroys every sub-layout, and nulls the
     * references that init and open test against null.
     */
    private void destroyLoginUIView() {
        if (mActivity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // force to hide the soft input
                inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        if (!isUE4Engine) {
            MSDKLog.d("destroyLoginUIView - Unity implementation");
            if (mParentLayout != null) {
                // Both children are detached from the content frame before their own children are
                // cleared. This leaves nothing of the overlay in the activity's hierarchy.
                mParentLayout.removeView(mCurrentView);
                mParentLayout.removeView(mSecondView);
            }
            if (mCurrentView != null) {
                mCurrentView.removeAllViews();
            }
            if (mSecondView != null) {
                mSecondView.removeAllViews();
            }
        } else {
            MSDKLog.d("destroyLoginUIView - UE4 implementation");
            if (mLoginUIContainerDialog != null) {
                mLoginUIContainerDialog.dismiss();
            }
        }

        // Nulling these makes initLoginUIView look them up again in the newly inflated container,
        // rather than touching views from the discarded one.
        mLoginUITitle = null;
        mLoginUICloseButton = null;
        mLoginUIBackButton = null;
        mProgressBarLayout = null;

        if (mMobileEmailLayout != null) {
            mMobileEmailLayout.destoryView();
            mMobileEmailLayout = null;
        }

        if (mChannelsLayout != null) {
            mChannelsLayout.destroyView();
            mChannelsLayout = null;
        }

        if (mRegisterAccountLayout != null) {
            mRegisterAccountLayout.destoryView();
            mRegisterAccountLayout = null;
        }

        if (mForgetPasswordLayout != null) {
            mForgetPasswordLayout.destoryView();
            mForgetPasswordLayout = null;
        }

        if (mSwitchAccountLayout != null) {
            mSwitchAccountLayout.destroyView();
            mSwitchAccountLayout = null;
        }

        if (mMoreChannelsListLayout != null) {
            mMoreChannelsListLayout.destroyView();
            mMoreChannelsListLayout = null;
        }

        // Clearing the container is what makes the "== null" checks in openLoginUI and in the
        // wakeup branches rebuild the UI.
        mLoginUIContainerLayout = null;
        mActivity = null;
        isLoginUIOpen = false;

        if (!isUE4Engine) {
            MSDKLog.d("destroyLoginUIView - Unity implementation");
            mCurrentView = null;
            mParentLayout = null;
            mSecondView = null;
        } else {
            MSDKLog.d("destroyLoginUIView - UE4 implementation");
            mLoginUIContainerDialog = null;
        }
    }

    /**
     * Takes the current platform activity, which must be non-null because it is dereferenced, and
     * marks the UI open. It then inflates the container if there is none, attaches it to the
     * chosen host and wires the close and back buttons. Last, it hides the progress bar and shows
     * the mobile/email and channels sections.
     */
    private void initLoginUIView() {
        MSDKLog.d("initLoginUIView invoked");
        setActivity(MSDKPlatform.getActivityCur());
        isLoginUIOpen = true;
        LayoutInflater inflater;
        if (!isUE4Engine) {
            MSDKLog.d("initLoginUIView - Unity implementation");
            inflater = LayoutInflater.from(mActivity);
            if (mParentLayout == null) {
                // The activity's content frame. It is cached until destroyLoginUIView clears it.
                mParentLayout = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        } else {
            MSDKLog.d("initLoginUIView - UE4 implementation");
            inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (mLoginUIContainerLayout == null) {
            mLoginUIContainerLayout = (ViewGroup) inflater.inflate(R.layout.msdk_login_ui_container, null, false);
        }
        // Setting a listener also makes the container clickable, so touches on empty parts of the
        // overlay stop here.
        mLoginUIContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the container background
            }
        });
        if(!isUE4Engine){
            MSDKLog.d("initLoginUIView - Unity implementation");
            mCurrentView = mLoginUIContainerLayout;
            mParentLayout.addView(mCurrentView);
        } else {
            MSDKLog.d("initLoginUIView - UE4 implementation");
            // The dialog is made non-cancelable so the back key cannot dismiss it. The dim amount
            // is set after show() so that the game behind stays undimmed.
            mLoginUIContainerDialog = new MSDKLoginUIDialog(mActivity, R.style.DialogTransparentFullScreen);
            mLoginUIContainerDialog.setCancelable(false);
            mLoginUIContainerDialog.setContentView(mLoginUIContainerLayout);
            mLoginUIContainerDialog.show();
            mLoginUIContainerDialog.getWindow().setDimAmount(0f);
        }

        mLoginUIContainerLayout.setVisibility(View.VISIBLE);

        mLoginUICloseButton = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_close);
        mLoginUICloseButton.setOnClickListener(this);
        mLoginUIBackButton = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_back);
        mLoginUIBackButton.setOnClickListener(this);
        mLoginUITitle = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_title);

        // The progress bar layout and its text view are looked up together, only while
        // mProgressBarLayout is null.
        if (mProgressBarLayout == null) {
            mProgressBarLayout = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_layout);
            mProgressBarTextView = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_text);
        }

        setProgressBarVisibilityWithText(View.GONE, "");

        // Sub-layouts are built lazily from their ViewStubs. The null checks let a repeat call
        // reuse the existing objects and only make them visible again.
        if (mMobileEmailLayout == null) {
            ViewStub mobileEmailViewStub = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_mobile_email_viewstub);
            mMobileEmailLayout = new MSDKLoginUIMobileEmailLayout(mActivity, mobileEmailViewStub);
            mMobileEmailLayout.setListener(this);
        }
        mMobileEmailLayout.setVisibility(View.VISIBLE);

        if (mChannelsLayout == null) {
            ViewStub channelsViewStub = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_channels_viewstub);
            // mChannelsList must already be current. openLoginUI and each wakeup branch reload it
            // from config before calling this method.
            mChannelsLayout = new MSDKLoginUIChannelsLayout(mActivity, channelsViewStub, mChannelsList);
            mChannelsLayout.setListener(this);
        }
        mChannelsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the open overlay into the switch-account screen. It hides both header buttons and the
     * login sections, then creates and shows the switch-account section. It returns early, with
     * only the hiding done, when there is no container to take the section from.
     */
    private void initSwitchAccountView() {
        MSDKLog.d("initSwitchAccountView invoked");

        if (mLoginUICloseButton != null) {
            mLoginUICloseButton.setVisibility(View.GONE);
        }

        if (mLoginUIBackButton != null) {
            mLoginUIBackButton.setVisibility(View.GONE);
        }

        if (mMobileEmailLayout != null) {
            mMobileEmailLayout.setVisibility(View.GONE);
        }

        if (mChannelsLayout != null) {
            mChannelsLayout.setVisibility(View.GONE);
        }

        if (mSwitchAccountLayout == null) {
            if (mLoginUIContainerLayout == null) {
                return;
            }
            ViewStub switchAccountViewStub = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_switch_account_viewstub);
            mSwitchAccountLayout = new MSDKLoginUISwitchAccountLayout(mActivity, switchAccountViewStub);
            mSwitchAccountLayout.setListener(this);
        }
        mSwitchAccountLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the progress bar with text from a string resource. Each view is skipped when
     * missing, for example after destroyLoginUIView.
     */
    private void setProgressBarVisibilityWithId(int progressVisibility, int progressTextId) {
        if (mProgressBarLayout != null) {
            mProgressBarLayout.setVisibility(progressVisibility);
        }
        if (mProgressBarTextView != null) {
            mProgressBarTextView.setText(progressTextId);
        }
    }

    /**
     * Same as setProgressBarVisibilityWithId, but takes literal text. The empty string is used to
     * clear the label.
     */
    private void setProgressBarVisibilityWithText(int progressVisibility, String progressText) {
        if (mProgressBarLayout != null) {
            mProgressBarLayout.setVisibility(progressVisibility);
        }
        if (mProgressBarTextView != null) {
            mProgressBarTextView.setText(progressText);
        }

    }

    /**
     * Returns false when the overlay is closed, so the caller handles the result. Otherwise it
     * hides the progress bar and handles ids 1311 and 1312. It returns true for every method id
     * while open, so any account result is consumed here.
     */
    public boolean checkHandleAccountRetInUI(MSDKRet ret, String callerName) {
        MSDKLog.d("[" + callerName + "] checkHandleAccountRetInUI invoked");
        if (!isLoginUIOpen) {
            return false;
        }
        setProgressBarVisibilityWithText(View.GONE, "");
        // MSDK_ACCOUNT_VERIFY_CODE
        if (ret.methodNameID == 1311) {
            MSDKLog.d("[" + callerName + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE");
            // A failure toasts thirdMsg, a success toasts retMsg.
            if (ret.retCode != 0) {
                MSDKLog.d("[" + callerName + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE - FAILED");
                MSDKLoginUIToast.getInstance().showToast(mActivity, ret.thirdMsg);
            } else {
                MSDKLog.d("[" + callerName + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_VERIFY_CODE - SUCCESS");
                MSDKLoginUIToast.getInstance().showToast(mActivity, ret.retMsg);
            }
            return true;
        }


        // MSDK_ACCOUNT_RESET_PASSWORD
        if (ret.methodNameID == 1312) {
            int stringID;
            if (ret.retCode != 0) {
                MSDKLog.d("[" + callerName + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_RESET_PASSWORD - FAILED");
                // Message strings are looked up by name through ResourceUtil, then resolved
                // against mActivity's resources below.
                stringID = ResourceUtil.getStringId(mActivity, "reset_password_failed");
            } else {
                MSDKLog.d("[" + callerName + "] checkHandleAccountRetInUI methodID is MSDK_ACCOUNT_RESET_PASSWORD - SUCCESS");
                // A successful reset returns to the main login page. The reset form is emptied and
                // hidden, the login sections and both header buttons are shown, and the title is
                // restored.
                if (mForgetPasswordLayout != null) {
                    mForgetPasswordLayout.clearAllEditTextContents();
                    mForgetPasswordLayout.setVisibility(View.GONE);
                }
                if (mMobileEmailLayout != null) {
                    mMobileEmailLayout.setVisibility(View.VISIBLE);
                }
                if (mChannelsLayout != null) {
                    mChannelsLayout.setVisibility(View.VISIBLE);
                }
                if (mLoginUIBackButton != null) {
                    mLoginUIBackButton.setVisibility(View.VISIBLE);
                }
                if (mLoginUICloseButton != null) {
                    mLoginUICloseButton.setVisibility(View.VISIBLE);
                }
                if (mLoginUITitle != null) {
                    mLoginUITitle.setText(R.string.login_tencent_game_passport);
                }
                stringID = ResourceUtil.getStringId(mActivity, "reset_password_success");
            }
            String msg = mActivity.getResources().getString(stringID);
            MSDKLoginUIToast.getInstance().showToast(mActivity, msg);
            return true;
        }
        return true;
    }

    /**
     * Returns true when the overlay has consumed loginRet and false when the caller should pass it
     * on. Wakeup (119) is handled even with the overlay closed, because it can open the overlay.
     * Other ids are dropped with false while closed.
     */
    public boolean checkHandleInUI(MSDKLoginRet loginRet, String callerName) {
        MSDKLog.d("[ " + callerName + " ] recieve loginRet retCode: " + loginRet.retCode + " methodId: " + loginRet.methodNameID);
        // 119: MSDK_METHOD_WAKEUP
        if (!isLoginUIOpen && loginRet.methodNameID != 119) {
            return false;
        }

        if (mProgressBarLayout != null) {
            setProgressBarVisibilityWithText(View.GONE, "");
        }

        // 111 / 112: MSDK_METHOD_LOGIN / MSDK_METHOD_AUTOLOGIN
        if (loginRet.methodNameID == 112 || loginRet.methodNameID == 111) {
            MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN");
            if (mProgressBarLayout != null) {
                mProgressBarLayout.setVisibility(View.GONE);
            }
            if (loginRet.retCode == 0) {
                MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - SUCCESS");
                loginRet.methodNameID = 123;
                destroyLoginUIView();
                return false;
            }

            MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - FAILED");
            // A failure while the switch-account page is visible only rebuilds the normal login
            // page. There is no logout and no toast, and it returns false.
            if (mSwitchAccountLayout != null && mSwitchAccountLayout.isVisible()) {
                MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_LOGIN or MSDK_METHOD_AUTOLOGIN - Switch failed - open LoginUI");
                mSwitchAccountLayout.destroyView();
                mSwitchAccountLayout = null;
                destroyLoginUIView();
                initLoginUIView();
                return false;
            }
            // Any other failure logs out of the result's channel, rebuilds the login page and
            // shows a toast. Example: retCode 9999 shows thirdMsg and any other code shows retMsg.
            // The result is consumed with true.
            MSDKPlatform.Login.logout(loginRet.channel, "", false);
            destroyLoginUIView();
            initLoginUIView();

            if (loginRet.retCode == 9999) {
                MSDKLoginUIToast.getInstance().showToast(mActivity, loginRet.thirdMsg);
            } else {
                MSDKLoginUIToast.getInstance().showToast(mActivity, loginRet.retMsg);
            }
            return true;
        }

        // Id 123 closes the overlay and is passed on.
        if (loginRet.methodNameID == 123) {
            destroyLoginUIView();
            return false;
        }
        // Id 117 is consumed without any UI change.
        if (loginRet.methodNameID == 117) {
            return true;
        }

        if (loginRet.methodNameID == 119) {
            MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP");
            switch(loginRet.retCode) {
            case 0 :
                MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - SUCCESS");
                loginRet.methodNameID = 123;
                // A successful wakeup is reported with mSeqId as id 123. The return value depends
                // on extraJson, which must be non-null: "" gives true, and any non-empty text
                // gives false.
                IT.onPluginRetCallback(101, loginRet, mSeqId);
                return loginRet.extraJson.length() <= 0;

            // Rebuilds the overlay as an auto-login screen. Both login sections are hidden and the
            // auto-login progress text is shown, and the result is passed on with false.
            case 1011 :
                MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - LOGIN_URL_USER_LOGIN");
                destroyLoginUIView();
                mChannelsList = IT.getConfig(MSDK_LOGIN_UI_CHANNELS_LIST, "");
                // destroyLoginUIView has just nulled the container, so this block runs and builds
                // a new one.
                if (mLoginUIContainerLayout == null) {
                    initLoginUIView();
                    mMobileEmailLayout.setVisibility(View.GONE);
                    mChannelsLayout.setVisibility(View.GONE);
                    if (mProgressBarLayout == null) {
                        mProgressBarLayout = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_layout);
                        mProgressBarTextView = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_progressbar_text);
                    }
                    setProgressBarVisibilityWithId(View.VISIBLE, R.string.auto_login_in_progress);
                }
                return false;

            // Rebuilds the full login page. The return value follows the same extraJson rule as
            // the success case.
            case 1012 :
                MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - NEED_LOGIN");
                destroyLoginUIView();
                mChannelsList = IT.getConfig(MSDK_LOGIN_UI_CHANNELS_LIST, "");
                initLoginUIView();
                return loginRet.extraJson.length() <= 0;

            // Rebuilds, then switches straight to the switch-account page. The return value
            // follows the same extraJson rule.
            case 1013 :
                MSDKLog.d("[" + callerName + "] checkHandleInUI methodID is MSDK_METHOD_WAKEUP - NEED_SELECT_ACCOUNT");
                destroyLoginUIView();
                mChannelsList = IT.getConfig(MSDK_LOGIN_UI_CHANNELS_LIST, "");
                initLoginUIView();
                initSwitchAccountView();
                return loginRet.extraJson.length() <= 0;

            // Other wakeup codes, like any method id not matched above, give false.
            default :
                return false;

            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current platform activity closes the UI, and only while it is open. The
        // closure is reported with mSeqId before teardown.
        if(isLoginUIOpen && activity != null && activity == MSDKPlatform.getActivityCur()) {
            MSDKLog.d("MSDKLoginUI - close by activity lifecycle");
            // The close caused by the lifecycle is reported before teardown, while mSeqId is still
            // at hand.
            MSDKLoginRet loginRet = new MSDKLoginRet(123, 2, 2, MSDKLoginUIConst.MSDK_LOGIN_UI_CLOSE_BY_LIFECYCLE);
            IT.onPluginRetCallback(101, loginRet, mSeqId);
            destroyLoginUIView();
        }
    }

    /**
     * Only the dialog host reacts. Its dialog is hidden on any activity's pause and shown again on
     * resume, while the content-frame host does nothing here.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if(isUE4Engine) {
            MSDKLog.d("onActivityPaused - UE4 implementation");
            if (mLoginUIContainerDialog != null && mLoginUIContainerDialog.isVisible()) {
                mLoginUIContainerDialog.hide();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(isUE4Engine) {
            MSDKLog.d("onActivityResumed - UE4 implementation");
            if (mLoginUIContainerDialog != null && !mLoginUIContainerDialog.isVisible()) {
                mLoginUIContainerDialog.show();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Returns from the more-channels list to the login container. When isUE4Engine is false, it
     * hides mSecondView and shows mCurrentView. When true, it swaps the dialog content back. It
     * expects the list to have been opened first, because mSecondView or mMoreChannelsListLayout
     * is dereferenced without a check.
     */
    @Override
    public void onCancelButtonClicked() {
        if (!isUE4Engine) {
            MSDKLog.d("onCancelButtonClicked - Unity implementation");
            mSecondView.setVisibility(View.GONE);
            if (mCurrentView == null) {
                return;
            }
            mCurrentView.setVisibility(View.VISIBLE);
        } else {
            MSDKLog.d("onCancelButtonClicked - UE4 implementation");
            mMoreChannelsListLayout.setVisibility(View.GONE);
            if (mLoginUIContainerLayout == null) {
                return;
            }
            mLoginUIContainerDialog.setContentView(mLoginUIContainerLayout);
            mLoginUIContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChannelButtonClicked(String channelName) {
        MSDKLog.d("channel button clicked");
        // "more" opens the channel list. Any other channel name only shows the progress bar while
        // that channel's login runs.
        if (channelName != null && "more".equals(channelName)) {
            // The container is hidden first. The list is built once: for the content-frame host it
            // is added as a second child, and for the dialog host it becomes the dialog content.
            // Later clicks only show it again.
            mLoginUIContainerLayout.setVisibility(View.GONE);
            if (mMoreChannelsListLayout == null) {
                mMoreChannelsListLayout = new MSDKLoginUIMoreChannelsListLayout(mActivity, mChannelsList);
                mMoreChannelsListLayout.setListener(this);
                if (!isUE4Engine) {
                    MSDKLog.d("onChannelButtonClicked - Unity implementation");
                    mSecondView = mMoreChannelsListLayout;
                    mSecondView.setVisibility(View.VISIBLE);
                    mParentLayout.addView(mSecondView);
                } else {
                    MSDKLog.d("onChannelButtonClicked - UE4 implementation");
                    mMoreChannelsListLayout.setVisibility(View.VISIBLE);
                    mLoginUIContainerDialog.setContentView(mMoreChannelsListLayout);
                }
            } else {
                if (!isUE4Engine) {
                    MSDKLog.d("onChannelButtonClicked - Unity implementation");
                    mSecondView.setVisibility(View.VISIBLE);
                } else {
                    MSDKLog.d("onChannelButtonClicked - UE4 implementation");
                    mLoginUIContainerDialog.setContentView(mMoreChannelsListLayout);
                    mMoreChannelsListLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setProgressBarVisibilityWithText(View.VISIBLE, "");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close and back buttons are registered to this listener. Close reports
        // MSDK_LOGIN_UI_CLOSE with mSeqId and then tears down.
        int id = v.getId();
        if (id == R.id.msdk_login_ui_close) {
            MSDKLog.d("MSDKLoginUI - close button clicked");
            MSDKLoginRet loginRet = new MSDKLoginRet(123, 2, 2, MSDKLoginUIConst.MSDK_LOGIN_UI_CLOSE);
            IT.onPluginRetCallback(101, loginRet, mSeqId);
            destroyLoginUIView();
        } else if (id == R.id.msdk_login_ui_back) {
            MSDKLog.d("MSDKLoginUI - back button clicked");
            if (mForgetPasswordLayout != null) {
                mForgetPasswordLayout.setVisibility(View.GONE);
            }

            if (mRegisterAccountLayout != null) {
                mRegisterAccountLayout.setVisibility(View.GONE);
            }

            mMobileEmailLayout.setVisibility(View.VISIBLE);
            mChannelsLayout.setVisibility(View.VISIBLE);
            mLoginUIBackButton.setVisibility(View.GONE);
            mLoginUICloseButton.setVisibility(View.VISIBLE);
            mLoginUITitle.setText(R.string.login_tencent_game_passport);
        }
    }

    @Override
    public void onForgetPasswordClick() {
        MSDKLog.d("onForgetPasswordClick");
        mMobileEmailLayout.setVisibility(View.GONE);
        mChannelsLayout.setVisibility(View.GONE);
        mLoginUIBackButton.setVisibility(View.VISIBLE);
        mLoginUICloseButton.setVisibility(View.GONE);
        mLoginUITitle.setText(R.string.login_tencent_game_passport_reset_password);

        if (mForgetPasswordLayout == null) {
            ViewStub forgetPasswordViewStub = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_forgot_password_viewstub);
            mForgetPasswordLayout = new MSDKLoginUIForgetPasswordLayout(mActivity, forgetPasswordViewStub, mCountDownTime);
            mForgetPasswordLayout.setListener(this);
        } else {
            mForgetPasswordLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoginButtonClick() {
        MSDKLog.d("onLoginButtonClick");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    @Override
    public void onOriginalAccountButtonClicked() {
        MSDKLog.d("original account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    @Override
    public void onRegisterAccountButtonClick() {
        MSDKLog.d("registe account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    @Override
    public void onRegisterButtonClick() {
        MSDKLog.d("onRegisterButtonClick");
        mMobileEmailLayout.setVisibility(View.GONE);
        mChannelsLayout.setVisibility(View.GONE);
        mLoginUIBackButton.setVisibility(View.VISIBLE);
        mLoginUICloseButton.setVisibility(View.GONE);
        mLoginUITitle.setText(R.string.login_tencent_game_passport_register_account);

        if (mRegisterAccountLayout == null) {
            ViewStub registerAccountViewStub = mLoginUIContainerLayout.findViewById(R.id.msdk_login_ui_register_account_viewstub);
            mRegisterAccountLayout = new MSDKLoginUIRegisterLayout(mActivity, registerAccountViewStub, mCountDownTime);
            mRegisterAccountLayout.setListener(this);
        } else {
            mRegisterAccountLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResetPasswordButtonClick() {
        MSDKLog.d("reset password button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    @Override
    public void onSendVerificationButtonClick() {
        MSDKLog.d("send verification button clicked");
        setProgressBarVisibilityWithId(View.VISIBLE, R.string.send_verification_code_ing);
    }

    @Override
    public void onSendVerificationCodeButtonClick() {
        MSDKLog.d("send verification code button clicked");
        setProgressBarVisibilityWithId(View.VISIBLE, R.string.send_verification_code_ing);
    }

    @Override
    public void onSwitchAccountButtonClicked() {
        MSDKLog.d("switch account button clicked");
        setProgressBarVisibilityWithText(View.VISIBLE, "");
    }

    /**
     * Entry point. It loads the channel list and seqId, reads the options, registers lifecycle
     * callbacks and builds the overlay if needed. It then auto-logs in with a saved openID or
     * shows the login forms.
     */
    public void openLoginUI(String seqId, MSDKLoginParams loginUIParams) {
        MSDKLog.d("[ " + seqId + "] MSDKLoginUI - loginUI invoked");
        mChannelsList = IT.getConfig(MSDK_LOGIN_UI_CHANNELS_LIST, "");
        mSeqId = seqId;

        int countdownTime = 0;
        // If loginUIParams is non-null, its extraJson must be non-null too. When extraJson is
        // empty, countdownTime stays 0 and isUE4Engine keeps its last value.
        if (loginUIParams != null && loginUIParams.extraJson.length() > 0) {
            countdownTime = IT.getJsonInt(loginUIParams.extraJson, MSDK_LOGIN_UI_KEY_COUNT_DOWN_TIME);
            isUE4Engine = IT.getJsonBoolean(loginUIParams.extraJson, MSDK_LOGIN_UI_IS_UE4_ENGINE);
        }

        // Example: 0 or 45 gives 60, because only values above 60 are kept; 90 gives 90.
        if (countdownTime > MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME) {
            mCountDownTime = countdownTime;
        } else {
            mCountDownTime = MSDK_LOGIN_UI_COUNT_DOWN_DEFAULT_TIME;
        }

        // registerActivityLifecycleCallbacks exists only from API level 14. An earlier open's
        // registration is removed first, so the callbacks are registered once.
        if (Build.VERSION.SDK_INT >= 14) {
            MSDKPlatform.getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
            MSDKPlatform.getActivity().getApplication().registerActivityLifecycleCallbacks(this);
        }

        // An overlay that is already built is reused. Only the container's absence causes a fresh
        // init.
        if (mLoginUIContainerLayout == null) {
            initLoginUIView();
        }

        String openID = MSDKPlatform.Login.getLoginRet().openID;
        // A saved openID starts auto-login. Both login sections are hidden and only the progress
        // text is shown.
        if (IT.isNonEmpty(openID)) {
            MSDKLog.d("get login ret success, start auto login");
            mMobileEmailLayout.setVisibility(View.GONE);
            mChannelsLayout.setVisibility(View.GONE);

            setProgressBarVisibilityWithId(View.VISIBLE, R.string.auto_login_in_progress);
            MSDKPlatform.Login.autoLogin();
        } else {
            // Without a saved openID, the container and both sections are shown and the progress
            // bar is hidden.
            mLoginUIContainerLayout.setVisibility(View.VISIBLE);

            mMobileEmailLayout.setVisibility(View.VISIBLE);
            mChannelsLayout.setVisibility(View.VISIBLE);
            setProgressBarVisibilityWithText(View.GONE, "");
        }
    }

    /**
     * initLoginUIView overwrites this with MSDKPlatform.getActivityCur(), and destroyLoginUIView
     * sets it back to null.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
