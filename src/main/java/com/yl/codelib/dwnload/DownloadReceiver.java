/*
 * A broadcast receiver that handles each progress or stop message from a download. It stores the
 * percentage in the jindu column of download_info and posts a notification keyed by the game id's
 * hashCode. When a running download reports that done equals total, it opens the saved file
 * through DwloadFileUtil, but only if the record still yields a file path.
 */
package com.yl.codelib.dwnload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Formatter;

/**
 * 接收 baseDownload 的下载广播: 记录进度, 显示下载通知, 下载完成时打开文件
 */
public class DownloadReceiver extends BroadcastReceiver {
    private final DwnLService service;

    public DownloadReceiver(DwnLService service) {
        this.service = service;
    }

    /**
     * 进度: gameId#_#已下载#_#总大小#_#t#_#savePath#_#downloadMask#_#appsize#_#iconUrl#_#packageName#_#popuptype#_#popuptext
     * 中断: gameId/NO/已下载/总大小/downloadMask/appsize
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String info = intent.getStringExtra("info");
        boolean running = info.contains("#_#"); // savePath 里可能有 '/'
        // The -1 limit keeps empty fields such as a blank iconUrl, so indexes 5, 9 and 10 still
        // point at downloadMask, popuptype and popuptext.
        String[] parts = running ? info.split("#_#", -1) : info.split("/");
        String gameId = parts[0];
        long done = Long.parseLong(parts[running ? 1 : 2]);
        long total = Long.parseLong(parts[running ? 2 : 3]);
        // The value is rounded down. For example, 300 of 600 bytes gives 50, and 8192 of 614400
        // bytes gives 1.
        int percent = (int) (((double) done) / total * 100);

        service.dbHelper.execSQL("update download_info set jindu = ? where gameid = ?",
                new Object[]{String.valueOf(percent), gameId});
        // If no record matches the id, the notification title falls back to the id itself.
        String name = gameId;
        Cursor c = service.dbHelper.query("select name from download_info where gameid = ?", new String[]{gameId});
        if (c.moveToNext()) {
            name = c.getString(0);
        }
        c.close();

        String size = Formatter.formatFileSize(context, done) + "/" + Formatter.formatFileSize(context, total);
        // The status text is "0" while running and "已停止" for a stop message. Because the id's
        // hashCode is the notification id, each game's updates replace its own notification.
        service.nv.showDownloadView(name, 0, null, size, percent, running ? "0" : "已停止",
                gameId.hashCode(), null);

        // The file path is only looked up for a finished running download. A deleted record gives
        // null here and skips the opening step.
        String filePath = running && done == total ? service.dbHelper.getFilePath(gameId) : null;
        if (filePath != null) { // 下载完成, 且记录还在
            // The arguments are popuptype (field 9), popuptext (field 10) and downloadMask (field
            // 5), taken from the progress format above.
            DwloadFileUtil.openDownloadedFile(context, filePath, parts[9], parts[10], Integer.parseInt(parts[5]));
        }
    }
}
