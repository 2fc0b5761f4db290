/*
 * Robolectric tests that start AppActivity, which initialises Interfaces and Pay with itself, and
 * then call the static bridge methods the way the game would. The tests observe effects through
 * Robolectric shadows: connectivity state, the latest dialog, the main looper, and above all
 * ShadowLog, because most bridges show what they did as log lines under fixed tags. Each test
 * builds a fresh activity with the log switch on. Afterwards the pay stub's paid flag is cleared
 * so that a purchase in one test cannot change another.
 */
package com.lannorix.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts AppActivity, then calls the bridges as the game does. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    /**
     * Gives copyDatabaseFileReplacesTheOldCopy a throwaway directory that is removed after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppActivity activity;

    @Before
    public void start() {
        // The switch is static and levelReportsFollowTheLogSwitch turns it off, so it is set again
        // before every test. Level reports are only logged while it is on.
        Interfaces.m_showLog = true;
        // setup() runs the lifecycle through onResume, so the bridges are bound to this activity
        // before any test calls them.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void unpaid() {
        // Pay results in these tests come from this static switch. Leaving it true would make
        // later smsPay calls report success.
        SFCommonSDKInterface.setPaidForTest(false);
    }

    /**
     * Returns just the message text of each log entry for one tag, in the order the entries were
     * logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Builds a NetworkInfo whose detailed state agrees with the coarse one: CONNECTED maps to
     * CONNECTED and anything else to DISCONNECTED. The subtype is 0 and the network is marked
     * available.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    public void checkNetworkAvailableSeesConnectedWifiOrMobileOnly() {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_ETHERNET,
                network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
        // A connected ethernet network alone is not enough. Only a connected wifi or mobile
        // network makes the check true.
        assertFalse(Interfaces.checkNetworkAvailable());

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertTrue(Interfaces.checkNetworkAvailable());

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(Interfaces.checkNetworkAvailable());

        // With the default network inactive, the answer is false even though wifi is still set as
        // connected.
        connectivity.setDefaultNetworkActive(false);
        assertFalse(Interfaces.checkNetworkAvailable());
    }

    @Test
    public void exitGameFinishesOnlyOnExit() {
        // exitGame shows a confirm dialog, and pressing its negative button must leave the
        // activity running.
        Interfaces.exitGame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the activity's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        Interfaces.exitGame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGameReachesTheSdk() {
        Interfaces.moreGame();
        // A single log line under the SDK stub's tag shows that the call reached it.
        assertEquals(1, logs(SFCommonSDKInterface.TAG).size());
    }

    @Test
    public void reportSendsPlainOrGiftEvents() {
        // An empty first argument sends the second argument as a plain event name. A non-empty
        // first argument sends a gift event carrying the gift id and the trigger id as parameters.
        Interfaces.report("", "shop_open", "x");
        Interfaces.report("open", "gift7", "t1");
        Interfaces.report("confim", "gift7", "t2");
        Interfaces.report("success", "gift7", "t3");
        Interfaces.report("one", "gift7", "t4");
        Interfaces.report("confirm", "gift7", "t5");
        List<String> events = logs("MobclickAgent");
        assertEquals("onEvent shop_open", events.get(0));
        // These are the expected event names for calls t1 to t5, in order. "open" gives gift_open,
        // "confim" gives gift_confirm, "success" gives gift_success, "one" gives gift_success_one,
        // and "confirm" gives an empty name.
        String[] names = {"gift_open", "gift_confirm", "gift_success", "gift_success_one", ""};
        // The index is offset by one because entry 0 is the plain shop_open event; trigger id
        // t(i+1) belongs to entry i+1.
        for (int i = 0; i < names.length; i++) {
            String event = events.get(i + 1);
            assertTrue(event, event.startsWith("onEvent " + names[i] + " {"));
            assertTrue(event, event.contains("gift_triggerID=t" + (i + 1)));
            assertTrue(event, event.contains("gift_ID=gift7"));
        }
    }

    @Test
    public void levelReportsFollowTheLogSwitch() {
        Interfaces.reportLevelBegin(3);
        Interfaces.reportPassLevel(3);
        Interfaces.reportFailLevel(4, "boss");
        // Once the switch is off, the three later calls must add nothing, which is why exactly
        // three entries are expected.
        Interfaces.m_showLog = false;
        Interfaces.reportLevelBegin(5);
        Interfaces.reportPassLevel(5);
        Interfaces.reportFailLevel(5, "");
        List<String> events = logs("UMGameAgent");
        assertEquals(3, events.size());
        // Each level is logged as level_ followed by its number. The fail reason "boss" does not
        // appear in the logged text.
        assertEquals("startLevel level_3", events.get(0));
        assertEquals("finishLevel level_3", events.get(1));
        assertEquals("failLevel level_4", events.get(2));
    }

    @Test
    public void itemAndCoinReportsLogTheirValues() {
        // Each bridge logs its arguments joined by " , " under a tag of its own. Interfaces.smsPay
        // logs under getMircoPayStatus.
        Interfaces.reportBuyItem("sword", "gold", 30, "buy", 2, "o1");
        Interfaces.reportComsumeCoin("gold", "ex", 5, 40);
        Interfaces.reportComsumeItem("potion", "gold", 1, "c9");
        Interfaces.reportGetCoin("gold", "ex", 10, 50);
        Interfaces.smsPay(1002, 7, "code", "ex", 600, "ext");
        assertEquals(List.of("sword , gold , 30 , buy , 2 , o1"), logs("reportBuyItem"));
        assertEquals(List.of("gold , ex , 5 , 40"), logs("reportComsumeCoin"));
        assertEquals(List.of("potion , gold , 1 , c9"), logs("reportComsumeItem"));
        assertEquals(List.of("gold , ex , 10 , 50"), logs("reportGetCoin"));
        assertEquals(List.of("1002 , 7 , code , ex , 600 , ext"), logs("getMircoPayStatus"));
    }

    @Test
    public void copyDatabaseFileReplacesTheOldCopy() throws Exception {
        // Redirects the database directory into the temporary folder. The output file is then
        // found through getResourcePath, which these assertions expect to resolve under that
        // directory.
        Interfaces.DATABASES_DIR = new File(tmp.getRoot(), "res").getPath();
        File out = new File(Interfaces.getResourcePath(), "levels.db");
        new Interfaces().copyDatabaseFile("levels.db", "levels.db");
        assertEquals("level table v1\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));

        // A longer stale copy checks that the second copy truncates the file. Leftover bytes
        // beyond the new content would break the comparison.
        Files.write(out.toPath(), "an older and longer copy of the table".getBytes("UTF-8"));
        new Interfaces().copyDatabaseFile("levels.db", "levels.db");
        assertEquals("level table v1\n", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }

    @Test
    public void smsPayIsPendingThenUnpaidOrPaid() {
        // The purchase answers later. Right after the call the result is 2 (pending), and only
        // idling the main looper delivers the SDK's answer.
        Pay.smsPay(1002, 3, "code3", "cls", 199, "", 0);
        assertEquals(2, Pay.getPayResult());
        shadowOf(Looper.getMainLooper()).idle();
        // An unpaid purchase gives result 0 and logs nothing under the analytics tag.
        assertEquals(0, Pay.getPayResult());
        assertTrue(logs("UMGameAgent").isEmpty());

        SFCommonSDKInterface.setPaidForTest(true);
        Pay.smsPay(1002, 3, "code3", "cls", 199, "", 0);
        assertEquals(2, Pay.getPayResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Pay.getPayResult());
        // A paid purchase of 199 logs 199 / 100 = 1.99 as its first value, followed by 0.0 and 5.
        assertEquals(List.of("pay 1.99 0.0 5"), logs("UMGameAgent"));
    }
}
