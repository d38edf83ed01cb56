/*
 * Static helpers: the environment check reads the shared GlobalData, kv2Map splits query-like
 * text, and urlEncode repeats UTF-8 encoding.
 */
package com.tencent.midas.oversea.comm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class APTools {
    public static boolean isTestEnv() {
        return GlobalData.ENV_TEST.equals(GlobalData.singleton().env);
    }

    /** Splits "k1=v1&k2=v2" into its pairs; a part without '=' maps to "". */
    public static HashMap<String, String> kv2Map(String kv) {
        HashMap<String, String> map = new HashMap<>();
        // A later duplicate key wins ("a=1&a=2" gives a=2), and only the first '=' splits ("x=a=b"
        // gives x to "a=b"). Empty input gives one entry, "" mapped to "".
        for (String part : kv.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                map.put(part, "");
            } else {
                map.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return map;
    }

    /** URL-encodes (UTF-8) the text the given number of times. */
    public static String urlEncode(String text, int times) {
        try {
            // Each pass encodes the previous output: "a b" becomes "a+b" after one pass and
            // "a%2Bb" after two. A times of 0 or less returns the text unchanged.
            for (int i = 0; i < times; i++) {
                text = URLEncoder.encode(text, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform requires UTF-8 support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return text;
    }
}
