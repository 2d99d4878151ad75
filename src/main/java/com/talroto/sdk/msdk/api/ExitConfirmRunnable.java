/*
 * Main-thread task that asks the player to confirm exit. Confirming clears the saved login token
 * and reports success with an empty Bundle. Cancelling only closes the dialog and never calls the
 * listener, and the dialog cannot be dismissed any other way. It builds an AlertDialog, so it must
 * run on the UI thread with an Activity context.
 */
package com.talroto.sdk.msdk.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;

class ExitConfirmRunnable implements Runnable {
    final BaseGameApi baseGameApi;
    final SDKResultListener exitListener;

    ExitConfirmRunnable(BaseGameApi api, SDKResultListener listener) {
        this.baseGameApi = api;
        this.exitListener = listener;
    }

    public void run() {
        new AlertDialog.Builder(this.baseGameApi.mContext).setMessage("您确定退出游戏吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginDataConfig.setLoginToken(baseGameApi.mContext, "");
                exitListener.onSuccess(new Bundle());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }
}
