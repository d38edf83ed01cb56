/*
 * Builds the row of login channel icons inside a ViewStub. The constructor splits a
 * comma-separated channel list, inflates the container and adds one ImageView per channel, capped
 * at four, with a more icon in the last slot when there are more. Clicking a channel icon notifies
 * the registered listener and then starts login for that channel through MSDKPlatform.Login, while
 * clicking more only notifies the listener. The listener is read at click time, so setListener may
 * be called after construction.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Arrays;
import java.util.List;

/**
 * 登录界面的渠道按钮布局
 */
public class MSDKLoginUIChannelsLayout implements View.OnClickListener {
    /**
     * Drawable names are this prefix plus the channel name in lower case, so WeChat resolves to
     * msdk_img_icon_wechat.
     */
    private final String MSDK_LOGIN_UI_ICON_PREFIX = "msdk_img_icon_";
    private final String MSDK_LOGIN_UI_MORE_ICON_NAME = MSDK_LOGIN_UI_ICON_PREFIX + "more";

    private ViewStub mLoginUIChannelsViewStub;
    private ViewGroup mChannelListLayout;
    private LinearLayout mChannelsHorizontalListLayout;
    private final Activity mActivity;
    /**
     * Full split list, kept even when only four entries are shown; its size decides whether the
     * more icon appears.
     */
    private List<String> mChannels;

    /**
     * 点击监听
     */
    public interface OnClickListener {

        /**
         * 点击回调
         * 
         * @param channel 点击的渠道
         */
        void onChannelButtonClicked(String channel);
    }

    public MSDKLoginUIChannelsLayout(Activity activity, ViewStub stub, String channels) {
        this.mActivity = activity;
        // A null string throws here. An empty string gives an empty list, not one empty entry.
        this.mChannels = Arrays.asList(channels.isEmpty() ? new String[0] : channels.split(","));
        this.mLoginUIChannelsViewStub = stub;

        mLoginUIChannelsViewStub.setLayoutResource(R.layout.layout_msdk_login_channels_container);
        // Inflating replaces the stub in its parent, so this constructor can run only once per
        // stub.
        mChannelListLayout = (ViewGroup) mLoginUIChannelsViewStub.inflate();

        mChannelsHorizontalListLayout = mChannelListLayout.findViewById(R.id.msdk_login_ui_channels_horizontal_list);

        if (mChannels.size() > 0) {
            List<String> needShowChannels;
            if (mChannels.size() > 4) {
                // subList is a view of the first four entries, so click handlers index the same
                // names as mChannels.
                needShowChannels = mChannels.subList(0, 4);
            } else {
                needShowChannels = mChannels;
            }

            for (int i = 0; i < needShowChannels.size(); i++) {
                // 渠道多于4个时，第4个位置显示"更多"按钮
                String iconName;
                // True only when there are more than four channels. With six, slots 0 to 2 show
                // the first three channels and slot 3 shows the more icon, so the fourth channel
                // gets no icon of its own. With exactly four, all four are shown.
                if (i == 3 && needShowChannels.size() == 4 && mChannels.size() != 4) {
                    iconName = MSDK_LOGIN_UI_MORE_ICON_NAME;
                } else {
                    iconName = MSDK_LOGIN_UI_ICON_PREFIX + needShowChannels.get(i).toLowerCase();
                }
                int drawableId = ResourceUtil.getDrawableId(mActivity, iconName);
                // Inflated with attachToRoot false so the row's layout params apply, then attached
                // by addView at the end of the loop.
                ImageView imageView = (ImageView) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.msdk_login_ui_channels_list_item, mChannelsHorizontalListLayout, false);
                imageView.setImageResource(drawableId);
                if (iconName.equals(MSDK_LOGIN_UI_MORE_ICON_NAME)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MSDKLog.d("more button clicked: " + iconName);
                            if (listener == null) {
                                MSDKLog.d("Please set MSDKLoginUIChannelsLayout.OnClickListener if you want to handle the more button click event");
                                return;
                            }
                            listener.onChannelButtonClicked("more");
                        }
                    });
                } else {
                    // Copied into a final local because the anonymous listener below reads the
                    // index later, at click time.
                    final int finalI = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MSDKLog.d("channel button clicked: " + iconName);
                            if (listener == null) {
                                MSDKLog.d("Please set MSDKLoginUIChannelsLayout.OnClickListener if you want to handle the click event");
                                return;
                            }
                            // Login starts only when a listener is set. The listener is notified
                            // with the channel before login begins.
                            String channelName = needShowChannels.get(finalI);
                            listener.onChannelButtonClicked(channelName);

                            String scope = "";
                            // Matching is exact and case-sensitive, so any other channel,
                            // including facebook in lower case, logs in with an empty scope
                            // string.
                            if (channelName != null && "Facebook".equals(channelName)) {
                                scope = "public_profile";
                            } else if (channelName != null && "WeChat".equals(channelName)) {
                                scope = "scope_what_you_want";
                            }
                            // Both the asset ID and the extra JSON are passed as empty strings.
                            MSDKPlatform.Login.login(channelName, scope, "", "");
                        }
                    });
                }

                mChannelsHorizontalListLayout.addView(imageView);
            }
        } else {
            MSDKLog.d("no channels to show, please config MSDK_LOGIN_UI_CHANNELS_LIST in MSDKConfig.ini file");
        }
    }

    /**
     * Null until setListener is called; while null, icon clicks log a hint and do nothing else.
     */
    private OnClickListener listener;

    /**
     * Only drops references; the inflated views stay in the hierarchy. setVisibility uses
     * mChannelListLayout, so it must not be called after this.
     */
    public void destroyView() {
        MSDKLog.d("MSDKLoginUIChannelsLayout destroyed.");
        mChannelListLayout = null;
        mLoginUIChannelsViewStub = null;
    }

    public void setVisibility(int visibility) {
        mChannelListLayout.setVisibility(visibility);
    }

    public void setListener(final OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

    }
}
