/*
 * Plain holder for one download_info row as DwnLService loads it, with a getter and setter per
 * field and no logic; the String fields keep the stored text, and the int fields are parsed from
 * it.
 */
package com.yl.codelib.dwnload;

public class DwloadInfo {
    /**
     * Holds the gameid column, not the _id primary key.
     */
    private String id;
    private String name;
    private String url;
    private String filePath; //下载文件保存的路径
    /**
     * Set from the state column; 0 for pending and -1 for paused are the only values DwnLService
     * loads.
     */
    private int state; // 下载状态
    /**
     * Parsed from the type column.
     */
    private int type; //下载类型
    private String jindu; //下载进度

    /**
     * From the popuptype column; openDownloadedFile prompts for "3", opens directly for "2" and
     * otherwise does nothing.
     */
    private String popupType;
    private String popupText;

    private String iconUrl; //图标url地址
    private String packageName; //下载应用包名

    /**
     * Parsed from the downloadtype column, which goToDwloabPka fills with openType; distinct from
     * type above.
     */
    private int dowmLoadType;  //下载类型

    /**
     * From the apkpathtype column, which goToDwloabPka fills with openPath.
     */
    private String apkpathtype; //apk  打开方式类型

    /**
     * Size text from the appsize column; goToDwloabPka stores "10" when no usable number was
     * given.
     */
    private String appsize;

    public String getApkpathtype() {
        return this.apkpathtype;
    }

    public String getAppsize() {
        return this.appsize;
    }

    public int getDowmLoadType() {
        return this.dowmLoadType;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getJindu() {
        return this.jindu;
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPopupText() {
        return this.popupText;
    }

    public String getPopupType() {
        return this.popupType;
    }

    public int getState() {
        return this.state;
    }

    public int getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setApkpathtype(String apkpathtype) {
        this.apkpathtype = apkpathtype;
    }

    public void setAppsize(String appsize) {
        this.appsize = appsize;
    }

    public void setDowmLoadType(int dowmLoadType) {
        this.dowmLoadType = dowmLoadType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJindu(String jindu) {
        this.jindu = jindu;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPopupText(String popupText) {
        this.popupText = popupText;
    }

    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
