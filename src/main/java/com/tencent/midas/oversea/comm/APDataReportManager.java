/*
 * Keeps a bounded in-memory list of report records behind one shared instance. insertData is
 * synchronized, so concurrent callers cannot interleave the eviction and the add.
 */
package com.tencent.midas.oversea.comm;

import com.tencent.midas.a.OpenLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the pay flow's report records ("name|params"), keeping the latest MAX_RECORDS.
 */
public class APDataReportManager {
    private static final String TAG = "APDataReportManager";
    private static final int MAX_RECORDS = 200;
    private static final APDataReportManager INSTANCE = new APDataReportManager();
    private final List<String> records = new ArrayList<>();

    public static APDataReportManager instance() {
        return INSTANCE;
    }

    public synchronized void insertData(String name, String params) {
        // The oldest record is evicted first: with 200 stored, the 201st insert drops index 0 and
        // the list stays at 200.
        if (records.size() >= MAX_RECORDS) {
            records.remove(0);
        }
        records.add(name + "|" + params);
        OpenLog.d(TAG, name + "|" + params);
    }
}
