/*
 * Runs the account-and-password login page. Tapping the account field's arrow builds a drop-down
 * of saved accounts once, then reuses it; picking a row fills both fields. submitLogin sends the
 * typed credentials through AccountApi and passes the reply to LoginResultHandler. On a 200 reply,
 * AppConfig.phoneBound, AppConfig.bindMode and GameBindStore decide whether the dialog closes or
 * moves to the phone-binding page. The remaining public methods switch LoginDialog to other pages
 * or toggle password masking.
 */
package app.account.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.login.dialog.adapter.AccountAdapter;
import app.login.dialog.LoginDialog;
import app.sdk.prefs.GameBindStore;

import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.login.result.LoginResultHandler;
import com.talroto.sdk.msdk.model.login.AccountInfo;
import com.talroto.sdk.msdk.utils.AccountStore;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

import app.sdk.AppConfig;

import java.util.List;

public class AccountLoginController {
    private Context context;
    private LoginDialog dialog;
    /**
     * True means the next toggle reveals the password. It is flipped after every toggle, so it
     * holds the state to switch to, not the current one.
     */
    private boolean passwordVisible = true;
    /**
     * Time of the previous popup-toggle tap in milliseconds. Only isDoubleClick reads and writes
     * it.
     */
    protected long lastClickTime = 0;
    private AccountAdapter adapter;
    private AccountApi client;

    /**
     * Created on the first toggleAccountPopup call and reused afterwards, so the saved account
     * list is read only once per controller.
     */
    private PopupWindow popup;
    /**
     * Backs both the adapter and the row click handler, so a clicked row index points into this
     * same list.
     */
    private List<AccountInfo> accounts;


    public AccountLoginController(Context context, LoginDialog dialog, AccountApi client) {
        this.context = context;
        this.dialog = dialog;
        this.client = client;

    }
    /**
     * Wraps the stored accounts in a ListView inside a focusable PopupWindow as wide as
     * linearLayout. getWidth returns 0 before layout, so this should run only once the row is laid
     * out, as it does from a tap.
     */
    private void buildAccountPopup(final TextView edtAccount, final TextView edtPwd, final LinearLayout linearLayout) {
        AccountStore accountStorage = new AccountStore(context);
        accounts = accountStorage.getAccounts(context);
        ListView listView = new ListView(context);
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(null);
        listView.setBackgroundResource(LayoutUtil.getIdByName("sim_bg_pop", "drawable", context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (popup != null) {
                    popup.dismiss();
                }
                // The index comes from the adapter built on the same list, so tapping the third
                // row fills the fields from accounts.get(2).
                edtAccount.setText(accounts.get(index).getUname());
                edtPwd.setText(accounts.get(index).getPassword());
            }
        });
        popup = new PopupWindow(listView, linearLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Gives the popup a background so that, together with setOutsideTouchable, a touch outside
        // closes it on older platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        adapter = new AccountAdapter(context, accounts);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void openAccountRegister() {
        dialog.showQuickRegisterPage();
    }

    /**
     * Validates in order: empty account, then empty password. Each shows a toast and sends
     * nothing. Only when both are filled is a login request made.
     */
    public void submitLogin(EditText edtAccount, final EditText edtPwd) {
        final String account = edtAccount.getText().toString();
        final String pwd = edtPwd.getText().toString();
        if (account.equals("")) {
            ToastUtils.showToast(context, "请输入您的账号");
        } else {
            if (pwd.equals("")) {
                ToastUtils.showToast(context, "请输入您的密码");
            } else {

                client.login(account, pwd, new FTHttpClient.RequestCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                    }
                    @Override
                    public void onSuccess(ResponseData result) {
                        // Only the typed password is set here before the reply and this object go
                        // to LoginResultHandler.
                        AccountInfo info = new AccountInfo();
                        info.setPassword(pwd);
                        LoginResultHandler.handleResult(context, result,info,dialog.getListener());
                        // After a 200 reply: phoneBound closes the dialog. Otherwise bindMode "0"
                        // closes it, "1" shows the bind page only until GameBindStore reports the
                        // check done, and "2" shows it every time. Any other bindMode leaves the
                        // dialog open.
                        if (result.getCode() == 200){
                            if (AppConfig.phoneBound) {
                                 dialog.dismiss();
                            } else {
                                if (AppConfig.bindMode.equals("0")) {
                                    dialog.dismiss();
                                } else if (AppConfig.bindMode.equals("1")) {
                                    if (!GameBindStore.isGameBindChecked(context)) {
                                        dialog.showBindPhonePage();
                                    } else {
                                        dialog.dismiss();
                                    }
                                } else if (AppConfig.bindMode.equals("2")) {
                                    dialog.showBindPhonePage();
                                    // Blocks back and outside cancel, so the user cannot leave the
                                    // binding page without finishing it.
                                    dialog.setCancelable(false);
                                }
                            }
                        }
                    }
                }, true);

            }
        }
    }

    /**
     * Ignores taps within 500 ms of the previous one. Otherwise it shows the popup under
     * linearLayout if hidden, or dismisses it if showing. A freshly built popup is not showing
     * yet, so the first tap opens it.
     */
    public void toggleAccountPopup(final EditText edtAccount,final EditText edtPwd, LinearLayout linearLayout) {
        if (isDoubleClick()) {
            return;
        }
        if (popup != null) {
            if (!popup.isShowing()) {
                popup.showAsDropDown(linearLayout);
            } else {
                popup.dismiss();
            }
        } else {
            buildAccountPopup(edtAccount, edtPwd, linearLayout);
            if (!popup.isShowing()) {
                popup.showAsDropDown(linearLayout);
            } else {
                popup.dismiss();
            }
        }
    }

    /**
     * Swaps the transformation method and the eye icon, then flips the flag.
     */
    public void togglePasswordVisibility(ImageView passwordImg, EditText passwordEdt) {
        if (passwordVisible) {
            passwordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordImg.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", context));
        } else {
            passwordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordImg.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", context));

        }
        passwordVisible = !passwordVisible;
        // Moves the cursor back to the end, since swapping the transformation method changes the
        // selection.
        passwordEdt.setSelection(passwordEdt.getText().toString().length());
    }
    public void openFindPassword() {
        dialog.showResetPasswordPage();
    }

    /**
     * Returns true when less than 500 ms has passed since the previous call. lastClickTime is
     * updated even on rejected taps. Example: taps at 1000, 1300 and 1900 ms give false, true,
     * false. The first call ever compares against 0, so it is never rejected.
     */
    protected synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick = false;
        if (currentTime - lastClickTime < 500) {
            isClick = true;
        }
        lastClickTime = currentTime;
        return isClick;
    }

    public void openPhoneRegister(){
        dialog.showRegisterPage();
    }
}
