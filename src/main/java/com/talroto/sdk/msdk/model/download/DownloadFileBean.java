/*
 * Holds the name, local path and source URL of one APK download. ApkDownloader fills it before
 * enqueueing, stores it per task id, and hands the same instance to the completion listener.
 * fileLocalPath has a setter but no getter and is read only by toString.
 */
package com.talroto.sdk.msdk.model.download;

/**
 * 下载文件信息
 */
public class DownloadFileBean {

    /**文件名*/
    private String fileName;
    /**文件本地路径*/
    private String fileLocalPath;
    /**下载路径*/
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "DownloadFileBean{" +
                "fileName='" + fileName + '\'' +
                ", fileLocalPath='" + fileLocalPath + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

}
