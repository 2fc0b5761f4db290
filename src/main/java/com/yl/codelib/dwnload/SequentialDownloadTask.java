/*
 * Chains downloads. After its own record finishes or fails, it asks the service to start the next
 * entry of downloadInfos with the same type, so a list is downloaded one item at a time.
 */
package com.yl.codelib.dwnload;

/**
 * 下载一条记录, 然后接着下载列表中的下一条
 */
public class SequentialDownloadTask extends ConcurrentDownloadTask {
    private final int num;

    /**
     * @param key 下载方式
     * @param num 当前下载item
     */
    public SequentialDownloadTask(DwnLService service, DwloadInfo info, int key, int num) {
        super(service, info, key);
        this.num = num;
    }

    @Override
    public void run() {
        super.run();
        if ((num + 1) < service.downloadInfos.size()) {
            service.startDownload(service.downloadInfos.get(num + 1), num + 1, type);
        }
    }
}
