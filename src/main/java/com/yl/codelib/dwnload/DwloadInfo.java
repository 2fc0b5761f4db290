package com.yl.codelib.dwnload;

public class DwloadInfo {
    private String id;
    private String name;
    private String url;
    private String filePath; //下载文件保存的路径
    private int state; // 下载状态
    private int type; //下载类型
    private String jindu; //下载进度

    private String popupType;
    private String popupText;

    private String iconUrl; //图标url地址
    private String packageName; //下载应用包名

    private int dowmLoadType;  //下载类型

    private String apkpathtype; //apk  打开方式类型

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

    public void setApkpathtype(String paramString) {
        this.apkpathtype = paramString;
    }

    public void setAppsize(String paramString) {
        this.appsize = paramString;
    }

    public void setDowmLoadType(int paramInt) {
        this.dowmLoadType = paramInt;
    }

    public void setFilePath(String paramString) {
        this.filePath = paramString;
    }

    public void setIconUrl(String paramString) {
        this.iconUrl = paramString;
    }

    public void setId(String paramString) {
        this.id = paramString;
    }

    public void setJindu(String paramString) {
        this.jindu = paramString;
    }

    public void setName(String paramString) {
        this.name = paramString;
    }

    public void setPackageName(String paramString) {
        this.packageName = paramString;
    }

    public void setPopupText(String paramString) {
        this.popupText = paramString;
    }

    public void setPopupType(String paramString) {
        this.popupType = paramString;
    }

    public void setState(int paramInt) {
        this.state = paramInt;
    }

    public void setType(int paramInt) {
        this.type = paramInt;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }


}
