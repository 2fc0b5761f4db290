/*
 * Stand-in for the analytics SDK's game agent, which no registry here serves: each event it is
 * given is recorded, with its values, in the Android log under its own tag.
 */
package com.umeng.analytics.game;

import android.util.Log;

public class UMGameAgent {
    public static final String TAG = "UMGameAgent";

    public static void startLevel(String level) {
        Log.i(TAG, "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "finishLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i(TAG, "failLevel " + level);
    }

    public static void pay(double money, double coin, int source) {
        Log.i(TAG, "pay " + money + " " + coin + " " + source);
    }
}
