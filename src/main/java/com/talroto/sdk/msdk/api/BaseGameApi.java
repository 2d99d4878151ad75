/*
 * Front end the game calls for SDK setup, login, payment, role reporting, exit and activity
 * lifecycle events. Each of these is passed on to a platform implementation held in the static
 * sdkapi. Setup runs in stages: initSDK blocks emulators, fetches the policy config, shows the
 * privacy dialog if it is needed, then requests permissions. handleInitFlow loads the game config,
 * fetches the OAID and runs core init; showSplash may show a splash, and initPlatformSDK picks the
 * implementation and starts device activation. Until sdkapi is set, login and pay fail with a
 * code, logout, role and lifecycle calls are dropped, and exit falls back to the facade exit.
 */
package com.talroto.sdk.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.snail.antifake.jni.EmulatorDetectUtil;
import app.sdk.facade.SdkFacade;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.ApiClient;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.api.gamesdk.GameSDK;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.easypermissions.PermissionsManager;
import com.talroto.sdk.msdk.module.init.GetGameConfig;
import com.talroto.sdk.msdk.module.init.MSDKInitManager;
import com.talroto.sdk.msdk.module.views.SDKPrivacyPolicyDialog;
import com.talroto.sdk.msdk.module.views.SDKSplashDialog;
import com.talroto.sdk.msdk.module.views.TipDialog;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.oaid.OaidFactory;
import com.talroto.sdk.oaid.OaidListener;

import java.util.HashMap;

public abstract class BaseGameApi implements GameSDKInterface {
    public Context mContext;
    /**
     * Static, so it is shared by every instance; it is replaced on each initSDK or public
     * showPolicyView call and may be null when showSplash or exit read it.
     */
    public static InitParams initParams;
    /**
     * backToLoginListener is kept here so initPlatformSDK can attach it to sdkapi, because the
     * game may register it before sdkapi exists.
     */
    public SDKResultListener baseInitListener, backToLoginListener;
    String appKey;
    /**
     * Time in milliseconds of the last throttled call; it starts at 0, so the first call always
     * passes isQuickClick.
     */
    private long clickTime;
    private GetGameConfig gameConfig = null;
    private ApiClient httpManager;
    /**
     * Activation retry counter starting at 1, shared with SplashFallbackCallback and never reset
     * in this class; retries stop once it exceeds 3.
     */
    int devInitTime = 1;
    /**
     * Set only after the privacy policy is accepted or skipped; it also receives activity and
     * permission results forwarded by this class.
     */
    PermissionsManager permissionsManager;
    /**
     * 平台sdk接口
     */
    public static GameSDKInterface sdkapi;

    /**
     * 1、SDK初始化接口（必接）
     */
    public void initSDK(Context context, String appkey, SDKResultListener initListener) {
        // Needs an Activity context, because the policy callbacks cast mContext to Activity for
        // the PermissionsManager.
        LogUtil.w("初始化接口");
        this.mContext = context;
        this.baseInitListener = initListener;
        this.appKey = appkey;

        //SDK初始化配置文件
        initParams = MSDKInitManager.getInstance().getMultiConfig(context);
        //游戏配置文件
        gameConfig = new GetGameConfig(context, baseInitListener);

        // On an emulator a non-cancelable notice is shown and confirming it ends the process; the
        // return means initListener is never called on this path.
        if (EmulatorDetectUtil.isEmulator()) {
            TipDialog warningDialog = new TipDialog(mContext, new SDKResultListener() {
                @Override
                public void onSuccess(Bundle args) {
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                @Override
                public void onFail(int code, String msg) {
                }
            }, "本游戏禁止模拟器运行，为了保证游戏的正常运行，请使用手机真机进行游玩！感谢您的理解与支持！！");
            warningDialog.show();
            warningDialog.setCancelable(false);
            return;
        }
        // The remote policy config must arrive before deciding on the dialog: init moves straight
        // to permissions when the policy was accepted earlier or display is turned off.
        MSDKInitManager.getInstance().requestPolicyConfig(context, appKey, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle args) {
                if (SDKDataConfig.getIsPolicy(mContext) || !SDKConstant.isShowPolicy) {
                    // The manager is handed this instance so it can drive the rest of the flow
                    // once permissions are settled.
                    permissionsManager = new PermissionsManager(BaseGameApi.this, (Activity) mContext);
                    permissionsManager.requestPermission(mContext);
                } else {
                    showPolicyView(mContext, new SDKResultListener() {
                        @Override
                        public void onSuccess(Bundle args) {
                            SDKDataConfig.setIsPolicy(mContext, true);
                            permissionsManager = new PermissionsManager(BaseGameApi.this, (Activity) mContext);
                            permissionsManager.requestPermission(mContext);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            LogUtil.w("用户不同意隐私政策");
                            // A declined policy is reported to the game as 209, whatever code the
                            // dialog reported.
                            baseInitListener.onFail(209, "初始化失败！！");
                        }
                    });
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed policy config request is passed on with its own code and message.
                initListener.onFail(code, msg);
            }
        });

    }

    /**
     * 显示隐私弹窗
     */
    @Override
    public void showPolicyView(Context context, String appKey, SDKResultListener policyListener) {
        // Policy step on its own, without the permission request, for callers who want only the
        // dialog; it reloads the config like initSDK does.
        LogUtil.w("显示隐私弹窗");

        initParams = MSDKInitManager.getInstance().getMultiConfig(context);
        gameConfig = new GetGameConfig(context, baseInitListener);

        MSDKInitManager.getInstance().requestPolicyConfig(context, appKey, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle args) {
                if (SDKDataConfig.getIsPolicy(context) || !SDKConstant.isShowPolicy) {
                    // Already accepted, or display turned off: success is reported with an empty
                    // Bundle and no dialog appears.
                    policyListener.onSuccess(new Bundle());
                } else {
                    showPolicyView(context, policyListener);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                policyListener.onFail(code, msg);
            }
        });

    }

    /**
     * 弹出隐私协议框
     */
    private void showPolicyView(Context context, SDKResultListener listener) {
        // Acceptance is saved before the listener runs, so later launches skip the dialog; a
        // refusal reaches the listener as 212.
        SDKPrivacyPolicyDialog privacyPolicyDialog = new SDKPrivacyPolicyDialog(context, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                SDKDataConfig.setIsPolicy(context, true);
                listener.onSuccess(new Bundle());
            }

            @Override
            public void onFail(int i, String s) {
                LogUtil.w("用户不同意隐私政策");
                listener.onFail(212, "拒绝接收隐私协议");
            }
        });
        privacyPolicyDialog.show();
    }


    /**
     * 执行后续初始化流程
     */
    public void handleInitFlow(Context context) {
        //游戏配置文件
        MSDKInitManager.getInstance().getGameConfig(mContext);

        //获取oaid
        OaidFactory.getDefault().initOaid(context, new OaidListener() {
            @Override
            public void OnIdsAvalid(String oaid, String vaid, String aaid) {
                // Only the oaid is kept; vaid and aaid are logged and then dropped.
                LogUtil.i("oaid:" + oaid);
                LogUtil.i("vaid:" + vaid);
                LogUtil.i("aaid:" + aaid);
                //将oaid存起来
                SDKDataConfig.putOAID(context, oaid);
            }
        });

        //SDK初始化
        MSDKInitManager.getInstance().init(mContext, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle args) {
                // The init time stored next is whole seconds as a string; for example 1234567 ms
                // becomes "1234".
                LogUtil.w("初始化完成");
                //存储初始化时间戳
                FTGameSDKConstant.initSuccessTime = System.currentTimeMillis() / 1000 + "";

                // When isShowPureUI is "1" the splash is skipped and platform init starts at once.
                if ("1".equals(FTGameSDKConstant.isShowPureUI)) {
                    initPlatformSDK(baseInitListener);
                } else {
                    showSplash();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                baseInitListener.onFail(code, msg);
            }
        });
    }


    /**
     * 展示闪屏
     */
    final void showSplash() {
        //获取到参数，并开始初始化平台SDK
        if (initParams != null && initParams.getIsSplashShow() == 1) {
            // The splash appears only when initParams exists and its splash flag is 1; platform
            // init then waits for afterSplash, and the dialog cannot be cancelled to skip it.
            SDKSplashDialog splashDialog = new SDKSplashDialog(mContext);
            splashDialog.setSplashListener(new SDKSplashDialog.SplahListener() {
                @Override
                public void afterSplash() {
                    initPlatformSDK(baseInitListener);
                }
            });
            splashDialog.setCancelable(false);
            splashDialog.show();
        } else {
            initPlatformSDK(baseInitListener);
        }
    }


    /**
     * Synchronized on this instance so overlapping calls from the splash and other callbacks
     * cannot build two implementations at once.
     */
    synchronized void initPlatformSDK(SDKResultListener initSuccessListener) {
        LogUtil.w("cdata = " + SDKDataConfig.getCdata(mContext));
        // When the stored cdata value is "1", the built-in GameSDK gets the caller's listener
        // directly and activation starts at once. Otherwise the subclass's getPlatform supplies
        // the implementation, and activation plus the success report wait for it to succeed.
        if ("1".equals(SDKDataConfig.getCdata(mContext))) {
            sdkapi = new GameSDK(mContext, initParams, initSuccessListener);
            deviceInit();
        } else {
            sdkapi = getPlatform(mContext, initParams, new SDKResultListener() {
                @Override
                public void onSuccess(Bundle args) {
                    deviceInit();
                    initSuccessListener.onSuccess(new Bundle());
                }

                @Override
                public void onFail(int code, String msg) {
                    initSuccessListener.onFail(code, msg);
                }
            });
        }

        // Applies a back-to-login listener that was registered before sdkapi existed.
        if (backToLoginListener != null) {
            sdkapi.setBackToLoginListener(backToLoginListener);
        }
    }


    /**
     * 2、登录接口
     */
    @Override
    public void login(Context context, SDKResultListener loginListener) {
        // The null check comes before throttling; a throttled call returns without calling
        // loginListener.
        LogUtil.w("登陆接口");
        if (sdkapi == null) {
            LogUtil.w("平台初始化未完成");
            loginListener.onFail(207, "SDK未初始化");
            return;
        }
        if (isQuickClick()) {
            LogUtil.e("点击太快了，请慢一点！！");
            return;
        }

        // Posted to the main thread; the game's listener runs before the result is logged.
        runOnUIThread(() -> {
            sdkapi.login(context, new SDKResultListener() {
                @Override
                public void onSuccess(Bundle args) {
                    loginListener.onSuccess(args);
                    LogUtil.w("<----登陆完成==={ " + args.toString() + "}");
                }

                @Override
                public void onFail(int code, String msg) {
                    loginListener.onFail(code, msg);
                    LogUtil.w("<----登陆失败==={ code ：" + code + "，msg : " + msg + " }");
                }
            });
        });
    }


    /**
     * 3、退出登录
     */
    @Override
    public void logout(Context context, SDKResultListener logoutListener) {
        LogUtil.w("logout接口");

        // Without sdkapi, logout is dropped and logoutListener is never called.
        if (sdkapi != null) {
            //转到主线程执行logout
            runOnUIThread(() -> {
                sdkapi.logout(context, new SDKResultListener() {
                    @Override
                    public void onSuccess(Bundle args) {
                        logoutListener.onSuccess(args);
                        LogUtil.w("<----logout完成==={ " + args.toString() + "}");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        logoutListener.onFail(code, msg);
                    }
                });
            });
        }
    }


    @Override
    public void pay(Context context, MPayInfo payinfo, SDKResultListener payListener) {
        LogUtil.w("支付接口");
        // The throttle comes before the null check and shares clickTime with login, so a pay
        // within 500 ms of a login returns with no callback.
        payinfo.toString();
        if (isQuickClick()) {
            return;
        }
        if (sdkapi == null) {
            LogUtil.w("初始化未完成!");
            payListener.onFail(209, "初始化未完成！");
        } else {
            runOnUIThread(() -> {
                // payListener is handed over unwrapped, so the platform's result reaches the game
                // directly.
                sdkapi.pay(context, payinfo, payListener);
            });
        }
    }


    @Override
    public void exit(Context context, SDKResultListener exitListener) {
        LogUtil.w("退出弹窗接口 ：" + (initParams != null ? initParams.getUsePlatformExit() : "null"));
        if (sdkapi != null) {
            //若使用平台退出接口
            if (initParams != null && initParams.getUsePlatformExit() == 1) {
                runOnUIThread(() -> {
                    sdkapi.exit(context, new SDKResultListener() {
                        @Override
                        public void onSuccess(Bundle args) {
                            //清空token缓存,退出后需要重新登录
                            LoginDataConfig.setLoginToken(context,"");
                            // The token is cleared before success is reported, so a later login
                            // cannot reuse it.
                            exitListener.onSuccess(args);
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            exitListener.onFail(code, msg);
                        }
                    });
                });
            } else {
                showExitDialog(exitListener);
            }
        }else{
            showExitDialog(exitListener);
        }
    }


    @Override
    public void setBackToLoginListener(SDKResultListener backToLoginListener) {
        LogUtil.w("设置返回游戏登陆界面监听");
        // Stored so initPlatformSDK can attach it if sdkapi is created later.
        this.backToLoginListener = backToLoginListener;
        if (sdkapi != null) {
            sdkapi.setBackToLoginListener(backToLoginListener);
        }
    }


    @Override
    public void enterGameInfo(Context context, HashMap<String, String> params) {
        LogUtil.w("进入游戏接口");

        if (sdkapi != null) {
            sdkapi.enterGameInfo(context, params);
        }

    }


    @Override
    public void createRoleInfo(Context context, HashMap<String, String> params) {
        LogUtil.w("创建角色接口");

        if (sdkapi != null) {
            sdkapi.createRoleInfo(context, params);
        }

    }


    @Override
    public void upgradeRoleInfo(Context context, HashMap<String, String> params) {
        LogUtil.w("角色升级接口");

        if (sdkapi != null) {
            sdkapi.upgradeRoleInfo(context, params);
        }
    }


    @Override
    public void subMitRoleInfo(Activity activity, HashMap<String, String> infos) {
        String type = infos.get("action");
        // Only "up_level", "create" and "enter" are accepted; a missing or other action shows a
        // toast and is not forwarded.
        if (type == null || (!type.equals("up_level") && !type.equals("create") && !type.equals("enter"))) {
            ToastUtils.showToast(activity, "角色上报类型不正确，请联系CP检查！！");
            return;
        }

        if (sdkapi != null) {
            sdkapi.subMitRoleInfo(activity, infos);
        }
    }


    /**
     * SDK生命周期方法
     */
    @Override
    public void onStart(Context context) {
        // Lifecycle events are forwarded only once sdkapi exists; any that arrive before platform
        // init are not replayed.
        if (sdkapi != null) {
            sdkapi.onStart(context);
        }
    }

    @Override
    public void onResume(Context context) {
        if (sdkapi != null) {
            sdkapi.onResume(context);
        }
    }

    @Override
    public void onRestart(Context context) {
        if (sdkapi != null) {
            sdkapi.onRestart(context);
        }
    }

    @Override
    public void onPause(Context context) {
        if (sdkapi != null) {
            sdkapi.onPause(context);
        }
    }

    @Override
    public void onStop(Context context) {
        if (sdkapi != null) {
            sdkapi.onStop(context);
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (sdkapi != null) {
            sdkapi.onDestroy(context);
        }
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        if (sdkapi != null) {
            sdkapi.onNewIntent(context, intent);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (sdkapi != null) {
            sdkapi.onActivityResult(context, requestCode, resultCode, data);
        }

        // The permissions manager also gets results, because it started the permission request
        // during init.
        if (permissionsManager != null) {
            permissionsManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (sdkapi != null) {
            sdkapi.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }

        if (permissionsManager != null) {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Subclasses return their platform implementation and must report success to the listener,
     * because that is what starts device activation and the game's init success.
     */
    public abstract GameSDKInterface getPlatform(Context context, InitParams initParams, SDKResultListener initSuccessListener);


    /**
     * Null until initSDK or the public showPolicyView has run.
     */
    public GetGameConfig getGameConfig() {
        return gameConfig;
    }


    /**
     * 获取oaid的接口
     */
    public String getOaid(Context context) {
        // Reads the value saved by the OAID callback in handleInitFlow, so it may be unset before
        // that callback fires.
        return SDKDataConfig.getOAID(context);
    }

    private void showExitDialog(SDKResultListener exitListener) {
        // Posted to the main looper, so callers on any thread can reach the dialog code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SdkFacade.getInstance().exit(mContext,new SDKResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // A confirmed exit clears the saved login token and reports an empty
                        // Bundle.
                        LoginDataConfig.setLoginToken(mContext, "");
                        exitListener.onSuccess(new Bundle());
                    }

                    @Override
                    public void onFail(int i, String s) {
                        exitListener.onFail(i, s);
                    }
                });
            }
        });
    }

    /**
     * 判断用户点击快慢
     */
    private boolean isQuickClick() {
        // Each call updates clickTime, even a rejected one, so a steady stream of calls keeps
        // being blocked. For example, calls at 1000, 1300, 1700 and 2300 ms pass, fail, fail and
        // pass, because 400 ms is not over 500 but 600 ms is.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - clickTime) > 500) {
            clickTime = curClickTime;
            return false;
        }
        LogUtil.w("玩家快速点击了，或者CP调用接口太过频繁");
        clickTime = curClickTime;
        return true;
    }


    /**
     * 主线程
     */
    public void runOnUIThread(Runnable r) {
        // Always posts, even from the main thread, so the runnable runs on a later loop pass and
        // not inline.
        new Handler(Looper.getMainLooper()).post(r);
    }


    void deviceInit() {
        // Created lazily and reused by every retry.
        if (httpManager == null) {
            httpManager = new ApiClient(mContext);
        }
        httpManager.deviceInitRequest(new FTHttpClient.RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Starting at 1, three failures trigger retries that raise the counter to 2, 3 and
                // 4; the fourth failure stops, so at most four requests are sent.
                if (devInitTime > 3) {
                    return;
                }
                deviceInit();
                devInitTime++;
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                LogUtil.i("设备激活成功！！");
                // Only code 200 ends activation; any other code retries under the same cap as a
                // failure.
                if(responseData.getCode() == 200){
                    return;
                }
                if (devInitTime > 3) {
                    return;
                }
                deviceInit();
                devInitTime++;
            }
        });
    }

}
