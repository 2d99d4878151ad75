/*
 * Forwards login, payment and exit requests to their managers and keeps one static result listener
 * shared by every instance. loginAndMarkLogged wraps the caller's listener so that a successful
 * login also records the logged-in state.
 */
package app.sdk.facade;

import app.login.dialog.LoginManager;
import app.sdk.ui.exit.ExitManager;
import pay.PaymentManager;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

public class SdkDelegate {
	/**
	 * Static, so the value last set through any instance is the one held.
	 */
	public static SDKResultListener globalListener;
	
	public void login(Context context,SDKResultListener listener) {
		LoginManager.getInstance().login(context,listener);
	}

	public void pay(Context context,MPayInfo payInfo,SDKResultListener listener) {
		PaymentManager.getInstance().startPay(context,payInfo,listener);
	}
	
	public void setGlobalListener(SDKResultListener listener){
		globalListener=listener;
	}

	public void exit(Context context, SDKResultListener listener) {
		ExitManager.getInstance().showExitDialog(context, listener);
	}
	
	
	public void loginAndMarkLogged(final Context context, final SDKResultListener listener)
    {
        LoginManager.getInstance().login(context, new SDKResultListener(){
            
            @Override
            public void onFail(int errorCode, String errorMsg)
            {
                listener.onFail(errorCode, errorMsg);
            }
        
            @Override
            public void onSuccess(Bundle info)
            {   
                // The caller's callback runs first, so while it runs the stored login flag still
                // has its earlier value; failures pass through without touching the flag.
                listener.onSuccess(info);
                LoginDataConfig.setIsLogin(context, true);
                
            }
        
        });
    }
}
