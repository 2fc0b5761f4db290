/*
 * A runnable that downloads one record through DwloadFileUtil.baseDownload on whatever thread runs
 * it. When the result is 1, it marks the record finished in download_info. Whatever the result, it
 * then removes the record's id from the service's active set, which callers poll to learn when
 * downloads are over.
 */
package com.yl.codelib.dwnload;

/**
 * 下载一条记录; 完成后不接着下载别的
 */
public class ConcurrentDownloadTask implements Runnable {
    final DwnLService service;
    final DwloadInfo info;
    final int type;

    /**
     * @param type 下载方式, 1 为静默下载(不发广播)
     */
    public ConcurrentDownloadTask(DwnLService service, DwloadInfo info, int type) {
        this.service = service;
        this.info = info;
        this.type = type;
    }

    @Override
    public void run() {
        int result = DwloadFileUtil.baseDownload(info.getUrl(), info.getFilePath() + info.getName() + ".",
                type, service, info.getId(), service.dbHelper, String.valueOf(info.getType()),
                info.getFilePath(), info.getDowmLoadType(), info.getAppsize(), info.getIconUrl(),
                info.getPackageName(), info.getPopupType(), info.getPopupText());
        // Any other result leaves the state column as it was, so a paused or failed record is not
        // marked done.
        if (result == 1) { // 下载完成
            service.dbHelper.execSQL("update download_info set state = ? where gameid = ?",
                    new Object[]{"1", info.getId()});
        }
        // This removal runs on success and on failure alike, so the active set also empties after
        // a failed download. It locks the set itself because several tasks may finish at the same
        // moment.
        synchronized (service.activeDownloadIds) {
            service.activeDownloadIds.remove(info.getId());
        }
    }
}
