/*
 * Inflates its layout into itself, then adds one row per comma-separated channel name. Each row
 * gets an icon found by the lowercased name and a click handler that calls
 * MSDKPlatform.Login.login for that channel. The frame and the cancel button share onClick, which
 * acts only for cancel and passes it to the listener set by setListener. destroyView empties the
 * list.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * The full list of configured channels, shown in place of the login UI when "more" is clicked in
 * the channel row. A channel logs in as in the row; cancel hands back to the listener.
 */
public class MSDKLoginUIMoreChannelsListLayout extends FrameLayout implements View.OnClickListener {

    public interface OnClickListener {
        void onCancelButtonClicked();
    }

    private OnClickListener listener;
    private ViewGroup mChannelsList;

    /**
     * channels must not be null, since split would throw; "Facebook,Google" gives two rows, and a
     * repeated name gives a repeated row.
     */
    public MSDKLoginUIMoreChannelsListLayout(Activity activity, String channels) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.layout_msdk_more_channels_list, this, true);
        // An empty listener keeps taps from reaching the game below.
        setOnClickListener(this);
        findViewById(R.id.msdk_more_channels_cancel).setOnClickListener(this);
        mChannelsList = findViewById(R.id.msdk_more_channels_list);
        for (final String channel : channels.split(",")) {
            // Inflated without attaching so it takes its layout params from mChannelsList; addView
            // below puts it in.
            View item = inflater.inflate(R.layout.msdk_login_ui_more_channels_list_item, mChannelsList, false);
            ((ImageView) item.findViewById(R.id.msdk_more_channels_item_icon)).setImageResource(
                    ResourceUtil.getDrawableId(activity, "msdk_img_icon_" + channel.toLowerCase()));
            ((TextView) item.findViewById(R.id.msdk_more_channels_item_name)).setText(channel);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MSDKLog.d("more channels list clicked: " + channel);
                    // The same scopes as the channel row asks for.
                    String scope = "";
                    // Any other channel logs in with an empty scope.
                    if ("Facebook".equals(channel)) {
                        scope = "public_profile";
                    } else if ("WeChat".equals(channel)) {
                        scope = "scope_what_you_want";
                    }
                    // The last two arguments are passed as empty strings.
                    MSDKPlatform.Login.login(channel, scope, "", "");
                }
            });
            mChannelsList.addView(item);
        }
    }

    /**
     * Only the constructor fills the list, so a destroyed instance stays empty; a second call does
     * nothing because of the null check.
     */
    public void destroyView() {
        MSDKLog.d("MSDKLoginUIMoreChannelsListLayout destroyed.");
        if (mChannelsList != null) {
            mChannelsList.removeAllViews();
            mChannelsList = null;
        }
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The frame itself is registered as well, so its taps end here and are dropped.
        if (v.getId() != R.id.msdk_more_channels_cancel) {
            return;
        }
        MSDKLog.d("MSDKLoginUI - more channels cancel clicked");
        // Without a listener, cancel only logs.
        if (listener == null) {
            MSDKLog.d("Please set MSDKLoginUIMoreChannelsListLayout.OnClickListener if you want to handle the click event");
            return;
        }
        listener.onCancelButtonClicked();
    }
}
