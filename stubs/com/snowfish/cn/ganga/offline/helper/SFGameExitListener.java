/*
 * Stand-in for the payment and exit SDK's exit listener (the SDK is not served by any
 * registry here). Only the member that the game calls.
 */
package com.snowfish.cn.ganga.offline.helper;

public interface SFGameExitListener {
    void onGameExit(boolean isExit);
}
