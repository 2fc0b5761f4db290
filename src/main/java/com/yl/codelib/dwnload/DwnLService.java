/*
 * Background service that, on each start command, loads every pending or paused row from
 * download_info and launches worker threads for them. It starts either one thread per row or a
 * sequential task beginning at the first runnable row. activeDownloadIds keeps a second thread
 * from starting for a gameid already begun. A DownloadReceiver registered for ACTION_DOWNLOAD
 * receives the progress broadcasts that DwloadFileUtil.baseDownload sends.
 */
package com.yl.codelib.dwnload;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;

import com.yl.codelib.utils.ImageDwloader;

import java.util.ArrayList;

public class DwnLService extends Service {
    public static final String BROADCAST_ACTION = "broadcast_action"; // 下载
    public static final String BASE_DWLOAD_ACTION = "base_dwload_action";
    public static final String BROADCAST_DWLOAD_LISTVIEW_UPDATE
            = "broadcast_dwload_litstview_update";

    DwloadDB dbHelper;
    ArrayList<DwloadInfo> downloadInfos; //下载信息
    ArrayList<String> activeDownloadIds;
    NotifyView nv;

    private Cursor infoCursor;

    private DownloadReceiver downloadReceiver = null;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers start the service with startService, as DwloadFileUtil
        // does.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DwloadDB(DwnLService.this);
        nv = new NotifyView(DwnLService.this);

        ImageDwloader imageDwloader = new ImageDwloader();
        activeDownloadIds = new ArrayList<String>();

        downloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter(DwloadFileUtil.ACTION_DOWNLOAD);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onDestroy() {

        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed can deliver a null intent, which does
        // nothing here.
        if (intent != null) {
            // The list is replaced on every start command, and startDownload indexes into
            // whichever list is current.
            downloadInfos = new ArrayList<DwloadInfo>();
            if (dbHelper == null) {
                dbHelper = new DwloadDB(DwnLService.this);
            }
            infoCursor = dbHelper.query("select * from download_info ", null);
            while (infoCursor.moveToNext()) {
                DwloadInfo info = new DwloadInfo();
                int state = Integer.valueOf(infoCursor.getString(5));
                // Only state 0 and -1 rows are kept, so rows with state "1" are not restarted.
                if (state == 0 || state == -1) {
                    info.setState(state);
                    info.setUrl(infoCursor.getString(4));
                    info.setId(infoCursor.getString(2));
                    info.setName(infoCursor.getString(1));
                    info.setType(Integer.parseInt(infoCursor.getString(3)));
                    info.setFilePath(infoCursor.getString(7));
                    info.setJindu(infoCursor.getString(6));
                    info.setIconUrl(infoCursor.getString(9));
                    info.setDowmLoadType(Integer.parseInt(infoCursor.getString(10)));
                    info.setPackageName(infoCursor.getString(11));
                    info.setPopupType(infoCursor.getString(12));
                    info.setPopupText(infoCursor.getString(13));
                    info.setApkpathtype(infoCursor.getString(14));
                    info.setAppsize(infoCursor.getString(15));
                    downloadInfos.add(info);
                }
            }
            infoCursor.close();

            // With multiThreading true every loaded row gets its own thread with key 2; otherwise
            // a sequential start at index 0 uses key 2 for BROADCAST_ACTION and key 1 for any
            // other action.
            if (intent != null && intent.getAction() != null && downloadInfos.size() != 0) {
                if (intent.getAction().equals(BROADCAST_ACTION)) {
                    boolean multiThreading = intent.getBooleanExtra("multiThreading", false);
                    if (multiThreading) {
                        startAllDownloads(downloadInfos, 2);
                    } else {
                        startDownload(downloadInfos.get(0), 0, 2);
                    }
                } else {
                    startDownload(downloadInfos.get(0), 0, 1);
                }

            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Service里面主要的下载方法
     *
     * @param info 传入的下载Bean
     * @param num  当前下载item
     * @param key  下载方式
     */
    final void startDownload(DwloadInfo info, int num, int key) {
        // A paused row is skipped by recursing to the next index, e.g. rows [-1, -1, 0] start the
        // third; if every row is paused, nothing starts.
        if (info.getState() == -1) { //下载暂停
            if ((num + 1) < downloadInfos.size()) {
                startDownload(downloadInfos.get(num + 1), num + 1, key);
            }
        } else {
            // Ids are added and not removed in this method, so a gameid already started during
            // this service's life is not started again here.
            if (!activeDownloadIds.contains(info.getId())) {
                activeDownloadIds.add(info.getId());

                Thread thread = new Thread(new SequentialDownloadTask(this, info, key, num));
                thread.start();
            }
        }
    }

    private void startAllDownloads(ArrayList<DwloadInfo> downloadInfos, int type) {
        for (int index = 0; index < downloadInfos.size(); index++) {
            DwloadInfo downloadBean = downloadInfos.get(index);

            // Unlike startDownload, this does not skip paused rows; each row that is not already
            // active gets its own ConcurrentDownloadTask thread.
            if (!activeDownloadIds.contains(downloadBean.getId())) {
                activeDownloadIds.add(downloadBean.getId());

                Thread thread = new Thread(new ConcurrentDownloadTask(DwnLService.this,
                        downloadBean, type));
                thread.start();
            }
        }
    }


}
