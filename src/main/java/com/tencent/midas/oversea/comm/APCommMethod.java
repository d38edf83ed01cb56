package com.tencent.midas.oversea.comm;

import android.content.Context;

public class APCommMethod {
    /** The text of the app's string resource with this name, or "" when there is none. */
    public static String getStringId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
