/*
 * Holds the shared Android context and activity that the game's static helpers use for the network
 * check, the exit dialog, the more-games view, analytics events and copying assets into local
 * storage. init must run first, because it stores the context and activity in static fields that
 * most other methods read. The level-report methods send progress to UMGameAgent, and report()
 * sends named events with attributes to MobclickAgent. Most other report methods, and smsPay here,
 * only write to the log when m_showLog is true. User ID, sound flag and the last gift event name
 * are kept as static state for callers to read back.
 */
package com.lannorix.fire;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.snowfish.cn.ganga.offline.helper.SFGameExitListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class Interfaces {
	/**
	 * Set only by init; checkNetworkAvailable, report, exitGame, moreGame and copyDatabaseFile all
	 * read these, so calling them before init leaves them null.
	 */
	private static Context context;
	private static Activity appActivity;
	static int m_payStatus = -1;
	private static String m_channel = "hq_lannorix_free";
	private static String m_versionName = "1.0";
	private static String m_packageName = "com.lannorix.fire";
	private static int m_PayChannelId = 1002;
	/**
	 * Built once when the class loads, from m_packageName, giving
	 * "/data/data/com.lannorix.fire/files/res".
	 */
	public static String DATABASES_DIR = "/data/data/" + m_packageName
			+ "/files/res";

	public static String userID;
	public static String giftEventString;

	/**
	 * Boxed Boolean; isSoundEnable unboxes it, so it has to hold true or false, not null.
	 */
	public static Boolean m_soundStatus = true;
	// 是否显示log输出
	public static Boolean m_showLog = true;

	// 通过这种方式来检测网络是否存在
	public static boolean checkNetworkAvailable() {
		// Returns true at the first network that is connected and is wifi or mobile. Any other
		// connected type is not counted, and a null manager or a null array gives false.
		boolean bret = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr == null) {
			Log.e("wifi", "no wifi");
		} else {
			NetworkInfo[] networkinfos = connectMgr.getAllNetworkInfo();
			if (networkinfos != null) {
				for (int i = 0; i < networkinfos.length; i++) {
					// 判断某个网络是否已经连接
					if (networkinfos[i].getState() == NetworkInfo.State.CONNECTED) {
						if (networkinfos[i].getType() == ConnectivityManager.TYPE_WIFI)
							return true;
						else if (networkinfos[i].getType() == ConnectivityManager.TYPE_MOBILE)
							return true;
					}
				}
			}
		}
		return bret;
	}
	
	// 退出游戏
	public static void exitGame() {
		// The SDK shows its own exit flow; the activity is finished only when the listener reports
		// isExit true, otherwise the game keeps running.
		SFCommonSDKInterface.onExit(appActivity, new SFGameExitListener() {
			
			@Override
			public void onGameExit(boolean isExit) {
				if (isExit) {
					appActivity.finish();
				}
			}
		});
	}

	public static String getChannelId() {
		return m_channel;
	}

	public static int getDefaultPayChannelId(){
		return m_PayChannelId;
	}

	public static String getResourcePath() {
		return DATABASES_DIR;
	}

	// 返回用户在此游戏中的唯一ID
	public static String getUserID() {
		return userID;
	}

	public static String getVersionName() {
		return m_versionName;
	}

	public static boolean isSoundEnable() {
		return m_soundStatus;
	}

	public static void moreGame() {
        SFCommonSDKInterface.viewMoreGames(appActivity);
	}

	public static void report(String eventFlag, String eventText, String label) {
		Log.e("report","eventFlag-------" + eventFlag+ "-------eventText-----" + eventText+ "-------label------"+label);
		// An empty flag sends a plain event named by eventText with no attributes; any other flag
		// sends one of the gift events.
		if (eventFlag.length() == 0) {
			MobclickAgent.onEvent(context, eventText);
		} else {
			// Example: report("open", "g7", "t2") sends event "gift_open" with gift_triggerID=t2
			// and gift_ID=g7, and leaves "gift_open" in giftEventString.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("gift_triggerID", label);
			hashMap.put("gift_ID", eventText);
			
			if (eventFlag.equals("open")) {
				giftEventString = "gift_open";
			} else if (eventFlag.equals("confim")) {
				giftEventString = "gift_confirm";
			} else if (eventFlag.equals("success")) {
				giftEventString = "gift_success";
			} else if (eventFlag.equals("one")) {
				giftEventString = "gift_success_one";
			}else{
				// An unmatched flag still sends an event, with an empty name.
				giftEventString = "";
				
			}
			Log.e("report",giftEventString);
			MobclickAgent.onEvent(context, giftEventString, hashMap);
		}

	}
	// reportBuyItem(道具bsn, 货币道具数量)
	public static void reportBuyItem(String itemBsn, String coinbsn,
			int coinCount, String buy, int itemCount, String orderId) {
		// Only logs; nothing reaches analytics from this method.
		if (m_showLog)
			Log.e("reportBuyItem", itemBsn + " , " + coinbsn + " , " + coinCount
					+ " , " + buy + " , " + itemCount + " , " + orderId);
	}
	// reportComsumeCoin(虚拟币bsn, 消费加成数量)
	public static void reportComsumeCoin(String coinbsn, String extra,
			int buyAdd, int coinCount) {
		if (m_showLog)
			Log.e("reportComsumeCoin", coinbsn + " , " + extra + " , " + buyAdd
					+ " , " + coinCount);
	}
	// reportComsumeItem(道具bsn, 货币道具数量)
	public static void reportComsumeItem(String itemBsn, String coinType,
			int addCount, String comsumeId) {
		if (m_showLog)
			Log.e("reportComsumeItem", itemBsn + " , " + coinType + " , "
					+ addCount + " , " + comsumeId);
	}
	// reportFailLevel(游戏中使用，关卡ID)
	public static void reportFailLevel(int level, String extra) {
		// Level events reach UMGameAgent only while m_showLog is true; level 3 is reported as
		// "level_3".
		if (m_showLog)
			UMGameAgent.failLevel("level_" + level);
	}
	// reportGetCoin(虚拟币bsn, 虚拟币加成数量)
	public static void reportGetCoin(String coinbsn, String extra, int buyAdd,
			int coinCount) {
		if (m_showLog)
			Log.e("reportGetCoin", coinbsn + " , " + extra + " , " + buyAdd
					+ " , " + coinCount);
	}
	// reportLevelBegin(游戏中使用，关卡ID)
	public static void reportLevelBegin(int level) {
		if (m_showLog)
			UMGameAgent.startLevel("level_" + level);
	}
	// reportPassLevel(游戏中使用，关卡ID)
	public static void reportPassLevel(int level) {
		if (m_showLog) {
			UMGameAgent.finishLevel("level_"+ level);
		}
	}

	public static void setSoundEnable(boolean flag) {
		m_soundStatus = flag;
	}

	public static void setUserID(String userId) {
		userID = userId;
	}

	public static void smsPay(int channelId, int itemId, String serviceCode,
			String extra, int needPay, String extend) {
		if (m_showLog)
			Log.e("getMircoPayStatus", channelId + " , " + itemId + " , "
					+ serviceCode + " , " + extra + " , " + needPay + " , "
					+ extend);
	}

	public void copyDatabaseFile(String databaseFileName,String outFileName) {
		File dir = new File(DATABASES_DIR);
		// mkdir creates only the last directory; if it fails, createNewFile below throws and is
		// caught there.
		if (!dir.exists()) {
			try {
				dir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File databaseFile = new File(dir, outFileName);
		try {
			if (databaseFile.exists())
				databaseFile.delete();
			databaseFile.createNewFile();
			InputStream inputstream = context.getAssets()
					.open(databaseFileName);
			// The buffer is sized from available() and filled by a single read call.
			byte[] data = new byte[inputstream.available()];
			inputstream.read(data);
			inputstream.close();
			FileOutputStream fileoutputstream = new FileOutputStream(
					databaseFile);
			fileoutputstream.write(data);
			fileoutputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (m_showLog)
			Log.e("copyDatabaseFile", " end");
	}

	/**
	 * An instance method that writes static fields, so one call configures every static helper; it
	 * also turns sound back on.
	 */
	public boolean init(Context content, Activity activity) {
		context = content;
		appActivity = activity;
		m_soundStatus = true;
		return true;
	}
}
