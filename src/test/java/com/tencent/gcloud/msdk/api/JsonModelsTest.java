/*
 * Round-trip tests of two JSON model classes. Each model is built from JSON and serialized back,
 * and the result is compared with the input by its entries. Malformed input must throw
 * JSONException from the constructor.
 */
package com.tencent.gcloud.msdk.api;

import static org.junit.Assert.*;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeInfo;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeRet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class JsonModelsTest {
    /**
     * Compares by content rather than by text: the TreeMap sorts the top-level keys, so the same
     * entries in any order give the same string. Nested values are compared through their own
     * toString.
     */
    private static String sorted(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.get(key));
        }
        return map.toString();
    }

    @Test
    public void modelsKeepEveryFieldAndRefuseBadJson() throws Exception {
        String req = "{\"type\":10002,\"user\":\"u\",\"title\":\"t\",\"desc\":\"d\",\"imagePath\":\"/i\","
                + "\"thumbPath\":\"/t\",\"mediaPath\":\"/m\",\"link\":\"l\",\"extraJson\":\"{}\"}";
        // All nine fields of the friend request survive the round trip, including the type number
        // and the string extraJson.
        assertEquals(sorted(req), sorted(new MSDKFriendReqInfo(req).toJSONString()));
        String notice = "{\"methodNameID\":601,\"retCode\":1,\"retMsg\":\"m\",\"thirdCode\":2,\"thirdMsg\":\"x\","
                + "\"extraJson\":\"{}\",\"noticeInfoList\":[{},{}]}";
        MSDKNoticeRet ret = new MSDKNoticeRet(notice);
        // Each of the two empty objects in noticeInfoList becomes its own MSDKNoticeInfo.
        assertTrue(ret.noticeInfoList.size() == 2 && ret.noticeInfoList.get(1) instanceof MSDKNoticeInfo);
        assertEquals(sorted(notice), sorted(ret.toJSONString()));
        assertEquals(9, new MSDKNoticeRet(9).retCode);
        try {
            // A JSON array where an object is expected must throw; reaching fail() means it was
            // accepted.
            new MSDKNoticeRet("[1]");
            fail();
        } catch (JSONException expected) {
        }
        try {
            // Truncated JSON must throw as well.
            new MSDKFriendReqInfo("{\"type\":");
            fail();
        } catch (JSONException expected) {
        }
    }
}
