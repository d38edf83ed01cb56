/*
 * Maps the active connection to one of the constants below, checking in this order: disconnected
 * or missing service, then Wi-Fi, then any non-mobile type, and last the mobile subtypes grouped
 * by generation.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network type that the embedded web view answers to a page: NONE (also with no activity),
 * WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, or OTHER (any other connection, or a mobile one
 * of unknown generation).
 */
public class EmbedWebViewNetwork {

    /**
     * The values are returned as they are, so renumbering them changes every caller's result.
     */
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE_2G = 2;
    public static final int MOBILE_3G = 3;
    public static final int MOBILE_4G = 4;
    public static final int MOBILE_5G = 5;
    public static final int OTHER = 6;

    public static int getNetworkType(Activity activity) {
        if (activity == null) {
            return NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        // Ethernet, Bluetooth and other non-mobile types end here as OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return OTHER;
        }
        // Example: an LTE link has subtype NETWORK_TYPE_LTE and yields MOBILE_4G, while a subtype
        // in none of the lists, such as NETWORK_TYPE_UNKNOWN, falls to default and yields OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return MOBILE_4G;
            // NETWORK_TYPE_NR is a compile-time int constant and is inlined, so on older devices
            // this case simply never matches.
            case TelephonyManager.NETWORK_TYPE_NR:
                return MOBILE_5G;
            default:
                return OTHER;
        }
    }
}
