/*
 * Runs a forgot-password form inflated from a ViewStub: the constructor wires two buttons to this
 * object, and onClick tells them apart by view id. The send-code button checks the account, asks
 * the platform for a verification code, disables itself and shows a per-second countdown until
 * onFinish or cancelTimer re-enables it. The reset button validates code, account and both new
 * passwords in a fixed order, then asks the platform to reset the password. An optional listener
 * is told after each platform request. destoryView stops the timer and drops view references,
 * after which the getters return empty strings.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

public class MSDKLoginUIForgetPasswordLayout implements View.OnClickListener {
    /**
     * Countdown length in seconds; the timer runs for this many times 1000 ms, and the button
     * first shows this value followed by "s".
     */
    private int mCountDownTime;

    private MSDKLoginUIClearableEditTextView mEnterMobileEmailEditText;
    private MSDKLoginUIEditTextView mEnterPasswordEditText;
    private MSDKLoginUIEditTextView mEnterPasswordAgainEditText;
    private MSDKLoginUIEditTextView mEnterVerificationCodeEditText;
    private Button mSendVerificationCodeButton;
    private Button mResetPasswordButton;
    private ViewGroup mForgetPasswordLayout;
    private ViewStub mForgotPasswordViewStub;
    /**
     * Optional host callback; stays null until setListener is called, and in that case onClick
     * only logs a hint after the platform request has already been sent.
     */
    private OnClickListener listener;
    private Activity mActivity;
    /**
     * Null until the first send-code click that passes validation; each such click replaces it
     * with a newly started timer.
     */
    private CountDownTimer timer;

    /**
     * Inflates the stub at once, so every lookup below expects the layout to define these ids; an
     * inflated ViewStub leaves the view hierarchy, so each stub can back only one instance.
     */
    public MSDKLoginUIForgetPasswordLayout(Activity activity, ViewStub stub, int countDownTime) {
        this.mActivity = activity;
        this.mCountDownTime = countDownTime;
        this.mForgotPasswordViewStub = stub;
        this.mForgotPasswordViewStub.setLayoutResource(R.layout.layout_msdk_forget_password);

        mForgetPasswordLayout = (ViewGroup) this.mForgotPasswordViewStub.inflate();
        mEnterMobileEmailEditText= mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_mobile_email);
        mEnterPasswordEditText = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_password);
        // Both new-password fields get the text-password variation, so typed characters are
        // masked.
        mEnterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterPasswordAgainEditText = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_password_again);
        mEnterPasswordAgainEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterVerificationCodeEditText = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_verfication_code);

        mSendVerificationCodeButton = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_send_verification_code);
        // This object handles clicks for both buttons and tells them apart by view id in onClick.
        mSendVerificationCodeButton.setOnClickListener(this);
        mResetPasswordButton = mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_reset_button);
        mResetPasswordButton.setOnClickListener(this);
    }

    /**
     * Stops any running countdown and re-enables the send button with the resend label right away,
     * the same end state onFinish reaches; both steps are null-checked, so the call is harmless
     * before the first send or after destoryView.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setEnabled(true);
            mSendVerificationCodeButton.setText(R.string.resend_verification_code);
        }
    }

    /**
     * Sets all four fields to empty text, including the masked password fields.
     */
    public void clearAllEditTextContents() {
        this.mEnterMobileEmailEditText.setText("");
        this.mEnterPasswordEditText.setText("");
        this.mEnterPasswordAgainEditText.setText("");
        this.mEnterVerificationCodeEditText.setText("");
    }

    /**
     * Stops the countdown, detaches click listeners and drops view references.
     */
    public void destoryView() {
        MSDKLog.d("MSDKLoginUIForgetPasswordLayout destroyed.");
        // Cancelling first stops further ticks once the views are released.
        if (timer != null) {
            timer.cancel();
        }
        mEnterMobileEmailEditText = null;
        mEnterPasswordEditText = null;
        mEnterPasswordAgainEditText = null;
        mEnterVerificationCodeEditText = null;
        // Detaching the click listener keeps onClick, which reads the edit text fields nulled
        // above, from being reached through this button.
        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setOnClickListener(null);
            mSendVerificationCodeButton = null;
        }
        if (mResetPasswordButton != null) {
            mResetPasswordButton.setOnClickListener(null);
            mResetPasswordButton = null;
        }
        mForgetPasswordLayout = null;
        mForgotPasswordViewStub = null;
    }

    /**
     * Returns the new-password text, or an empty string once destoryView has cleared the field;
     * the other three getters follow the same rule.
     */
    public String getLoginPassword() {
        if(null != mEnterPasswordEditText) {
            return mEnterPasswordEditText.getText().toString();
        } else {
            return "";
        }
    }

    public String getLoginPasswordAgain() {
        if(null != mEnterPasswordAgainEditText) {
            return mEnterPasswordAgainEditText.getText().toString();
        } else {
            return "";
        }
    }

    public String getMobileEmailText() {
        if (null != this.mEnterMobileEmailEditText) {
            return this.mEnterMobileEmailEditText.getText().toString();
        }
        return "";
    }

    public String getVerificationCode() {
        if (null != mEnterVerificationCodeEditText) {
            return mEnterVerificationCodeEditText.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Reads all four fields before branching, so it needs the views from the constructor still in
     * place; each branch shows a toast and returns at the first failed check, and calls the
     * platform only when every check passes.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        String mobileAccount = mEnterMobileEmailEditText.getText().toString();
        String password = mEnterPasswordEditText.getText().toString();
        String passwordAgain = mEnterPasswordAgainEditText.getText().toString();
        String verificationCode = mEnterVerificationCodeEditText.getText().toString();
        String type = "";
        // Send-code branch: only the account field is checked; the password and code fields may
        // still be empty.
        if (R.id.msdk_forget_password_send_verification_code == viewId) {
            if (IT.isEmpty(mobileAccount)) {
                MSDKLog.d("the input account is empty");
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_mobile_email");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            } else if (MSDKLoginUIUtils.isValidEmail(mobileAccount)) {
                MSDKLog.d("the input is valid email: " + mobileAccount);
                type = "Email";
            } else if (MSDKLoginUIUtils.isValidMobile(mobileAccount)) {
                MSDKLog.d("the input is valid mobile number: " + mobileAccount);
                type = "SMS";
            } else {
                MSDKLog.d("the email or mobile number is invalid: " + mobileAccount);
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_valid_email_mobile_number");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            }

            // Sent before the countdown starts and before the listener is consulted, so the
            // request goes out whether or not a listener is set.
            MSDKPlatform.Account.requestVerifyCode(type, mobileAccount, 1, "", "en", new JSONObject().toString());

            //set count down clock
            this.mSendVerificationCodeButton.setEnabled(false);
            // Example: with mCountDownTime 60 the button reads "60s" at once and stays disabled,
            // so it cannot start a second timer until onFinish or cancelTimer re-enables it.
            this.mSendVerificationCodeButton.setText(mCountDownTime + "s");
            // The duration is computed in int (seconds times 1000) before it widens to long, so it
            // is exact only up to 2147483 seconds; ticks come about once a second.
            this.timer = new CountDownTimer(this.mCountDownTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // destoryView nulls the button, so both callbacks check for null.
                    if (mSendVerificationCodeButton != null) {
                        // Integer division truncates, so 59400 ms left shows "59s".
                        mSendVerificationCodeButton.setText((millisUntilFinished / 1000) + "s");
                    }
                }

                @Override
                public void onFinish() {
                    if (mSendVerificationCodeButton != null) {
                        mSendVerificationCodeButton.setEnabled(true);
                        mSendVerificationCodeButton.setText(R.string.resend_verification_code);
                    }
                }
            }.start();
            if (this.listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
            } else {
                listener.onSendVerificationCodeButtonClick();
                return;
            }
        } else if (R.id.msdk_forget_password_reset_button == viewId) {
            // 检查验证码
            int code;
            // Reset branch order: code, then account, then both passwords present, then length,
            // then equality; the first failing check decides which toast the user sees.
            if (IT.isEmpty(verificationCode)) {
                MSDKLog.d("the verification code is empty");
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_verification_code");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            } else {
                try {
                    // The code must parse as an int: "12ab" or "9999999999" shows the correct-code
                    // toast, while "000123" is accepted and sent as 123 without its leading zeros.
                    code = Integer.parseInt(verificationCode);
                } catch (NumberFormatException e) {
                    MSDKLog.d("verification code string to int error: " + e.getMessage());
                    int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_correct_verification_code");
                    String errorMsg = mActivity.getResources().getString(stringId);
                    MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                    return;
                }
            }

            // 检查手机号码或邮箱
            if (IT.isEmpty(mobileAccount)) {
                MSDKLog.d("the input account is empty");
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_mobile_email");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            } else if (MSDKLoginUIUtils.isValidEmail(mobileAccount)) {
                MSDKLog.d("the input is valid email: " + mobileAccount);
                type = "Email";
            } else if (MSDKLoginUIUtils.isValidMobile(mobileAccount)) {
                MSDKLog.d("the input is valid mobile number: " + mobileAccount);
                type = "SMS";
            } else {
                MSDKLog.d("the email or mobile number is invalid: " + mobileAccount);
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_valid_email_mobile_number");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            }

            // 检查两次输入的新密码是否为空
            if (IT.isEmpty(password)) {
                MSDKLog.d("the input password is empty");
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_login_password");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            } else if (IT.isEmpty(passwordAgain)) {
                MSDKLog.d("the input password again is empty");
                int stringId = ResourceUtil.getStringId(this.mActivity, "please_enter_login_password_again");
                String errorMsg = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorMsg);
                return;
            }

            //密码至少为8位
            if (password.length() < 8 || passwordAgain.length() < 8) {
                MSDKLog.d("the input password is too short");
                int stringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password");
                String errorString = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorString);
                return;
            }

            // Checked only after both entries pass the length check, so two different 7-character
            // entries get the length message, not the mismatch message.
            if (! password.equals(passwordAgain)) {
                int stringId = ResourceUtil.getStringId(mActivity, "two_password_are_different");
                String errorString = mActivity.getResources().getString(stringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity,errorString);
                return;
            }

            // type comes from the account check above and code is the parsed int; the request is
            // sent before the listener is consulted.
            MSDKPlatform.Account.resetPassword(type, mobileAccount, password, code, "", new JSONObject().toString());
            if (this.listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
            } else {
                listener.onResetPasswordButtonClick();
                return;
            }
        } else {
            return;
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
        this.mForgetPasswordLayout.setVisibility(visibility);
    }

    /**
     * Host callbacks, called from onClick only after the matching platform request has been sent,
     * so only when validation passed.
     */
    public interface OnClickListener {
        void onSendVerificationCodeButtonClick();

        void onResetPasswordButtonClick();
    }
}
