/*
 * Stand-in for the payment and exit SDK, a billing service that is not rebuilt here. It takes no
 * payment: pay answers unpaid (onFailed) unless a test's own call to setPaidForTest says
 * otherwise. onExit asks with a plain dialog; viewMoreGames only logs that it was asked.
 */
package com.snowfish.cn.ganga.offline.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SFCommonSDKInterface {
    public static final String TAG = "SFCommonSDKInterface";
    private static boolean paid = false;

    /** For tests only: makes the following payments answer success. */
    public static void setPaidForTest(boolean succeed) {
        paid = succeed;
    }

    public static void pay(Activity activity, final String payCode, final SFIPayResultListener listener) {
        Log.i(TAG, "pay " + payCode);
        final boolean succeed = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    listener.onSuccess(payCode);
                } else {
                    listener.onFailed(payCode);
                }
            }
        });
    }

    public static void onExit(Activity activity, final SFGameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onGameExit(true);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onGameExit(false);
                    }
                })
                .show();
    }

    public static void viewMoreGames(Activity activity) {
        Log.i(TAG, "viewMoreGames asked");
    }
}
