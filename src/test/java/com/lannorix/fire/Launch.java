package com.lannorix.fire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=Launch` starts AppActivity under Robolectric and, in the game
 * engine's place, calls a few bridges and prints what they answer.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : " (running)"));
        System.out.println("network available: " + Interfaces.checkNetworkAvailable());
        Interfaces.reportLevelBegin(1);
        Interfaces.reportPassLevel(1);
        System.out.println("level 1 reported to " + Interfaces.getChannelId());
        // The result stays 2 until the main looper runs, which is why it is read both before and
        // after idle.
        Pay.smsPay(Interfaces.getDefaultPayChannelId(), 1, "item1", "", 600, "", 0);
        System.out.println("purchase result while pending: " + Pay.getPayResult());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("purchase result: " + Pay.getPayResult() + " (1 paid, 0 not paid)");
    }
}
