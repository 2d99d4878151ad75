/*
 * A process-wide singleton picks which login dialog to open and handles logout. login hides the
 * float view, reads the stored user name and password, and opens the manual LoginDialog when
 * either is empty. AutoLoginDialog opens only when loginMode is "1" and the stored login flag is
 * set. logout clears that flag, so the next login in that mode opens the manual dialog.
 */
package app.login.dialog;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.ZipString;

import app.sdk.AppConfig;
import app.floatview.FloatManager;

public class LoginManager {

    private boolean loggedIn = false;
    private static LoginManager instance;

    private static LoginManager createInstance() {
        // Locks on the class and checks again, so concurrent first calls share one instance. Later
        // calls take the unlocked path in getInstance.
        synchronized (LoginManager.class) {
            if(instance == null) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    public static LoginManager getInstance() {
        if(instance != null) {
            return instance;
        }
        instance = createInstance();
        return instance;
    }

    /**
     * 登出
     */
    public void logout(Context context,SDKResultListener listener) {
        // The float view is hidden before the login flag is cleared and the listener gets success
        // with an empty Bundle.
        FloatManager.getInstance().hideFloat();
        LoginDataConfig.setIsLogin(context, false);
        listener.onSuccess(new Bundle());

    }

    public void login(Context context,SDKResultListener listener){
        FloatManager.getInstance().hideFloat();
        // A null context returns without calling the listener, after the float view has already
        // been hidden.
        if(context == null) {
            return;
        }

        String un = LoginDataConfig.getAccountUname(context);
        String pwd = LoginDataConfig.getAccountPwd(context);
        String password = ZipString.zipString2Json(pwd);
        // The password is checked after ZipString conversion. For example, name "abc" with an
        // empty converted password still opens the manual dialog.
        if(un.equals("") || "".equals(password)){
            new LoginDialog(context,listener).show();
        }else{
            if(AppConfig.loginMode.equals("1")){
                // 自动登录下判断用户有没有进行过登陆
                if(LoginDataConfig.getIsLogin(context)){
                    new AutoLoginDialog(context, listener).show();
                }else{
                    new LoginDialog(context,listener).show();
                }
            } else {
                new LoginDialog(context,listener).show();
            }
        }
    }
}
