/*
 * Shows the exit dialog on the UI thread and reports a confirmed exit to the caller as onSuccess
 * with an empty Bundle. The ad info travels through the static exitAdInfo field, which ExitDialog
 * reads in onCreate.
 */
package app.sdk.ui.exit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.sdk.AppConfig;
import app.sdk.model.ExitAdInfo;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LogUtil;

public class ExitManager {
	private static ExitManager instance;
	public static ExitAdInfo exitAdInfo;
	
	private static ExitManager createInstance(){
		synchronized (ExitManager.class) {
			if (instance==null) {
				instance=new ExitManager();
			}
		}
		return instance;
	}
	
	public static ExitManager getInstance(){
		if (instance==null) {
			return createInstance();
		}
		return instance;
	}

	public void showExitDialog(final Context context, final SDKResultListener listener) {
		// A null context returns with no callback at all; any other context must be an Activity
		// for the cast below.
		if (context==null) {
			return;
		}
		LogUtil.w("S层开始退出游戏");
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Rebuilt from AppConfig on each call and set before the dialog is created and
				// shown.
				exitAdInfo=new ExitAdInfo();
				exitAdInfo.setImageUrl(AppConfig.exitImageUrl);
				exitAdInfo.setLink(AppConfig.exitLink);
				ExitDialog dialog=new ExitDialog(context,new ExitDialog.ExitListener() {
					
					@Override
					public void onExit() {
						listener.onSuccess(new Bundle());
						LogUtil.w("S层退出游戏成功");
					}
				});
				// Cancelling with back or an outside touch dismisses the dialog without calling
				// the listener.
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
				dialog.show();
			}
		});
	}
}
