/*
 * Posts status-bar notifications through NotificationManager. One kind is a single alert with
 * sound, vibration and lights that clears when tapped. The other is a download-progress
 * notification drawn from a custom layout. The progress notification object is created on the
 * first call and reused, so repeated calls with the same AppId update one entry in place.
 */
package com.yl.codelib.dwnload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.yl.codelib.comm.App;

/**
 * 本地提示信息
 */
public class NotifyView {
    private NotificationManager notificationManager;
    private Notification downloadNotification;
    private Context context;

    public NotifyView(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 显示 点击后可以 直接打开的 基本通知
     *
     * @param title        标题内容
     * @param largeIconBmp 图片图标 非必填
     * @param SmallIconRes 小图标 非必填
     * @param content      显示内容
     * @param AppId        设置唯一id
     * @param contentIntet 点击打开指定的 intent
     */
    @SuppressWarnings("deprecation")
    public void showBaseView(String title, Bitmap largeIconBmp, int SmallIconRes, String content, int AppId, PendingIntent contentIntet) {

        // Uses the legacy Notification fields and setLatestEventInfo, so the content is the
        // platform's standard title and text layout.
        Notification noti = new Notification();
        noti.defaults |= Notification.DEFAULT_SOUND;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        noti.defaults |= Notification.DEFAULT_LIGHTS;

        if (largeIconBmp != null) {
            noti.largeIcon = largeIconBmp;
        }

        noti.setLatestEventInfo(context, title, content, contentIntet);
        // A 0 resource id means no icon was given, so a built-in platform icon is used.
        if (SmallIconRes == 0) {
            noti.icon = android.R.drawable.sym_action_email;
        } else {
            noti.icon = SmallIconRes;
        }
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting with an AppId already shown replaces that notification.
        notificationManager.notify(AppId, noti);

    }

    /**
     * 下载view
     */
    public void showDownloadView(String title, int iconId, Bitmap bitmap,
                                 String downloadSize, int pregress, String downloadState, int AppId, PendingIntent contentIntet) {

        // Icon and ticker text are fixed on the first call; later calls keep the first icon
        // whatever iconId they pass.
        if (downloadNotification == null) {
            if (iconId == 0) {
                downloadNotification = new Notification(android.R.drawable.stat_sys_download, title + "任务开始..", System.currentTimeMillis());
            } else {
                downloadNotification = new Notification(iconId, title + "任务开始..", System.currentTimeMillis());
            }
        }

        // Layout and view ids are looked up by name through App.getIdByName, and a fresh
        // RemoteViews is built and attached on each call.
        int downNotifiLayout_id = App.getIdByName(context, "layout", "mili_smspay_download_notify");
        RemoteViews views = new RemoteViews(context.getPackageName(), downNotifiLayout_id);
        downloadNotification.contentView = views;

        downloadNotification.contentView.setTextViewText(App.getIdByName(context, "id", "downloadntview_filename"), title);
        downloadNotification.contentView.setTextViewText(App.getIdByName(context, "id", "downloadntview_filesize"), downloadSize);
        downloadNotification.contentView.setTextViewText(App.getIdByName(context, "id", "downloadntview_precent"), pregress + "%");

        // State "0" blanks the network text; any other string is shown as it is.
        if (downloadState.equals("0")) {
            downloadNotification.contentView.setTextViewText(App.getIdByName(context, "id", "downloadntview_networksd"), "");

        } else {
            downloadNotification.contentView.setTextViewText(App.getIdByName(context, "id", "downloadntview_networksd"), downloadState);
        }

        // Without a bitmap the application's own icon is shown.
        if (bitmap != null) {
            downloadNotification.contentView.setImageViewBitmap(App.getIdByName(context, "id", "downloadntview_icon"), bitmap);
        } else {
            int iconRes = context.getApplicationInfo().icon;
            downloadNotification.contentView.setImageViewResource(App.getIdByName(context, "id", "downloadntview_icon"), iconRes);
        }
        // The maximum is 100, so pregress is a percent, e.g. 45 fills the bar to 45 of 100 units.
        downloadNotification.contentView.setProgressBar(App.getIdByName(context, "id", "downloadntview_progressBar"), 100, pregress, false);
        downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;  //点击 自动取消
        // A null intent keeps whatever contentIntent an earlier call set on the reused
        // notification.
        if (contentIntet != null) {
            downloadNotification.contentIntent = contentIntet;
        }

        notificationManager.notify(AppId, downloadNotification);
    }

}
