/*
 * Handles the server's reply to an order request and sends the payment down one of two paths. On a
 * 200 reply it reads the order number, the channel data and a decoded cdata string, and stores the
 * order number and the platform's ext on payInfo. It then reads the flag field inside cdata: "1"
 * sends payInfo to SdkFacade, and any other value sends it to the platform's own payPlatform with
 * the channel data. Both paths forward their result unchanged to the caller's listener. JSON
 * errors and non-200 replies become code 208.
 */
package com.talroto.sdk.msdk.api;

import app.sdk.facade.SdkFacade;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.PayDataHelper;
import com.talroto.sdk.msdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayCallback implements FTHttpClient.RequestCallback {

    final Platform platform;
    final Context context;
    final MPayInfo payInfo;
    final SDKResultListener callback;

    PayCallback(Platform platform, Context context, MPayInfo payInfo, SDKResultListener callback) {
        this.platform = platform;
        this.context = context;
        this.payInfo = payInfo;
        this.callback = callback;
    }

    @Override
    public void onFail(int code, String msg) {
        platform.isPay = true;
    }

    @Override
    public void onSuccess(ResponseData data) {
        // Set before any parsing, so the flag is updated whichever branch or failure follows.
        platform.isPay = true;
        // Only code 200 counts as an accepted order. Any other code shows the server message as a
        // toast and fails with 208 and that same message.
        if (data.getCode() == 200) {
            try {
                JSONObject json = new JSONObject(data.getData());
                String orderNo = json.getString("m_order_no");
                String channelData = json.getString("cch_data");
                // cdata arrives encoded and must go through PayDataHelper before it can be parsed
                // as JSON. A missing key here or in the decoded object throws JSONException into
                // the catch below.
                String cdata = new PayDataHelper(context).decode(json.getString("cdata"));
                payInfo.setMoid(orderNo);
                payInfo.setExt(platform.ext);
                JSONObject jsonPayInfo = new JSONObject(cdata);
                String pcode = jsonPayInfo.getString("flag");
                LogUtil.w("pcode = " + pcode);
                // For example, flag "0" or "2" takes the else branch to the channel's payPlatform,
                // which receives the raw cch_data string.
                if ("1".equals(pcode)) {
                    SdkFacade.getInstance().pay(context, payInfo, new SDKResultListener() {

                        @Override
                        public void onFail(int i, String s) {
                            callback.onFail(i, s);
                        }

                        @Override
                        public void onSuccess(Bundle msg) {
                            callback.onSuccess(msg);
                        }
                    });
                } else {
                    platform.payPlatform(context, payInfo, channelData, new SDKResultListener() {

                        @Override
                        public void onFail(int i, String s) {
                            callback.onFail(i, s);
                        }

                        @Override
                        public void onSuccess(Bundle msg) {
                            callback.onSuccess(msg);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing key or malformed JSON, in the reply or in the decoded cdata, ends
                // here as code 208.
                callback.onFail(208, "支付异常");
            }
        } else {
            ToastUtils.showToast(context, data.getMsg());
            callback.onFail(208, data.getMsg());
        }
    }
}
