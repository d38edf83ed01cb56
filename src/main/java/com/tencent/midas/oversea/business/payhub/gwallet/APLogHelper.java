package com.tencent.midas.oversea.business.payhub.gwallet;

import com.tencent.midas.a.OpenLog;
import com.tencent.midas.oversea.comm.APDataReportManager;

public class APLogHelper {
    /** Logs the exception and reports it under the given name. */
    public static void logException(String name, Exception e) {
        OpenLog.w(APPay.TAG, name + ": " + e);
        APDataReportManager.instance().insertData(name, "msg=" + e.getMessage());
    }
}
