/*
 * Checks the @JsonProp binding through MSDKNoticeRet: fields declared on a superclass, a list of
 * nested objects, values of the wrong type, and the round trip back to JSON. Each test parses a
 * JSON string in the constructor, then compares fields and the output of toJSONString.
 */
package com.tencent.gcloud.msdk.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.msdk.api.notice.MSDKNoticeInfo;
import com.tencent.gcloud.msdk.api.notice.MSDKNoticeRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON binding of results and requests (@JsonProp fields of a class and its superclasses). */
@RunWith(RobolectricTestRunner.class)
public class JsonSerializableTest {

    @Test
    public void readsInheritedFieldsAndListsAndSkipsBadValues() throws Exception {
        // retCode x cannot become an int and stays 0, the number 5 for the string thirdMsg is kept
        // as 5, and two empty objects still yield two MSDKNoticeInfo items.
        MSDKNoticeRet ret = new MSDKNoticeRet("{\"methodNameID\":611,\"retCode\":\"x\",\"thirdMsg\":5,"
                + "\"noticeInfoList\":[{},{}]}");
        assertEquals(611, ret.methodNameID);
        assertEquals(0, ret.retCode);
        assertEquals("5", ret.thirdMsg);
        assertEquals(2, ret.noticeInfoList.size());
        assertTrue(ret.noticeInfoList.get(1) instanceof MSDKNoticeInfo);
        assertEquals(2, new JSONObject(ret.toJSONString()).getJSONArray("noticeInfoList").length());
    }

    @Test
    public void writesWhatItReadAndLeavesNullsOut() throws Exception {
        MSDKNoticeRet ret = new MSDKNoticeRet("{\"methodNameID\":119,\"retCode\":1013,\"retMsg\":\"u1\"}");
        JSONObject json = new JSONObject(ret.toJSONString());
        assertEquals(119, json.getInt("methodNameID"));
        assertEquals(1013, json.getInt("retCode"));
        assertEquals("u1", json.getString("retMsg"));
        // noticeInfoList was absent on input and stays null, so the written JSON leaves the key
        // out rather than writing null.
        assertFalse(json.has("noticeInfoList"));
    }
}
