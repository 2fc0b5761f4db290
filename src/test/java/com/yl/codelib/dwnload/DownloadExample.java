package com.yl.codelib.dwnload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yl.codelib.comm.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * The download library's example: `mvn -q test -Dtest=DownloadExample` serves a file that it
 * makes on 127.0.0.1, downloads it as a caller would and prints what arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {
    @Test
    public void download() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File www = Files.createTempDirectory("www").toFile();
        byte[] game = new byte[2 * 1024 * 1024];
        new Random().nextBytes(game);
        Files.write(new File(www, "space-game.apk").toPath(), game);
        // The trailing '/' matters because the library appends the file name directly to this
        // path.
        String savePath = Files.createTempDirectory("save").toString() + "/";

        try (FileServer server = new FileServer(www)) {
            String url = server.url("/space-game.apk");
            System.out.println("serving " + game.length + " bytes at " + url);
            DwloadFileUtil.goToDwloabPka(app, "1001", "space-game", url, "1", savePath, false, "2", "",
                    0, "com.example.space", "1", "", "1");

            // Android's part: the started service gets its intent, the main looper runs.
            Intent started = shadowOf(app).getNextStartedService();
            // startCommand hands the intent to the service. The transfer itself runs on another
            // thread, which is why the loop below sleeps and polls.
            DwnLService service = Robolectric.buildService(DwnLService.class, started).create()
                    .startCommand(0, 1).get();
            // Each pass idles the main looper so that progress broadcasts sent from the download
            // thread are handled while waiting.
            while (!service.activeDownloadIds.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One more idle handles broadcasts sent just before the last id left the active set.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The saved file is the record's name plus the extension taken from the URL.
        File saved = new File(savePath, "space-game.apk");
        System.out.println("saved " + saved + ": " + saved.length() + " bytes");
        Cursor c = new DwloadDB(app).query("select state, jindu from download_info where gameid = ?",
                new String[]{"1001"});
        c.moveToNext();
        System.out.println("record state " + c.getString(0) + ", jindu " + c.getString(1));
        c.close();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by the game id's hashCode, just as the receiver posts them.
        Notification n = shadowOf(nm).getNotification("1001".hashCode());
        // Inflating the RemoteViews lets the example read the progress bar and the size text that
        // the notification shows.
        View view = n.contentView.apply(app, null);
        ProgressBar bar = view.findViewById(App.getIdByName(app, "id", "downloadntview_progressBar"));
        TextView size = view.findViewById(App.getIdByName(app, "id", "downloadntview_filesize"));
        System.out.println("notification progress " + bar.getProgress() + "%, " + size.getText());
    }
}
