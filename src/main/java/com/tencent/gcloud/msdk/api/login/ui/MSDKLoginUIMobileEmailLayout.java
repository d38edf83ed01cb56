/*
 * Runs a mobile-or-email login form inflated from a ViewStub, with a login button and two text
 * links that all route clicks to this object's onClick. A login click validates the account and
 * password, packs them into a JSON string and hands it to the platform login call. It then
 * notifies the optional listener. Register and forgot-password clicks only forward to the
 * listener. destoryView detaches the click handlers and drops view references, after which the
 * getters return empty strings.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginUIMobileEmailLayout implements View.OnClickListener {
    private Activity mActivity;
    private MSDKLoginUIClearableEditTextView mMobileEmailEnterEditText;
    private MSDKLoginUIEditTextView mPasswordEnterEditText;
    private Button mLoginButton;
    private TextView mRegisterTextView;
    private TextView mForgetPasswordTextView;
    private ViewGroup mMobileEmailLayout;
    private ViewStub mLoginUIMobileEmailViewStub;
    /**
     * Optional; when it is null, login still goes to the platform, and register and
     * forgot-password clicks do nothing beyond a log line.
     */
    private OnClickListener listener;

    /**
     * Inflates the stub immediately; an inflated ViewStub leaves the hierarchy, so each stub can
     * back only one instance, and the layout must define every id looked up here.
     */
    public MSDKLoginUIMobileEmailLayout(Activity activity, ViewStub loginUIMobileEmailViewStub) {
        this.mActivity = activity;
        this.mLoginUIMobileEmailViewStub = loginUIMobileEmailViewStub;
        this.mLoginUIMobileEmailViewStub.setLayoutResource(R.layout.layout_msdk_mobile_email_input);

        this.mMobileEmailLayout = (ViewGroup) this.mLoginUIMobileEmailViewStub.inflate();
        this.mMobileEmailEnterEditText = this.mMobileEmailLayout.findViewById(R.id.msdk_login_ui_mobile_email_enter);
        this.mPasswordEnterEditText = this.mMobileEmailLayout.findViewById(R.id.msdk_login_ui_password_enter);
        // Masks the typed password.
        this.mPasswordEnterEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        this.mLoginButton = this.mMobileEmailLayout.findViewById(R.id.msdk_login_ui_login_btn);
        this.mLoginButton.setOnClickListener(this);
        this.mRegisterTextView = this.mMobileEmailLayout.findViewById(R.id.msdk_login_ui_register_btn);
        this.mRegisterTextView.setOnClickListener(this);
        this.mForgetPasswordTextView = this.mMobileEmailLayout.findViewById(R.id.msdk_login_ui_forgot_password);
        this.mForgetPasswordTextView.setOnClickListener(this);
    }

    /**
     * Nulls the edit text fields and detaches all three click listeners, so onClick, which reads
     * those fields, can no longer be reached through these views; this layout has no timer to
     * stop.
     */
    public void destoryView() {
        MSDKLog.d("MSDKLoginUIMobileEmailLayout destroyed.");

        mMobileEmailEnterEditText = null;
        mPasswordEnterEditText = null;
        if (mForgetPasswordTextView != null) {
            mForgetPasswordTextView.setOnClickListener(null);
            mForgetPasswordTextView = null;
        }
        if (mLoginButton != null) {
            mLoginButton.setOnClickListener(null);
            mLoginButton = null;
        }
        if (mRegisterTextView != null) {
            mRegisterTextView.setOnClickListener(null);
            mRegisterTextView = null;
        }
        mMobileEmailLayout = null;
        mLoginUIMobileEmailViewStub = null;
    }

    /**
     * Returns the field text, or an empty string once destoryView has cleared the field;
     * getMobileEmailText follows the same rule.
     */
    public String getLoginPassword() {
        if (null != this.mPasswordEnterEditText) {
            return this.mPasswordEnterEditText.getText().toString();
        }
        return "";
    }

    public String getMobileEmailText() {
        if (null != this.mMobileEmailEnterEditText) {
            return this.mMobileEmailEnterEditText.getText().toString();
        }
        return "";
    }

    public void onClick(View v) {
        JSONObject loginJson;
        // library resource ids are not constant, so no switch here
        int viewId = v.getId();
        // Login checks run in order: account present, account is an email or mobile, password at
        // least 8 characters, password characters valid; the first failure shows a toast and
        // returns.
        if (viewId == R.id.msdk_login_ui_login_btn) {
            MSDKLog.d("MSDKLoginUI - login button clicked");
            String type = "";
            String mobileEmail = this.mMobileEmailEnterEditText.getText().toString();
            String password = this.mPasswordEnterEditText.getText().toString();
            if (IT.isEmpty(mobileEmail)) {
                MSDKLog.d("the input account is empty");
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_mobile_email");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            } else if (MSDKLoginUIUtils.isValidEmail(mobileEmail)) {
                MSDKLog.d("the input is valid email: " + mobileEmail);
                type = "Email";
            } else if (MSDKLoginUIUtils.isValidMobile(mobileEmail)) {
                MSDKLog.d("the input is valid mobile number: " + mobileEmail);
                type = "SMS";

            } else {
                MSDKLog.d("the email or mobile number is invalid: " + mobileEmail);
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_valid_email_mobile_number");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            }

            // Empty and short passwords share one toast; for example "abc1234", 7 characters long,
            // stops here.
            if (IT.isEmpty(password) || password.length() < 8) {
                MSDKLog.d("the input password is too short");
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_login_password");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            }
            // Character rules come from MSDKLoginUIUtils.isValidPassword and run only after the
            // 8-character minimum passes; this toast passes a string resource id rather than a
            // resolved string.
            if(!MSDKLoginUIUtils.isValidPassword(password)){
                MSDKLog.d("the input password is invalid");
                int stringId = ResourceUtil.getStringId(mActivity, "entered_password_contain_invalid_charaters");
                MSDKLoginUIToast.getInstance().showToast(mActivity, stringId);
                return;
            }

            // Account and password travel in this JSON extras string under MSDKLoginUIConst keys;
            // if a put throws, the stack trace is printed and login still goes ahead with whatever
            // was added.
            loginJson = new JSONObject();
            try {
                loginJson.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "login");
                loginJson.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, mobileEmail);
                loginJson.put(MSDKLoginUIConst.MSDK_LOGIN_UI_PASSWORD, password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called before the listener check, so the login request goes out even when no
            // listener is set.
            MSDKPlatform.Login.login(type, "", "", loginJson.toString());
            if (this.listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                return;
            }
            listener.onLoginButtonClick();
        } else if (viewId == R.id.msdk_login_ui_register_btn) {
            MSDKLog.d("MSDKLoginUI - register button clicked");
            if (this.listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
            } else {
                listener.onRegisterButtonClick();
            }
        } else if (viewId == R.id.msdk_login_ui_forgot_password) {
            MSDKLog.d("MSDKLoginUI - forget password clicked");

            if (this.listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
            } else {
                listener.onForgetPasswordClick();
            }
        }
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Applies to the inflated layout root, which it uses without a null check, so it has to be
     * called before destoryView.
     */
    public void setVisibility(int visibility) {
        this.mMobileEmailLayout.setVisibility(visibility);
    }

    /**
     * Host callbacks from onClick; onLoginButtonClick comes only after validation passed and the
     * login request was sent.
     */
    public interface OnClickListener {
        void onLoginButtonClick();

        void onRegisterButtonClick();

        void onForgetPasswordClick();
    }
}
