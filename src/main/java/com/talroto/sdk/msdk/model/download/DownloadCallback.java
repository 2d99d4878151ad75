/*
 * Receives a download's outcome: either the result object or a failure message.
 */
package com.talroto.sdk.msdk.model.download;

/**
 * 下载回调
 *
 */
public interface DownloadCallback<T> {

    void onSuccess(T data);
    void onFail(String msg);
}
