/*
 * Single entry point that hands each call to an SdkDelegate, creating the delegate lazily on first
 * use. The facade is one shared instance, so all callers share the same delegate and its static
 * listener.
 */
package app.sdk.facade;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

public class SdkFacade {
	private static SdkFacade instance;
	private SdkDelegate delegate;
	
	/**
	 * The null check is repeated under the class lock so two threads racing past the unlocked
	 * check in getInstance still end up with one instance.
	 */
	private static SdkFacade createInstance(){
		synchronized (SdkFacade.class) {
			if (instance==null) {
				instance=new SdkFacade();
			}
		}
		return instance;
	}
	
	public static SdkFacade getInstance(){
		if(instance==null){
			return createInstance();
		}
		return instance;
	}
	
	public void login(Context context,SDKResultListener listener){
		if(delegate==null){
			delegate=new SdkDelegate();
		}
		delegate.login(context,listener);
	}
	
	public void pay(Context context,MPayInfo payInfo,SDKResultListener listener){
		if(delegate==null){
			delegate=new SdkDelegate();
		}
		delegate.pay(context,payInfo,listener);
	}
	
	public void setGlobalListener(SDKResultListener listener){
		if (delegate==null) {
			delegate=new SdkDelegate();
		}
		delegate.setGlobalListener(listener);
	}
	
	public void exit(Context context ,SDKResultListener listener){
		if (delegate==null) {
			delegate=new SdkDelegate();
		}
		delegate.exit(context,listener);
	}
	
	/**
	 * Replaces the delegate with a new one and reports success at once with an empty Bundle,
	 * without calling any manager.
	 */
	public void quickLogin(Context context, SDKResultListener listener)
	{
		delegate = new SdkDelegate();
		listener.onSuccess(new Bundle());
	}
	
	public void loginAndMarkLogged(Context context ,SDKResultListener listener){
		if (delegate==null) {
			delegate=new SdkDelegate();
		}
		delegate.loginAndMarkLogged(context,listener);
	}
	
}
