/*
 * Applies a single timeout, in milliseconds, to both connecting and waiting for data on Apache
 * HTTP client parameters.
 */
package com.yl.codelib.utils;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnent {

    /**
     * 连接和读取超时, 单位毫秒
     */
    public static void setHttpParameters(HttpParams params, int timeout) {
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
    }
}
