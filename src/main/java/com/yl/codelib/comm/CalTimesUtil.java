/*
 * Counts how often each pair of strings is passed in and logs the running total under the tag
 * CalTimesUtil.
 */
package com.yl.codelib.comm;

import android.util.Log;

import java.util.HashMap;

public class CalTimesUtil {
    /**
     * All callers share this map, and the synchronized method guards it; nothing ever clears it.
     */
    private static final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    /**
     * 统计每组参数被调用的次数并输出
     */
    public static synchronized void showCal(String first, String second) {
        String key = first + "," + second;
        Integer count = counts.get(key);
        count = count == null ? 1 : count + 1;
        counts.put(key, count);
        Log.v("CalTimesUtil", key + " count=" + count);
    }
}
