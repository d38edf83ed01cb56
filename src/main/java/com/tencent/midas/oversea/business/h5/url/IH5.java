/*
 * Abstract base for an H5 page source: subclasses supply the URL, a return code and message, a JS
 * resource and a handler for JS alert events. The host defaults to empty and local cache IP use
 * defaults to off.
 */
package com.tencent.midas.oversea.business.h5.url;

public abstract class IH5 {
    public abstract void onJsAlert(String eventJson);

    public String getHost() {
        return "";
    }

    public boolean ifSetLocalCacheIP() {
        return false;
    }

    public abstract void setJsResource(String jsResource);

    public abstract int getRetCode();

    public abstract String getRetMsg();

    public abstract String getUrl();

    /**
     * Starts empty and holds whatever setLocalCacheIP last stored, whatever ifSetLocalCacheIP
     * returns.
     */
    private String localCacheIP = "";

    public String getLocalCacheIP() {
        return localCacheIP;
    }

    public void setLocalCacheIP(String localCacheIP) {
        this.localCacheIP = localCacheIP;
    }
}
