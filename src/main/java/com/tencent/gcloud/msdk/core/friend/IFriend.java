/*
 * Declares what a friend/share channel plug-in must answer: two yes/no checks keyed by a method
 * id, a paged friend query, and four requests that each take a sequence id and an observer id.
 */
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

/**
 * A friend/share channel plug-in (com.tencent.gcloud.msdk.friend.&lt;Channel&gt;Friend).
 */
public interface IFriend {
    boolean isBackendSupported(int methodID, int platform, String seqID);

    boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID);

    void queryFriends(String openId, int pageNum, int pageSize, boolean useCache, String seqID, String extraJson);

    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerId);
}
