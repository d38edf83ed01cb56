/*
 * Wraps the switch-account layout inflated from a ViewStub. Both buttons share one onClick, which
 * tells the listener which one was pressed and then calls MSDKPlatform.Login.switchUser, with true
 * for the new-account button and false otherwise. isVisible and setVisibility act on the inflated
 * root, and destroyView unhooks the buttons and drops the references.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Account picker shown when a wake-up link names another account than the logged-in one: switch
 * to the new account (switchUser(true)) or keep the original one (switchUser(false)).
 */
public class MSDKLoginUISwitchAccountLayout implements View.OnClickListener {

    public interface OnClickListener {
        void onSwitchAccountButtonClicked();

        void onOriginalAccountButtonClicked();
    }

    private ViewGroup mSwitchAccountLayout;
    private View mSwitchAccountButton;
    private View mOriginalAccountButton;
    private OnClickListener listener;

    /**
     * Inflates the stub once, so each stub backs only one instance.
     */
    public MSDKLoginUISwitchAccountLayout(Activity activity, ViewStub stub) {
        // The resource is set right before inflating, so this layout replaces whatever the stub
        // declared; inflate puts the result in the stub's place in its parent.
        stub.setLayoutResource(R.layout.layout_msdk_switch_account);
        mSwitchAccountLayout = (ViewGroup) stub.inflate();
        mSwitchAccountButton = mSwitchAccountLayout.findViewById(R.id.msdk_switch_account_new_button);
        mSwitchAccountButton.setOnClickListener(this);
        mOriginalAccountButton = mSwitchAccountLayout.findViewById(R.id.msdk_switch_account_original_button);
        mOriginalAccountButton.setOnClickListener(this);
    }

    /**
     * After this, isVisible reports false because the root is null, while setVisibility needs the
     * root and must not be called.
     */
    public void destroyView() {
        MSDKLog.d("MSDKLoginUISwitchAccountLayout destroyed.");
        if (mSwitchAccountButton != null) {
            mSwitchAccountButton.setOnClickListener(null);
            mSwitchAccountButton = null;
        }
        if (mOriginalAccountButton != null) {
            mOriginalAccountButton.setOnClickListener(null);
            mOriginalAccountButton = null;
        }
        mSwitchAccountLayout = null;
    }

    public boolean isVisible() {
        return mSwitchAccountLayout != null && mSwitchAccountLayout.getVisibility() == View.VISIBLE;
    }

    public void setVisibility(int visibility) {
        mSwitchAccountLayout.setVisibility(visibility);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any id other than the new-account button counts as keeping the original account.
        boolean toNewAccount = v.getId() == R.id.msdk_switch_account_new_button;
        MSDKLog.d("MSDKLoginUI - switch account clicked, to the new account: " + toNewAccount);
        // The listener shows the progress first: the login result that switchUser brings hides it.
        if (listener == null) {
            MSDKLog.d("Please set MSDKLoginUISwitchAccountLayout.OnClickListener if you want to handle the click event");
        } else if (toNewAccount) {
            listener.onSwitchAccountButtonClicked();
        } else {
            listener.onOriginalAccountButtonClicked();
        }
        // switchUser runs whether or not a listener is set.
        MSDKPlatform.Login.switchUser(toNewAccount, "");
    }
}
