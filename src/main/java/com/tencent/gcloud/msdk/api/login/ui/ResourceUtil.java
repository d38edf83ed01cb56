package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;

import com.tencent.gcloud.msdk.tools.IT;

/**
 * Looks up the login UI's resources by name in the app's package, where the game's build merges
 * them. Returns 0 when the resource is missing.
 */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return IT.loadIdByResource(context.getResources(), name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return IT.loadIdByResource(context.getResources(), name, "drawable", context.getPackageName());
    }
}
