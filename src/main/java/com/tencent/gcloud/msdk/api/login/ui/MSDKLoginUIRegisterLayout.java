/*
 * Inflates the register-account screen from a ViewStub, checks what the user typed, and starts the
 * platform's verification-code request and its register-by-login call. The instance is the click
 * handler for both buttons, and onClick picks the branch by view id. The send-code branch works
 * out whether the account is Email or SMS, requests a code, and then runs a CountDownTimer that
 * relabels and later re-enables the send button. The register branch checks every field, builds a
 * JSON payload and calls MSDKPlatform.Login.login. The timer and the button fields are shared with
 * cancelTimer and destoryView, which can cut a countdown short or end it.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for register account layout.
 */
public class MSDKLoginUIRegisterLayout implements View.OnClickListener {

    /**
     * Callbacks run only after the matching platform request has been made; input that fails
     * validation returns before any callback runs.
     */
    public interface OnClickListener {
        void onSendVerificationButtonClick();
        void onRegisterAccountButtonClick();
    }

    private Activity                         mActivity;
    private ViewGroup                        mRegisterAccountLayout;
    private ViewStub                         mRegisterAccountViewStub;
    private MSDKLoginUIClearableEditTextView mEnterMobileEmailEditText;
    private MSDKLoginUIEditTextView          mEnterPasswordEditText;
    private MSDKLoginUIEditTextView          mEnterPasswordAgainEditText;
    private MSDKLoginUIEditTextView          mEnterVerificationCodeEditText;
    private Button                           mSendVerificationCodeButton;
    private Button                           mRegisterAccountButton;
    /**
     * Countdown length in seconds, multiplied by 1000 when the timer is built; that multiplication
     * is done in int, so keep it below 2,147,484.
     */
    private int                              mCountDownTime;
    /**
     * Holds the most recent countdown; each successful send-code click replaces it, and
     * cancelTimer and destoryView cancel it.
     */
    private CountDownTimer                   timer;
    /**
     * Null until setListener is called, in which case onClick only logs after doing its platform
     * work.
     */
    private OnClickListener                  listener;

    public MSDKLoginUIRegisterLayout(Activity activity, ViewStub stub, int countDownTime) {
        mActivity        = activity;
        mCountDownTime   = countDownTime;
        mRegisterAccountViewStub = stub;
        // The layout resource must be set before inflate, and a ViewStub can be inflated only
        // once, so each stub serves a single instance of this class.
        mRegisterAccountViewStub.setLayoutResource(R.layout.layout_msdk_register_account);
        mRegisterAccountLayout = (ViewGroup) mRegisterAccountViewStub.inflate();
        mEnterMobileEmailEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_mobile_email);
        mEnterPasswordEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_password);
        // The password variation masks the typed characters in both password fields.
        mEnterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterPasswordAgainEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_password_again);
        mEnterPasswordAgainEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterVerificationCodeEditText = mRegisterAccountLayout.findViewById(R.id.msdk_register_enter_verfication_code);
        mSendVerificationCodeButton = mRegisterAccountLayout.findViewById(R.id.msdk_register_send_verification_code);
        // Both buttons route to this object's onClick, which tells them apart by view id.
        mSendVerificationCodeButton.setOnClickListener(this);
        mRegisterAccountButton = mRegisterAccountLayout.findViewById(R.id.msdk_register_account_register_button);
        mRegisterAccountButton.setOnClickListener(this);
    }

    /**
     * Ends the countdown early and at once restores the enabled button with the resend label, so
     * the user can ask for a new code right away; it does nothing to the timer if no code was ever
     * sent.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setEnabled(true);
            String sendCodeText = mActivity.getResources().getString(R.string.resend_verification_code);
            mSendVerificationCodeButton.setText(sendCodeText);
        }
    }

    /**
     * Dereferences all four fields without null checks, so it must be called before destoryView.
     */
    public void clearAllEditTextContents() {
        mEnterMobileEmailEditText.setText("");
        mEnterPasswordEditText.setText("");
        mEnterPasswordAgainEditText.setText("");
        mEnterVerificationCodeEditText.setText("");
    }

    /**
     * Stops the countdown and releases the views and their click listeners.
     */
    public void destoryView() {
        MSDKLog.d("MSDKLoginUIRegisterLayout destroyed.");
        if (timer != null) {
            timer.cancel();
        }
        // Once these are null, the getters below return an empty string instead of reading a
        // field.
        mEnterMobileEmailEditText = null;
        mEnterPasswordEditText = null;
        mEnterPasswordAgainEditText = null;
        mEnterVerificationCodeEditText = null;
        if (mSendVerificationCodeButton != null) {
            // Detaches this object as the click handler so the button no longer calls back into
            // it.
            mSendVerificationCodeButton.setOnClickListener(null);
            mSendVerificationCodeButton = null;
        }
        if (mRegisterAccountButton != null) {
            mRegisterAccountButton.setOnClickListener(null);
            mRegisterAccountButton = null;
        }
        mRegisterAccountLayout = null;
        mRegisterAccountViewStub = null;
    }

    /**
     * Returns "" rather than null once the view has been destroyed.
     */
    public String getLoginPassword() {
        String text = "";
        if (mEnterPasswordEditText != null) {
            text = mEnterPasswordEditText.getText().toString();
        }
        return text;
    }

    public String getLoginPasswordAgain() {
        String text = "";
        if (mEnterPasswordAgainEditText != null) {
            text = mEnterPasswordAgainEditText.getText().toString();
        }
        return text;
    }

    public String getMobileEmailText() {
        String text = "";
        if (mEnterMobileEmailEditText != null) {
            text = mEnterMobileEmailEditText.getText().toString();
        }
        return text;
    }

    public String getVerificationCode() {
        String text = "";
        if (mEnterVerificationCodeEditText != null) {
            text = mEnterVerificationCodeEditText.getText().toString();
        }
        return text;
    }

    @Override
    public void onClick(View view) {
        // All four fields are read for either button before branching, so onClick needs the views
        // that destoryView clears.
        int id = view.getId();
        String mobileEmailText = mEnterMobileEmailEditText.getText().toString();
        String loginPasswordText = mEnterPasswordEditText.getText().toString();
        String loginPasswordAgainText = mEnterPasswordAgainEditText.getText().toString();
        String verificationCodeText = mEnterVerificationCodeEditText.getText().toString();

        if (R.id.msdk_register_send_verification_code == id) {
            // An empty account stops here with a toast, and no request is sent.
            if (IT.isEmpty(mobileEmailText)) {
                MSDKLog.d("the input account is empty");
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_mobile_email");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }

            String verifyType;
            // Email is tested before mobile, so input that passes both checks is sent as "Email".
            if (MSDKLoginUIUtils.isValidEmail(mobileEmailText)) {
                MSDKLog.d("the input is valid email: " + mobileEmailText);
                verifyType = "Email";
            } else if (MSDKLoginUIUtils.isValidMobile(mobileEmailText)) {
                MSDKLog.d("the input is valid mobile number: " + mobileEmailText);
                verifyType = "SMS";
            } else {
                MSDKLog.d("the email or mobile number is invalid: " + mobileEmailText);
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_valid_email_mobile_number");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }
            // The last argument is an empty JSON object, which serializes to "{}".
            MSDKPlatform.Account.requestVerifyCode(verifyType, mobileEmailText, 0, "", "en", new JSONObject().toString());
            // The button stays disabled until the countdown finishes or cancelTimer runs, which
            // blocks repeated requests during the countdown.
            mSendVerificationCodeButton.setEnabled(false);

            // The first label is set right away, before the timer delivers any tick.
            mSendVerificationCodeButton.setText(mCountDownTime + "s");
            // For example, with mCountDownTime of 60 the timer runs 60000 ms and ticks every 1000
            // ms.
            timer = new CountDownTimer(mCountDownTime*1000, 1000) {
                @Override
                public void onFinish() {
                    // The button is null once destoryView has run, which also cancels the
                    // countdown.
                    if(mSendVerificationCodeButton != null) {
                        // Re-enables the button and switches it to the resend label once the full
                        // countdown has run.
                        mSendVerificationCodeButton.setEnabled(true);
                        int resendTextId = ResourceUtil.getStringId(mActivity, "resend_verification_code");
                        String sendCodeText = mActivity.getResources().getString(resendTextId);
                        mSendVerificationCodeButton.setText(sendCodeText);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if(mSendVerificationCodeButton != null) {
                        // Integer division truncates, so 59950 ms remaining shows "59s" and 4999
                        // ms shows "4s".
                        mSendVerificationCodeButton.setText((millisUntilFinished/1000) + "s");
                    }

                }

            }.start();

            // The listener is told only after the code request and the countdown have both
            // started.
            if (null == listener) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                return;
            } else {
                listener.onSendVerificationButtonClick();
            }
        } else if (R.id.msdk_register_account_register_button == id) {
            int verifyCode;
            // The register checks run in a fixed order (code, account, password, repeated
            // password, length, match), and the first failure shows its toast and returns.
            if (IT.isEmpty(verificationCodeText)) {
                MSDKLog.d("the verification code is empty");
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_verification_code");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }
            try {
                // Input that is not digits or does not fit in an int, such as "12a4" or
                // "9999999999", is rejected here; leading zeros are lost, so "0123" becomes 123,
                // and a sign is accepted, so "-5" parses.
                verifyCode = Integer.parseInt(verificationCodeText);
            } catch (NumberFormatException exception) {
                MSDKLog.d("verification code string to int error: " + exception.getMessage());
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_correct_verification_code");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }

            if (IT.isEmpty(mobileEmailText)) {
                MSDKLog.d("the input account is empty");
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_mobile_email");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }

            String verifyType;
            if (MSDKLoginUIUtils.isValidEmail(mobileEmailText)) {
                MSDKLog.d("the input is valid email: " + mobileEmailText);
                verifyType = "Email";
            } else if (MSDKLoginUIUtils.isValidMobile(mobileEmailText)) {
                MSDKLog.d("the input is valid mobile number: " + mobileEmailText);
                verifyType = "SMS";
            } else {
                MSDKLog.d("the email or mobile number is invalid: " + mobileEmailText);
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_valid_email_mobile_number");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }

            // check the password
            if (IT.isEmpty(loginPasswordText)) {
                MSDKLog.d("the input password is empty");
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }
            if (IT.isEmpty(loginPasswordAgainText)) {
                MSDKLog.d("the input password again is empty");
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password_again");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }
            // Both entries must have at least 8 characters, so "abc12345" passes and "abc1234"
            // fails.
            if (loginPasswordText.length() < 8 || loginPasswordAgainText.length() < 8) {
                MSDKLog.d("the input password is too short");
                int toastStringId = ResourceUtil.getStringId(mActivity, "please_enter_login_password");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }
            // The comparison is exact and case-sensitive.
            if (!loginPasswordText.equals(loginPasswordAgainText)) {
                int toastStringId = ResourceUtil.getStringId(mActivity, "two_password_are_different");
                String toastString = mActivity.getResources().getString(toastStringId);
                MSDKLoginUIToast.getInstance().showToast(mActivity, toastString);
                return;
            }

            // The payload carries the account, the password, the code as an int and the register
            // type for the login call.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "register");
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, mobileEmailText);
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_PASSWORD, loginPasswordText);
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_VERIFYCODE, verifyCode);
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ISNEEDVERIFY, 1);
                jsonObject.put(MSDKLoginUIConst.MSDK_LOGIN_UI_EXTRAJSON, "");
            } catch (JSONException exception) {
                // On failure the stack trace is printed, and login is still called with whatever
                // entries were added.
                exception.printStackTrace();
            }

            // The channel passed here is the same verifyType, "Email" or "SMS", found from the
            // account text.
            MSDKPlatform.Login.login(verifyType, "", "", jsonObject.toString());
            if (null == listener) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                return;
            } else {
                listener.onRegisterAccountButtonClick();
            }
        }
    }

    /**
     * set a listener to handle the click events in this layout.
     * @param listener send verification code and register account button listener.
     */
    public void setListener(OnClickListener listener) {
        // Replaces any earlier listener, and passing null turns the callbacks back off.
        this.listener = listener;
    }

    /**
     * The layout field is used without a null check, so this must be called before destoryView.
     */
    public void setVisibility(int visibility) {
        mRegisterAccountLayout.setVisibility(visibility);
    }
}
