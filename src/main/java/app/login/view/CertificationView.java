/*
 * Collects a real name and an ID number, checks them locally and submits them through AccountApi's
 * certify call. A response with code 200 dismisses the dialog and sets
 * AppConfig.certificationPassed; any other result leaves it open with the message shown as a
 * toast. The close button is hidden when AppConfig.certificationStyle is "2". initView relies on
 * the widgets found in createView, so it must run afterwards.
 */
package app.login.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.AccountApi;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import app.sdk.AppConfig;
import app.sdk.ui.base.BaseDialogContent;

public class CertificationView extends BaseDialogContent {
    private View contentView;

    private EditText nameInput;
    private EditText idInput;
    private Button completeButton;
    private Button closeButton;
    private AccountApi apiClient;

    private Dialog dialog;

    public CertificationView(Context context, Dialog dialog) {
        super(context);
        this.dialog = dialog;
        apiClient = new AccountApi(context);
    }

    /**
     * 完成实名认证提交
     */
    private void submitCertification() {
        String name = nameInput.getText().toString();
        String userId = idInput.getText().toString();
        // Emptiness is checked before length, so an empty field gets its own message rather than
        // the length message.
        if (name.equals("")) {
            ToastUtils.showToast(context, "请输入您的名字");
            return;
        }
        if (userId.equals("")) {
            ToastUtils.showToast(context, "请输入您的身份证号");
            return;
        }
        // Lengths count Java chars. A one-character name is rejected and two pass; an ID needs at
        // least 15 characters, so a 14-character one shows the error while 15 or 18 pass.
        if (name.length() < 2) {
            ToastUtils.showToast(context, "姓名最少2个字");
            return;
        }
        if (userId.length() < 15) {
            ToastUtils.showToast(context, "身份证号错误");
            return;
        }

        apiClient.certify(userId, name, new FTHttpClient.RequestCallback() {
            @Override
            public void onFail(int code, String errMsg) {
                ToastUtils.showToast(context, errMsg);
            }

            @Override
            public void onSuccess(ResponseData data) {
                // The server message is shown for every response, including failures reported with
                // a non-200 code.
                ToastUtils.showToast(context, data.getMsg());
                if (data.getCode() == 200) {
                    //认证成功
                    dialog.dismiss();
                    AppConfig.certificationPassed = true;
                }
            }
        }, true);
    }

    @Override
    public View createView() {
        contentView = LayoutUtil.inflate(context, "sim_certification_view");
        //获取控件

        nameInput = contentView.findViewById(LayoutUtil.getIdByName("sim_cert_name", "id", context));
        idInput = contentView.findViewById(LayoutUtil.getIdByName("sim_cert_userId", "id", context));
        completeButton = contentView.findViewById(LayoutUtil.getIdByName("sim_cert_completeBtn", "id", context));
        closeButton = contentView.findViewById(LayoutUtil.getIdByName("sim_close_btn", "id", context));

        AppUtils.setButtonColor(context, completeButton);

        String certStyle = AppConfig.certificationStyle;
        // certificationStyle must be non-null here, since equals is called on it.
        if (certStyle.equals("2")) {
            //强制认证
            closeButton.setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void initView() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == completeButton) {
                    submitCertification();
                }
                if (view == closeButton) {
                    dialog.dismiss();
                }
            }
        };
        // The inputs share the listener but match no branch, so only the two buttons trigger
        // actions.
        nameInput.setOnClickListener(listener);
        idInput.setOnClickListener(listener);
        completeButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }
}
