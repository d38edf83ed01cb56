package android.support.v4.a;

import android.support.v4.content.FileProvider;

/**
 * Stands in for the obfuscated name (android.support.v4.a.c_2) under which the app's build carries
 * the support library's android.support.v4.content.FileProvider; the real class does the work.
 */
public class c_2 extends FileProvider {
}
