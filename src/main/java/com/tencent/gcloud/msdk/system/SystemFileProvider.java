/*
 * Declares an empty subclass of c_2 that adds no members of its own.
 */
package com.tencent.gcloud.msdk.system;

import android.support.v4.a.c_2;

public class SystemFileProvider extends c_2 {

}
