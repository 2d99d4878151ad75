/*
 * Wraps an ApkDownloader and turns its listener events into a DownloadCallback. Errors become
 * onFail with the file name and message, and completions pass the DownloadFileBean to onSuccess.
 * init must run before download, which uses the downloader that init creates. The callback field
 * is read when each event arrives, so a callback set at any point before an event still receives
 * it.
 */
package com.talroto.sdk.msdk.model.download;

import android.content.Context;

import com.talroto.sdk.msdk.utils.LogUtil;

public class ApkDownloadHelper {
    private String tag = ApkDownloadHelper.class.getSimpleName();
    private ApkDownloader downloader;
    private DownloadCallback<DownloadFileBean> callback;

    public void init(Context context){
        downloader = new ApkDownloader(context.getApplicationContext());
        downloader.setListener(new ApkDownloader.ApkDownloadListener() {
            @Override
            public void onError(int code, String fileName, String msg) {
                LogUtil.w("download is failure! fileName: " + fileName + " msg: " + msg);
                if (callback != null){
                    callback.onFail(fileName + "下载出错！" + msg);
                }else {
                    LogUtil.w("callBack is null!");
                }
            }

            @Override
            public void onComplete(DownloadFileBean file) {
                LogUtil.w("download is completed, " + file.toString());
                if (callback != null){
                    callback.onSuccess(file);
                }else {
                    LogUtil.w("callBack is null!");
                }
            }
        });
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void download(String url){
        downloader.download(url);
    }

}
