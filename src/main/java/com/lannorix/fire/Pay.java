/*
 * Starts an SDK payment and records its outcome in a volatile static code that the game polls
 * through getPayResult: 2 while pending, 1 on success, 0 on failure or cancel. A successful
 * payment is also reported to UMGameAgent. init must supply the activity before smsPay is called.
 */
package com.lannorix.fire;

import android.app.Activity;
import android.content.Context;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.snowfish.cn.ganga.offline.helper.SFIPayResultListener;
import com.umeng.analytics.game.UMGameAgent;

public class Pay {
	private static Context context;
	private static Activity appActivity;
	public static volatile int m_payResult = 2; // set on the SDK's callback thread, polled by the game's

	private static interface PayChannels {
		int APPSTORE = 1;
		int ZHI_FU_BAO = 2;
		int WANG_YIN = 3;
		int CAI_FU_TONG = 4;
		int YI_DONG = 5;
		int LIAN_TONG = 6;
		int DIAN_XIN = 7;
		int PAYPAL = 8;
	}
	/**
	 * Reads the device clock in whole seconds; 12345 ms gives 12.
	 */
	public static long getNtpVerifyTime() {
		return System.currentTimeMillis() / 1000;
	}

	public static int getPayResult() {
		return m_payResult;
	}

	static void setPayResult(int payResult) {
		m_payResult = payResult;
	}
	
	public static void smsPay(int payChannelID, int payPoint, String appHanlder,String payClass, int payAmout, String thirdPayExtra, int runMode) {
		// Reset to pending before the call, so a poller does not read the previous outcome until a
		// callback fires.
		setPayResult(2);
        SFCommonSDKInterface.pay(appActivity,appHanlder, new SFIPayResultListener() {
			
			@Override
			public void onSuccess(String arg0) {
				setPayResult(1);
    			// payAmout is in cents, so 199 reports as 1.99.
    			UMGameAgent.pay(payAmout/100.0, 0, 5);
			}
			
			@Override
			public void onFailed(String arg0) {
				// Failure and cancel both store 0, so the poller cannot tell them apart.
				setPayResult(0);
			}
			
			@Override
			public void onCanceled(String arg0) {
				setPayResult(0);
			}
		});
	}
	
	/**
	 * Assigns the static fields through this, so any instance's init sets them for all callers.
	 */
	public boolean init(Context context, Activity activity) {
		this.context = context;
		this.appActivity = activity;
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
