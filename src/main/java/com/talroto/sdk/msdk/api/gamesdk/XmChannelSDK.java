/*
 * Adapts the MiCommplatform channel SDK to the Platform hooks for init, login, logout, payment and
 * exit. Login first stores its listener in the inherited loginListener field. On channel success
 * it passes uid and session as JSON to loginSuccessCallback on the UI thread. Payment reads
 * cpOrderId and amount from the server-supplied channel data string. Channel codes map to SDK
 * codes: 205 for a cancelled login, 206 for a cancelled payment, and 207 or 208 for other
 * failures, while -18006 produces no callback at all.
 */
package com.talroto.sdk.msdk.api.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talroto.sdk.msdk.api.Platform;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.app.GameUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XmChannelSDK extends Platform {

	public XmChannelSDK(Context activity, InitParams initParams, SDKResultListener sdkResultListener) {
		super(activity, initParams, sdkResultListener);
	}

	private static final String TAG = "mi ----------------> ";

	@Override
	protected void initPlatform(Context activity, SDKResultListener callback) {

		// onUserAgreed is the only channel call made. Success is reported right away, without
		// waiting for any channel initialization result.
		MiCommplatform.getInstance().onUserAgreed(activity);

		//此处调用初始化SDK成功即可返回
		callback.onSuccess(new Bundle());
	}

	@Override
	protected void loginPlatform(Context activity, final SDKResultListener loginCallback) {
		// Kept in the field because loginToServer later reads loginListener from inside the
		// channel callback.
		this.loginListener = loginCallback;
		LogUtil.noDebug(TAG + "开始调用渠道SDK的登录");
		// The context must be an Activity, or this cast throws ClassCastException before the
		// channel login starts.
		MiCommplatform.getInstance().miLogin((Activity) activity, new OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				Log.i(TAG, "login code:" + code);

				switch (code) {
				case -18006:
					// 该状态码不做处理
					break;
				// Only this case reads accountInfo, taking its uid and session for the server
				// check.
				case 0:
					String uid = accountInfo.getUid();
					String session = accountInfo.getSessionId();
					loginToServer(uid, session);
					break;
				case -12:
					loginCallback.onFail(205, "取消登录");
					break;
				default:
					loginCallback.onFail(207, "登录失败");
					break;
				}
			}
		});
	}

	// ************************************************************************************************登录相关

	/**
	 * 与服务端验证
	 */
	private void loginToServer(final String uid, final String session) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("session", session);
				// The two-entry map becomes the login data string passed to loginSuccessCallback.
				String loginData = GameUtils.mapToJson(params);
				// The inline MLoginListener only logs the data and uinfo it receives.
				loginSuccessCallback(context, loginData, loginListener, new MLoginListener() {
					@Override
					public void data(String data, String uinfo) {
						LogUtil.noDebug(TAG + "小米 渠道SDK登陆成功之后与服务端验证 data : " + data + "\n uinfo : " + uinfo);
					}
				});
			}
		});
	}

	@Override
	public void logout(Context activity, SDKResultListener logoutListener) {
		super.logout(activity, logoutListener);
		LogUtil.noDebug(TAG + "开始调用SDK的登出 ");
		// Reports success right after the base logout, without making any channel logout call.
		logoutListener.onSuccess(new Bundle());
	}

	// 支付
	@Override
	protected void payPlatform(Context activity, MPayInfo mPayInfo, String data, final SDKResultListener payResultListener) {
		LogUtil.noDebug(TAG + "支付" + this.getChannelConfig(activity, "appid"));
		try {
			JSONObject json = new JSONObject(data);
			String cpOrderId = json.getString("cpOrderId");
			// For example, {"cpOrderId":"A1","amount":6} orders A1 with amount 6. A missing key or
			// a non-integer amount throws JSONException and fails with 208.
			int money = json.getInt("amount");
			MiBuyInfo miBuyInfo = new MiBuyInfo();
			miBuyInfo.setCpOrderId(cpOrderId);
			// The payment's dext value travels to the channel as cpUserInfo.
			miBuyInfo.setCpUserInfo(mPayInfo.getDext());
			miBuyInfo.setAmount(money);
			miBuyInfo.setExtraInfo(new Bundle());
			MiCommplatform.getInstance().miUniPay((Activity) activity, miBuyInfo, new OnPayProcessListener() {

				@Override
				public void finishPayProcess(int code) {
					switch (code) {
					case -18006:
						// 该状态码不做处理
						break;
					case 0:
						payResultListener.onSuccess(new Bundle());
						break;
					case -18004:
						payResultListener.onFail(206, "取消支付");
						break;
					default:
						payResultListener.onFail(208, "支付失败, 渠道Code :" + code);
						break;
					}

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
			payResultListener.onFail(208, "支付异常");
		}

	}

	@Override
	public void exit(Context activity, final SDKResultListener exitResultListener) {
		super.exit(activity, exitResultListener);
		LogUtil.noDebug(TAG + "开始调用SDK的退出游戏 ");
		MiCommplatform.getInstance().miAppExit((Activity) activity, new OnExitListner() {
			@Override
			public void onExit(int code) {
				Log.i(TAG, "code:" + code);
				// Only code 10001 completes the exit: the listener gets success and then the
				// process is killed. Any other code leaves the app running with no callback.
				if (code == 10001) {
					exitResultListener.onSuccess(new Bundle());
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}

}
