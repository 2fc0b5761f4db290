/*
 * Robolectric tests of the download library, driven through its public calls. goToDwloabPka writes
 * a download_info record and starts DwnLService. runStartedService plays Android by giving each
 * started intent to one service instance, whose tasks fetch from a local FileServer or a bare
 * HttpServer. Tests wait until activeDownloadIds is empty, idling the main looper so progress
 * broadcasts reach DownloadReceiver. They then check the saved bytes, the state and jindu columns,
 * and the inflated notification. Other tests call baseDownload directly for its result codes, and
 * also cover opening finished files by popup type, the record table's helpers and the extension
 * parser.
 */
package com.yl.codelib.dwnload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yl.codelib.comm.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** The download library's jobs, through its own calls, with DwnLService run as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private FileServer server;
    private byte[] served;
    private String savePath;
    /**
     * Kept across calls so that later intents reach the same service instance, as they would with
     * a service that is already running.
     */
    private ServiceController<DwnLService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File www = tmp.newFolder("www");
        // 600 KiB of bytes from a fixed seed, so runs repeat exactly. Both served files hold these
        // same bytes.
        served = new byte[600 * 1024];
        new Random(7).nextBytes(served);
        Files.write(new File(www, "game.apk").toPath(), served);
        Files.write(new File(www, "other.zip").toPath(), served);
        server = new FileServer(www);
        // The path ends in '/' because the library joins the file name directly onto it.
        savePath = new File(tmp.getRoot(), "save").getPath() + "/";
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Queues one download with the options the tests vary: whether progress is on (which runs
     * every record at once), the popup type that decides how a finished file is opened, and the
     * open type. The popup text is "Install <name>?".
     */
    private void goTo(String gameId, String name, String url, boolean progress, String popuptype, int openType) {
        DwloadFileUtil.goToDwloabPka(app, gameId, name, url, "1", savePath, progress, "2", "",
                openType, "com.example." + name, popuptype, "Install " + name + "?", "1");
    }

    /** Does Android's part: hands each started service intent to the service. */
    private DwnLService runStartedService() {
        Intent intent;
        // Drains every queued start in order. The service is created only for the first intent,
        // and later intents go to that same instance.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (controller == null) {
                controller = Robolectric.buildService(DwnLService.class, intent).create();
            }
            // withIntent swaps in the new intent so that startCommand delivers it rather than the
            // first one.
            controller.withIntent(intent).startCommand(0, 1);
        }
        return controller.get();
    }

    /** Answers every request with status 200 and the whole file, ignoring Range; length 0 sends it chunked. */
    private HttpServer plainServer(long length) throws IOException {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One thread per request, so that a response still being written does not hold up the next
        // request.
        plain.setExecutor(r -> new Thread(r).start());
        plain.createContext("/", exchange -> {
            // Following the HttpServer contract, a length of 0 sends the body chunked with no
            // Content-Length, and a positive length sends that header.
            exchange.sendResponseHeaders(200, length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        plain.start();
        return plain;
    }

    /**
     * Runs baseDownload on the calling thread for record g1 with type 2 and returns its code. The
     * tests below expect 1 when the file is complete, 0 when stopped, and -1 when there was no
     * length or no answer.
     */
    private int download(String url) {
        return DwloadFileUtil.baseDownload(url, savePath + "game.", 2, app, "g1", new DwloadDB(app), "1", savePath,
                0, "2", "", "com.example.game", "1", "");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 20-second deadline. Each pass idles the main looper so that broadcasts and work posted
        // from download threads are handled while waiting.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle handles work queued just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no record has the id, which tests use to check that a row was never
     * written or has been deleted.
     */
    private String column(String gameId, String column) {
        DwloadDB db = new DwloadDB(app);
        Cursor c = db.query("select " + column + " from download_info where gameid = ?", new String[]{gameId});
        String value = c.moveToNext() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }

    private View notificationView(String gameId) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification by the id's hashCode, the key that DownloadReceiver posts
        // under.
        Notification n = shadowOf(nm).getNotification(gameId.hashCode());
        return n.contentView.apply(app, null);
    }

    private String text(View view, String id) {
        return ((TextView) view.findViewById(App.getIdByName(app, "id", id))).getText().toString();
    }

    private int progress(View view) {
        return ((ProgressBar) view.findViewById(App.getIdByName(app, "id", "downloadntview_progressBar"))).getProgress();
    }

    @Test
    public void startDownloadSavesTheWholeFileAndShowsProgress() throws Exception {
        // Progress is off with a single record, so one download runs through the service.
        goTo("g1", "game", server.url("/game.apk"), false, "1", 0);
        // The record exists with state 0 before the service has run.
        assertEquals("0", column("g1", "state"));
        DwnLService service = runStartedService();
        // The download runs on another thread, so the test waits for the active set to empty.
        waitFor(() -> service.activeDownloadIds.isEmpty());

        assertArrayEquals(served, Files.readAllBytes(new File(savePath, "game.apk").toPath()));
        assertEquals("1", column("g1", "state"));
        assertEquals("100", column("g1", "jindu"));
        View view = notificationView("g1");
        assertEquals("game", text(view, "downloadntview_filename"));
        assertEquals("100%", text(view, "downloadntview_precent"));
        // The status field is expected to be empty once the download has finished.
        assertEquals("", text(view, "downloadntview_networksd"));
        assertEquals(100, progress(view));
    }

    @Test
    public void sequentialDownloadGoesOnToTheNextRecord() throws Exception {
        // Two records with progress off. The first task starts the second only after it ends.
        goTo("g1", "game", server.url("/game.apk"), false, "1", 0);
        goTo("g2", "other", server.url("/other.zip"), false, "1", 0);
        DwnLService service = runStartedService();
        // g2's state is checked as well, because the active set is briefly empty between the first
        // task removing its id and the second download starting.
        waitFor(() -> "1".equals(column("g2", "state")) && service.activeDownloadIds.isEmpty());

        assertEquals("1", column("g1", "state"));
        assertArrayEquals(served, Files.readAllBytes(new File(savePath, "other.zip").toPath()));
    }

    @Test
    public void multiThreadingDownloadsEveryRecordAtOnce() throws Exception {
        // Holding makes the server send only the first part of each file and then wait until
        // release.
        server.hold();
        goTo("g1", "game", server.url("/game.apk"), true, "1", 0);
        goTo("g2", "other", server.url("/other.zip"), true, "1", 0);
        DwnLService service = runStartedService();
        File first = new File(savePath, "game.apk");
        File second = new File(savePath, "other.zip");
        // both have their first bytes while the server holds the rest
        waitFor(() -> first.length() > 0 && second.length() > 0);
        // Both files gaining bytes while the server was held shows the two downloads ran at the
        // same time rather than one after the other.
        server.release();
        waitFor(() -> service.activeDownloadIds.isEmpty());

        assertArrayEquals(served, Files.readAllBytes(first.toPath()));
        assertArrayEquals(served, Files.readAllBytes(second.toPath()));
        assertEquals("1", column("g1", "state"));
        assertEquals("1", column("g2", "state"));
    }

    @Test
    public void pauseStopsTheDownloadAndGoToResumesIt() throws Exception {
        server.hold();
        goTo("g1", "game", server.url("/game.apk"), false, "1", 0);
        DwnLService service = runStartedService();
        File saved = new File(savePath, "game.apk");
        // Waiting for some bytes to arrive makes the pause land in the middle of the file.
        waitFor(() -> saved.length() > 0);
        // The pause is applied while the server still holds the rest. After release, the task is
        // expected to end with only part of the file and the record in state -1.
        DwloadFileUtil.pauseDownload(app, new DwloadDB(app), "g1");
        server.release();
        waitFor(() -> service.activeDownloadIds.isEmpty());

        long part = saved.length();
        assertTrue(part + " bytes", part > 0 && part < served.length);
        assertEquals("-1", column("g1", "state"));
        View view = notificationView("g1");
        assertEquals("已停止", text(view, "downloadntview_networksd"));
        // This repeats the receiver's rounding down. For example, 8192 of 614400 bytes is 1.33
        // percent, which becomes 1.
        int percent = (int) ((double) part / served.length * 100);
        assertEquals(percent, progress(view));
        assertEquals(String.valueOf(percent), column("g1", "jindu"));

        // Queuing the same id again sets its state back to 0 and restarts it through the existing
        // service.
        goTo("g1", "game", server.url("/game.apk"), false, "1", 0);
        assertEquals("0", column("g1", "state"));
        runStartedService();
        waitFor(() -> service.activeDownloadIds.isEmpty());

        List<String> ranges = server.ranges;
        // The last request must ask for bytes from the saved length onward, which shows the
        // download resumed instead of starting over.
        assertTrue(ranges.toString(), ranges.get(ranges.size() - 1).startsWith("bytes=" + part + "-"));
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        assertEquals("1", column("g1", "state"));
        assertEquals("100", column("g1", "jindu"));
    }

    @Test
    public void downloadStoppedAtOnePercentIsNotDone() throws Exception {
        server.hold(); // 8 KiB, 1% of the file, then waits
        goTo("g1", "game", server.url("/game.apk"), false, "1", 0);
        // The record is paused before the direct call, and the service is never run, so this is
        // baseDownload's result for a stopped download.
        DwloadFileUtil.pauseDownload(app, new DwloadDB(app), "g1");
        FutureTask<Integer> download = new FutureTask<>(() -> download(server.url("/game.apk")));
        new Thread(download).start();
        File saved = new File(savePath, "game.apk");
        waitFor(() -> saved.length() > 0);
        server.release();

        int result = download.get();
        // 8 KiB of 614400 bytes is 1 percent. A partial file above zero percent must still not
        // count as done.
        assertEquals(1, saved.length() * 100 / served.length);
        assertEquals(0, result);
    }

    @Test
    public void downloadWithoutALengthOrAnAnswerIsNotDone() throws Exception {
        // A chunked reply carries no length, and baseDownload returns -1 for it.
        HttpServer chunked = plainServer(0);
        String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/game.apk";
        assertEquals(-1, download(url));
        chunked.stop(0);
        // nothing listens there now, so the first request fails before any answer
        assertEquals(-1, download(url));
        // Neither failure leaves a file behind.
        assertTrue(!new File(savePath, "game.apk").exists());
    }

    @Test
    public void resumeFromAServerThatIgnoresRangeStartsOver() throws Exception {
        HttpServer whole = plainServer(served.length);
        File saved = new File(savePath, "game.apk");
        new File(savePath).mkdirs();
        // A 100 KiB partial file already sits where the download will write. The server replies
        // 200 with the whole file, and the result must be exactly the whole file, not the partial
        // bytes followed by a full copy.
        Files.write(saved.toPath(), Arrays.copyOf(served, 100 * 1024));
        assertEquals(1, download("http://127.0.0.1:" + whole.getAddress().getPort() + "/game.apk"));
        whole.stop(0);
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    private static int countOf99() {
        // Counts CalTimesUtil log lines. The tests expect one more line each time a record whose
        // open type is 99 is opened.
        return ShadowLog.getLogsForTag("CalTimesUtil").size();
    }

    private void finishedRecord(String gameId, String name, String popuptype, int openType) throws Exception {
        // Inserts a record that is already finished (state 1, jindu 100) and writes its file to
        // disk, so goToDwloabPka takes the opening path instead of downloading.
        new DwloadDB(app).execSQL("insert into download_info(name,gameid,type,url,state,jindu,filepath,filetype,downloadtype,popuptype,popupText) values(?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{name, gameId, "1", server.url("/game.apk"), "1", "100", savePath, "apk", openType, popuptype, "Install?"});
        new File(savePath).mkdirs();
        Files.write(new File(savePath, name + ".apk").toPath(), served);
    }

    private void assertInstallerStarted(String name) {
        // Checks that the next started activity is a view intent for the saved apk with the
        // package-archive type.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(new File(savePath, name + ".apk")), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void finishedDownloadOpensByPopupType() throws Exception {
        finishedRecord("g2", "two", "2", 0);
        finishedRecord("g3", "three", "3", 99);
        finishedRecord("g1", "one", "1", 0);

        // Popup type 2 starts the installer immediately.
        goTo("g2", "two", server.url("/game.apk"), false, "2", 0);
        assertInstallerStarted("two");

        // Popup type 3 first shows a dialog with the text passed in this call, not the record's
        // "Install?". Only the positive button starts the installer.
        goTo("g3", "three", server.url("/game.apk"), false, "3", 99);
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install three?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallerStarted("three");
        assertEquals(1, countOf99());

        // Popup type 1 on a finished record starts no activity, shows no new dialog, starts no
        // service and adds no count.
        goTo("g1", "one", server.url("/game.apk"), false, "1", 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, countOf99());
    }

    @Test
    public void receiverOpensTheFileAtTheEndOfADownload() throws Exception {
        finishedRecord("g2", "two", "2", 99);
        // Only creating the service is needed here, because the broadcast below must reach the
        // receiver that the service registers.
        controller = Robolectric.buildService(DwnLService.class).create();
        Intent end = new Intent(DwloadFileUtil.ACTION_DOWNLOAD);
        // A finished progress message: 500 of 500 bytes, downloadMask 99 and popuptype 2. The
        // empty field is iconUrl, which the receiver's split keeps in place.
        end.putExtra("info", "g2#_#500#_#500#_#1#_#" + savePath + "#_#99#_#2#_##_#com.example.two#_#2#_#Install?");
        app.sendBroadcast(end);
        shadowOf(Looper.getMainLooper()).idle();

        assertInstallerStarted("two");
        assertEquals(1, countOf99());
        assertEquals("100", column("g2", "jindu"));
        assertEquals("two", text(notificationView("g2"), "downloadntview_filename"));

        new DwloadDB(app).delete(DwloadDB.TABLE_NAME, "g2"); // the record is gone when its download ends
        app.sendBroadcast(end);
        shadowOf(Looper.getMainLooper()).idle();
        // With the record gone, the receiver gets no file path and opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badAddressOnlyShowsTheToast() {
        // An ftp address is refused before anything is stored or started; only a toast appears.
        goTo("g1", "game", "ftp://127.0.0.1/game.apk", false, "1", 0);
        assertEquals("dwloab addr 异常!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(column("g1", "state"));
    }

    @Test
    public void silentDownloadSendsNoBroadcast() throws Exception {
        goTo("g1", "game", server.url("/game.apk"), false, "1", 0);
        Intent intent = shadowOf(app).peekNextStartedService();
        // Changing the action on the queued intent before the service receives it selects the
        // service's silent download, which sends no broadcasts.
        intent.setAction(DwnLService.BASE_DWLOAD_ACTION);
        DwnLService service = runStartedService();
        waitFor(() -> service.activeDownloadIds.isEmpty());

        assertArrayEquals(served, Files.readAllBytes(new File(savePath, "game.apk").toPath()));
        assertEquals("1", column("g1", "state"));
        // jindu stays 0 because only the receiver writes progress, and no broadcast was sent.
        assertEquals("0", column("g1", "jindu"));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!DwloadFileUtil.ACTION_DOWNLOAD.equals(sent.getAction()));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no broadcasts, no notification is posted either.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void showBaseViewPostsTheNotification() {
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        // The notification is posted under id 7 with the given title, text and tap intent.
        new NotifyView(app).showBaseView("New level", null, 0, "Level 9 is open", 7, open);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("New level", shadowOf(n).getContentTitle());
        assertEquals("Level 9 is open", shadowOf(n).getContentText());
        assertEquals(open, n.contentIntent);
    }

    @Test
    public void recordTable() {
        DwloadDB db = new DwloadDB(app);
        String insert = "insert into download_info(name,gameid,type,filepath,filetype) values(?,?,?,?,?)";
        db.execSQL(insert, new Object[]{"game", "g1", "1", "/sd/", "apk"});
        db.execSQL(insert, new Object[]{"other", "g2", "1", "/sd/", "zip"});
        // The path is filepath, then name, then '.', then filetype, for example "/sd/" + "other" +
        // ".zip".
        assertEquals("/sd/other.zip", db.getFilePath("g2"));

        // The newest record comes first, and column 2 holds the gameid.
        Cursor newest = db.query_desc();
        newest.moveToNext();
        assertEquals("g2", newest.getString(2));
        newest.close();

        try {
            // The statements run as one transaction, so the second statement's failure undoes the
            // first and g1's state is still null afterwards.
            db.shiwuSQL(new String[]{"update download_info set state = '1'", "update no_such_table set x = 1"});
            fail("bad statement passed");
        } catch (RuntimeException expected) {
        }
        assertNull(column("g1", "state"));
        db.shiwuSQL(new String[]{"update download_info set state = '1' where gameid = 'g1'",
                "update download_info set state = '-1' where gameid = 'g2'"});
        assertEquals("1", column("g1", "state"));
        assertEquals("-1", column("g2", "state"));

        // delete removes rows by gameid and leaves the other records in place.
        db.delete(DwloadDB.TABLE_NAME, "g1");
        assertNull(column("g1", "state"));
        assertEquals("-1", column("g2", "state"));

        // After deleteAll, the next insert gets _id 1, so the id sequence starts again.
        db.deleteAll(DwloadDB.TABLE_NAME);
        assertNull(column("g2", "state"));
        db.execSQL(insert, new Object[]{"game", "g1", "1", "/sd/", "apk"});
        assertEquals("1", column("g1", "_id"));
    }

    @Test
    public void reallyFileFormatIsTheExtensionWithoutTheQuery() {
        // The query string is ignored when taking the extension. A path without an extension, or
        // an empty string, gives null.
        assertEquals("zip", DwloadFileUtil.getReallyFileFormat(server.url("/other.zip?v=2.1")));
        assertNull(DwloadFileUtil.getReallyFileFormat(server.url("/folder/readme")));
        assertNull(DwloadFileUtil.getReallyFileFormat(""));
    }
}
