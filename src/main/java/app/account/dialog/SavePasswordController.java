/*
 * Runs the quick account registration page. loadSavedAccount fetches a server-supplied account
 * name and password, decodes them and fills the fields unmasked. submitRegister validates the
 * input and registers through AccountApi, then passes the reply to LoginResultHandler. After a 200
 * reply, it closes the dialog and renders the credentials into an image that PayDataHelper saves.
 * loadSavedAccount and togglePasswordVisibility share passwordVisible, so the eye toggle continues
 * from whatever state the load left.
 */
package app.account.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.dialog.LoginDialog;

import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.login.result.LoginResultHandler;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.PayDataHelper;
import com.talroto.sdk.msdk.utils.ToastUtils;

import app.sdk.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePasswordController {
    private Context context;
    private LoginDialog dialog;
    /**
     * True means the next toggle reveals the password. loadSavedAccount sets it to false after
     * revealing the loaded one.
     */
    private boolean passwordVisible = true;
    private AccountApi client;
    public SavePasswordController(Context context, LoginDialog dialog, AccountApi client) {
        this.context = context;
        this.dialog = dialog;
        this.client = client;

    }

    /**
     * Multiplies by screen density and adds 0.5 before the int cast, so the result rounds to the
     * nearest pixel. At density 2.75, 390 dp gives 1072.5 + 0.5 = 1073 px.
     */
    public static int dpToPx(Context context, float dipValue) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)(dipValue * metrics.density + 0.5f);

    }
    /**
     * Inflates a detached layout, writes the account and password into it, and hides the logo when
     * AppConfig.hideLogo is "1". It then draws the view into its drawing cache and hands that
     * bitmap to PayDataHelper.saveImage.
     */
    private static void saveAccountImage(Context context,final String account, final String password){
        View view = View.inflate(context,LayoutUtil.getIdByName("sim_save_pwd_img","layout",context),null);
        TextView accountText = view.findViewById(LayoutUtil.getIdByName("accountTv","id",context));
        TextView pwdText = view.findViewById(LayoutUtil.getIdByName("pwdTv","id",context));
        ImageView logo = view.findViewById(LayoutUtil.getIdByName("sim_logo","id",context));
        if ("1".equals(AppConfig.hideLogo)){
            logo.setVisibility(View.GONE);
        }
        accountText.setText("游戏账号:"+account);
        pwdText.setText("游戏密码:"+password);
        // View生成适合的大小

        view.setDrawingCacheEnabled(true);
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A detached view has no size until measured and laid out. Fixing the bounds at 390 x 320
        // dp gives the cached bitmap a fixed size, whatever the measure pass produced.
        view.layout(0, 0, dpToPx(context, 390.0f), dpToPx(context, 320.0f));
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        PayDataHelper.saveImage(context,bitmap);
    }
    /**
     * The reply data is JSON whose "uinfo" string PayDataHelper decodes into a second JSON object
     * holding "vname" and "pwd". Both keys are read before any field is set, so a missing key or
     * bad JSON leaves both fields untouched and only prints the stack trace.
     */
    public void loadSavedAccount(final EditText edtAccount, final EditText edtPwd, final ImageView passwordImg) {
            client.requestAccount(new FTHttpClient.RequestCallback() {
                @Override
                public void onFail(int code, String msg) {
                }

                @Override
                public void onSuccess(ResponseData result) {
                    try {
                        JSONObject uInfoJson = new JSONObject(result.getData());
                        String uinfo = new PayDataHelper(context).decode(uInfoJson.getString("uinfo"));
                        LogUtil.w("getAccount uinfo received");
                        JSONObject uJsonObj = new JSONObject(uinfo);
                        String vname = uJsonObj.getString("vname");
                        String pwd = uJsonObj.getString("pwd");
                        edtAccount.setText(vname);
                        edtPwd.setText(pwd);
                        // Puts the cursor after the filled account name.
                        edtAccount.setSelection(edtAccount.getText().toString().length());
                        edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordImg.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", context));
                        // Keeps the flag in step with the unmasked field, so the next tap on the
                        // eye masks it.
                        passwordVisible = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Validates in order: empty account, empty password, then the agreement box. Each failure
     * shows a toast and sends nothing.
     */
    public void submitRegister(final EditText edtAccount, final EditText edtPwd, boolean agreed) {
        final String account = edtAccount.getText().toString();
        final String pwd = edtPwd.getText().toString();
        if (account.equals("")) {
            ToastUtils.showToast(context, "请输入您的账号");
        } else {
            if (pwd.equals("")) {
                ToastUtils.showToast(context, "请输入您的密码");
            } else {
                if (!agreed) {
                    ToastUtils.showToast(context, "请阅读用户协议后勾选同意");
                    return;
                } else {
                    client.register(account, pwd, new FTHttpClient.RequestCallback() {
                        @Override
                        public void onFail(int code, String msg) {
                        }
                        @Override
                        public void onSuccess(ResponseData result) {
                            AccountInfo info = new AccountInfo();
                            info.setPassword(pwd);
                            LoginResultHandler.handleResult(context, result,info,dialog.getListener());
                            if (result.getCode() == 200){
                                dialog.dismiss();
                                // Runs after the dialog closes, using the account and password
                                // captured from the fields when the request was sent.
                                saveAccountImage(context,account,pwd);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Swaps masking and the eye icon, then flips the shared flag. Unlike the login page's toggle,
     * it leaves the cursor where the field puts it.
     */
    public void togglePasswordVisibility(ImageView eyeIcon, EditText edtPwd) {
        if (passwordVisible) {
            edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeIcon.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", context));
        } else {
            edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeIcon.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", context));
        }
        passwordVisible = !passwordVisible;
    }

    public void openLoginHome() {
        dialog.showLoginPage();
    }
    public void openPhoneRegister(){
        dialog.showRegisterPage();
    }
}
