/*
 * Stand-in for the payment and exit SDK's payment listener (the SDK is not served by any
 * registry here). Only the members that the game calls.
 */
package com.snowfish.cn.ganga.offline.helper;

public interface SFIPayResultListener {
    void onSuccess(String result);

    void onFailed(String result);

    void onCanceled(String result);
}
