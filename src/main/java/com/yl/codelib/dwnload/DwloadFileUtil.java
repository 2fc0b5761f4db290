/*
 * Drives downloads of game packages: goToDwloabPka records or resets a row in download_info and
 * starts DwnLService, and openDownloadedFile opens a finished file. baseDownload does the transfer
 * on the calling thread. It resumes from the saved file's length with an HTTP Range request and
 * reports progress through ACTION_DOWNLOAD broadcasts. After each read it checks the row's state
 * column, so pauseDownload, which writes state -1, stops it. getReallyFileFormat makes a separate
 * request to learn the file's extension, which is stored in the filetype column and used again
 * when the saved file's name is rebuilt.
 */
package com.yl.codelib.dwnload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.yl.codelib.comm.CalTimesUtil;
import com.yl.codelib.utils.HttpConnent;
import com.yl.codelib.utils.LogUtil;
import com.yl.codelib.utils.SDCardUtil;
import com.yl.codelib.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;

public class DwloadFileUtil {
    public static final String ACTION_DOWNLOAD = "BroadCast_download_app";
    public static final String ACTION_EXIST = "BroadCast_download_exist";

    public static String staticUrl = null;

    /**
     * When false, goToDwloabPka forces popuptype to "1", which openDownloadedFile treats as
     * neither prompting nor opening.
     */
    public static boolean DL_KG = true;//  是否显示下载弹出框 true 显示  false 不显示

    /**
     * 单线程 下载文件
     *
     * @param urlstr           http地址
     * @param downloadFileName 保存的文件 包括路径 不包括文件扩展名
     * @return 下载完成返回 1；地址为空、没有文件长度、取得文件长度前出错或 type 为 1 时下载出错返回 -1；下载中断时返回当前进度百分比 (1% 时返回 0, 不与完成混淆)
     */
    public static int baseDownload(String urlstr, String downloadFileName,
                                   int type, Context context, String gameId, DwloadDB db,
                                   String t, String savePath, int downloadMask, String appzise, String iconUtl,
                                   String apkPackageName, String popuptype, String popuptext) {
        int retVal = 0;
        long fileSize = 0;
        long downLoadFileSize = 0;

        // Costs one extra request before the download; null when no extension is found, in which
        // case "apk" is used.
        String fileurl = getReallyFileFormat(urlstr);

        String extName = "apk";
        String filename = downloadFileName;
        InputStream in = null;
        RandomAccessFile out = null;
        DefaultHttpClient rangeClient = null;

        if (TextUtil.notNull(fileurl)) {
            db.execSQL("update download_info set filetype = ? where gameId = ?",
                    new Object[]{fileurl, gameId});
            extName = fileurl;
            // The extension is appended directly to downloadFileName with no dot added here, and
            // only an extension that was found is saved to filetype.
            filename = filename + extName;
        } else {
            filename = filename + extName;
        }
        File saveFile = new File(filename);
        // Bytes already on disk, 0 when the file is absent; a resumed download starts from this
        // offset.
        long pos = saveFile.length(); //  保存文件的长度
        if (TextUtils.isEmpty(urlstr)) {
            retVal = -1;
        } else {
            try {
                BasicHttpParams params = new BasicHttpParams();
                HttpConnent.setHttpParameters(params, 10000);
                DefaultHttpClient httpclient = new DefaultHttpClient(params);
                rangeClient = new DefaultHttpClient(
                        params);

                HttpGet lengthRequest = new HttpGet(urlstr);
                HttpGet rangeRequest = new HttpGet(urlstr);

                HttpResponse lengthResponse = httpclient
                        .execute(lengthRequest);
                // getContentLength gives -1 when the server sends no length, which leads to the -1
                // return below.
                fileSize = lengthResponse.getEntity().getContentLength();
                httpclient.getConnectionManager().shutdown(); // 第一次请求只取文件长度
                // A local file longer than the remote one cannot be a prefix of it, so it is
                // discarded and the download restarts from byte 0.
                if (fileSize < pos) {
                    saveFile.delete();
                    pos = 0L;
                }

                // E.g. 40000 bytes on disk of 100000 asks for bytes=40000-100000; a 206 reply then
                // continues writing at offset 40000.
                rangeRequest.addHeader(new BasicHeader("Range", "bytes=" + pos
                        + "-" + fileSize));

                HttpResponse rangeResponse = rangeClient.execute(rangeRequest);
                HttpEntity rangeEntity = rangeResponse.getEntity();
                if (rangeResponse.getStatusLine().getStatusCode() == 200)
                    pos = 0L; // 服务器不支持 Range, 发来整个文件, 从头写

                LogUtil.v("fileSize" + fileSize);

                if (fileSize > 0) {
                    in = rangeEntity.getContent();
                    if (in == null)
                        throw new RuntimeException("stream is null");

                    out = new RandomAccessFile(saveFile, "rw");
                    // Seeking to pos keeps the earlier bytes and overwrites from the resume point,
                    // so after a 200 reply the file is rewritten from offset 0.
                    out.seek(pos);
                    byte buf[] = new byte[1024 * 100];// 100k
                    int numread = 0;

                    while ((numread = in.read(buf)) > 0) {

                        out.write(buf, 0, numread);
                        downLoadFileSize += numread;

                        if (type != 1) {
                            // 发出广播
                            int downloadProgress = (int) ((((double) (downLoadFileSize + pos)) / fileSize) * 100);
                            // Broadcasts only when the integer percent is a multiple of 10; with
                            // 100 KB reads some multiples can be skipped or sent more than once.
                            if (downloadProgress % 10 == 0) {
                                // Fields are joined by "#_#" in this fixed order: gameId, bytes
                                // done, total, t, savePath, downloadMask, appzise, iconUtl,
                                // apkPackageName, popuptype, popuptext; a receiver that splits the
                                // string depends on this order.
                                String str = gameId + "#_#" + (downLoadFileSize + pos)
                                        + "#_#" + fileSize + "#_#" + t + "#_#"
                                        + savePath + "#_#" + downloadMask + "#_#"
                                        + appzise + "#_#" + iconUtl + "#_#" + apkPackageName
                                        + "#_#" + popuptype + "#_#" + popuptext;
                                Intent locationIntent = new Intent(
                                        ACTION_DOWNLOAD);
                                locationIntent.putExtra("info", str);

                                context.sendBroadcast(locationIntent);
                            }


                            // Reads the row again on every buffer, so a pause written by another
                            // thread is seen within one read.
                            Cursor c = db.query("select * from download_info where gameid = ?",
                                    new String[]{gameId});
                            if (c.getCount() != 0) {
                                c.moveToNext();
                                String state = c.getString(5);//状态为 -1 时停止下载
                                if (state.equals("-1")) {
                                    c.close();
                                    // The empty exception jumps to the catch block, which reports
                                    // the partial progress and returns its percent.
                                    throw new Exception();
                                }
                            }
                            c.close();
                        }

                    }

                    in.close();
                } else {
                    // The finally block still runs before this value is returned, closing the
                    // client and any streams.
                    return -1; // 没有文件长度 (如 chunked 应答) 时不下载, 不算完成
                }

            } catch (Exception ex) {
                if (type != 1) {
                    if (fileSize > 0) {
                        // 发出广播
                        String str = gameId + "/NO" + "/"
                                + (downLoadFileSize + pos) + "/" + fileSize
                                + "/" + downloadMask + "/" + appzise;
                        Intent locationIntent = new Intent(
                                ACTION_DOWNLOAD);
                        locationIntent.putExtra("info", str);

                        context.sendBroadcast(locationIntent);

                        int percent = (int) (((double) (downLoadFileSize + pos)) / fileSize * 100.0);
                        // E.g. 15000 of 1000000 bytes is 1.5, truncated to 1, and returned as 0.
                        return percent == 1 ? 0 : percent; // 1 表示下载完成
                    }
                }
                return -1; // 还没有文件长度时出错, 或 type 为 1
            } finally {
                if (rangeClient != null)
                    rangeClient.getConnectionManager().shutdown(); // 先断开, in.close() 就不再读完余下的内容
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
            }
            // Reached only when the read loop ends without an exception, that is, when the stream
            // reached end of data.
            retVal = 1;
        }

        return retVal;
    }


    /**
     * 获取后缀名
     */
    public static String getReallyFileFormat(String urlstr) {
        String resType = null;
        URL url;
        HttpURLConnection connection = null;
        String filename = "";
        if (TextUtil.notNull(urlstr)) {
            try {
                url = new URL(urlstr);
                connection = (HttpURLConnection) url.openConnection();

                connection.connect();
                connection.getResponseCode();

                // getURL after connect reflects any redirect that HttpURLConnection followed, so
                // the final address's path is used; getFile includes the query, which is cut
                // below, e.g. "/d/game.apk?v=2" becomes "/d/game.apk".
                filename = connection.getURL().getFile();
                if (!TextUtil.notNull(filename)) {
                    // With no path, the Content-Disposition header is used instead; it may be
                    // null, which yields a null result.
                    filename = connection
                            .getHeaderField("Content-Disposition");
                } else {
                    if (filename.contains("?")) {
                        filename = filename.substring(0,
                                filename.indexOf("?"));
                    }
                }
            } catch (MalformedURLException e1) {
            } catch (IOException e1) {
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // After a swallowed failure filename is still empty, so this returns null; the text
            // after the last dot is taken, so a header ending filename="a.zip" gives zip" and the
            // quote is then stripped.
            if (TextUtil.notNull(filename) && filename.contains(".")) {

                resType = filename.substring(filename.lastIndexOf(".") + 1,
                        filename.length());
                resType = resType.replaceAll("\"", "");
                LogUtil.v(resType + "resType");
            } else {
                resType = null;
            }
        }
        return resType;
    }


    /**
     * DwnLService reads the multiThreading extra to choose between starting every pending row at
     * once and a sequential start from the first row.
     */
    private static void startDownloadService(Context context, boolean isDown) {
        Intent service = new Intent(context, DwnLService.class);
        service.setAction(DwnLService.BROADCAST_ACTION);
        service.putExtra("multiThreading", isDown);
        context.startService(service);
    }


    /**
     * 普通,强制 下载
     */
    public static void goToDwloabPka(final Context context, String gameId,
                                     String gameName, String dwnloabUrl, String t, String savePath,
                                     Boolean progress, String appsize, String iconUrl, int openType,
                                     String apkPackageName, String popuptype, final String popuptext,
                                     String openPath) {

        if (!DL_KG) {
            popuptype = "1";
        }

        // appsize falls back to "10" when it is missing, "0" or not numeric; e.g. "12MB" makes
        // Double.valueOf throw and is replaced.
        String downloadsize = "10";

        if (TextUtil.notNull(appsize) && !appsize.equals("0")) {
            downloadsize = appsize;

        }


        //验证 downloadsize是否为可以转换成数
        try {
            Double.valueOf(downloadsize).doubleValue();
        } catch (Exception e) {
            downloadsize = "10";
        }


        SDCardUtil.createFolder(savePath);
        LogUtil.v(dwnloabUrl);
        // Only addresses beginning with http, which includes https, are queued; anything else just
        // shows a toast.
        if (TextUtil.notNull(dwnloabUrl) && dwnloabUrl.startsWith("http")) {
            dwnloabUrl = dwnloabUrl.trim();
            DwloadDB db = new DwloadDB(context);
            Cursor c = db.query("select * from download_info where gameid = ?", new String[]{gameId});
            if (c.getCount() == 0) { // 数据库没数据
                LogUtil.v("数据库没数据");
                // A new row starts with state "0" and jindu "0"; filetype stays empty until
                // baseDownload finds an extension.
                db.execSQL("insert into download_info(name,gameid,type,url,state,jindu,filepath,iconurl,downloadtype,packagename,popuptype,popupText,apkpathtype,appsize) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{gameName, gameId, t, dwnloabUrl, "0", "0", savePath, iconUrl, openType, apkPackageName, popuptype, popuptext, openPath, downloadsize});
                startDownloadService(context, progress);
            } else { // 数据库有数据
                LogUtil.v("数据库有数据");
                c.moveToNext();
                String fileType = c.getString(8);
                if (!TextUtil.notNull(fileType))
                    fileType = "apk"; // baseDownload 取不到扩展名时存为 apk

                // Rebuilds the saved name the way DwloadDB.getFilePath does, but with gameName in
                // place of the stored name.
                String saveFilename = gameName + "." + fileType;

                File saveFile = new File(savePath + saveFilename);
                if (saveFile.exists()) { // 文件存在
                    LogUtil.v("文件已存在");
                    // State "1" marks a finished download; only then is the existing file opened
                    // instead of being downloaded again.
                    if (c.getString(5).equals("1")) { // 下载完成
                        LogUtil.v("数据库记录已经 dnwoLoab 完成");
                        String filepath = savePath + saveFilename;
                        openDownloadedFile(context, filepath, popuptype, popuptext, openType);
                    } else { // 下载未完成

                        LogUtil.v("数据库记录 dowloab 未完成,重新dowloab");
                        // Resetting state from -1 to 0 lifts a pause, since DwnLService's
                        // sequential start skips paused rows and baseDownload stops on -1.
                        db.execSQL("update download_info set state = ? where gameid = ?",
                                new Object[]{"0", gameId});

                        startDownloadService(context, progress);
                    }
                } else { // 文件不存在
                    LogUtil.v("文件不存在");
                    // The file is gone, so the stored progress is cleared as well as the state.
                    db.execSQL("update download_info set state = ?,jindu = ? where gameid = ?",
                            new Object[]{"0", "0", gameId});

                    startDownloadService(context, progress);
                }
            }
            c.close();
            db.close();
        } else {
            Toast.makeText(context, "dwloab addr 异常!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开下载完成的文件: popuptype 为 3 时先提示, 2 时直接打开, 其它不打开
     */
    static void openDownloadedFile(final Context context, String filepath, String popuptype,
                                   final String popuptext, int openType) {
        // Views the file as an Android package archive whatever its stored extension is.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
        if (popuptype.equals("3")) { // 提示框
            AlertDialog notifyDialog = new AlertDialog.Builder(context).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // FLAG_ACTIVITY_NEW_TASK is required because context may be a service or
                    // application context rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }).setMessage(popuptext).create();
            // A system-alert window lets the dialog appear without an activity window; on Android
            // this window type needs the overlay permission.
            notifyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            notifyDialog.show();

        } else if (popuptype.equals("2")) { // 不提示
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        if (openType == 99) {
            CalTimesUtil.showCal("99", "99");
        }
    }

    /**
     * 暂停下载
     */
    public static void pauseDownload(Context context, DwloadDB db, String gameId) {
        // Only writes state -1: a running baseDownload sees it on its next buffer and stops, and
        // DwnLService's sequential start skips the row.
        db.execSQL("update download_info set state = ? where gameid = ?",
                new Object[]{"-1", gameId});
    }

}
