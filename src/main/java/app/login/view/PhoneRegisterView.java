/*
 * Builds the dialog content for registering with a phone number, a code and a password, and
 * forwards the user's actions to an AccountPresenter. createView inflates the layout by resource
 * name, looks up every widget into fields, keeps the agreement flag in step with the checkbox and
 * builds the two web-page dialogs for the agreement and policy links. initView then gives all
 * clickable views one shared listener, which routes each click to a presenter call or to one of
 * those dialogs. initView reads the fields that createView fills, so createView must run first,
 * and setPresenter must be called before the first click reaches the presenter.
 */
package app.login.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.dialog.AccountPresenter;
import app.sdk.ui.base.BaseDialogContent;

import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.module.views.AgreementDialog;
import com.talroto.sdk.msdk.module.views.WebPageDialog;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class PhoneRegisterView extends BaseDialogContent {
    private EditText phoneInput;
    private TextView sendCodeView;
    private EditText codeInput;
    private EditText pwdInput;
    private ImageView eyeIcon;
    private Button loginButton;
    private LinearLayout regAccountLayout, homeLayout;
    private CheckBox agreeCheckBox;
    private TextView userAgreementView,policyView;
    /**
     * Stays null until setPresenter is called; every click on the code, eye, login and navigation
     * views is sent straight to it.
     */
    private AccountPresenter presenter;
    private AgreementDialog parentView;
    private View rootView;
    /**
     * Mirrors the agreement checkbox and is passed to submitPhoneRegister, so it starts false until
     * the user ticks the box.
     */
    private boolean agreed = false;
    /**
     * Each dialog is built once in createView and reused on every click on its link, so it keeps
     * the same title and URL for the life of this view.
     */
    private WebPageDialog userDialog, policyDialog;

    public PhoneRegisterView(Context context, AgreementDialog parentView) {
        super(context);
        this.parentView = parentView;
    }

    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View createView() {
        rootView = LayoutUtil.inflate(context, "sim_login_reg_by_phone");
        // Each id is looked up by its resource name with type "id" in this context, so renaming a
        // view in the layout file means changing the matching string here.
        phoneInput = rootView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_userPhone", "id", this.context));
        sendCodeView = rootView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_getVerificationCode", "id", this.context));
        codeInput = rootView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_verificationCode", "id", this.context));
        pwdInput = rootView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_pwd", "id", this.context));
        eyeIcon = rootView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_eye", "id", this.context));
        loginButton = rootView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_loginBtn", "id", this.context));
        regAccountLayout = rootView.findViewById(LayoutUtil.getIdByName("sim_login_home_regaccount", "id", this.context));
        homeLayout = rootView.findViewById(LayoutUtil.getIdByName("sim_login_home", "id", this.context));
        agreeCheckBox = rootView.findViewById(LayoutUtil.getIdByName("sim_login_user_agree", "id", this.context));
        userAgreementView = rootView.findViewById(LayoutUtil.getIdByName("user", "id", this.context));
        policyView = rootView.findViewById(LayoutUtil.getIdByName("policy", "id", this.context));

        // The flag follows every change of the check state, whether it comes from a tap or from
        // code, so a later submit always sends the current state.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                agreed = b;
            }
        });
        AppUtils.setButtonColor(context,loginButton);
        AppUtils.setTextViewColor(context,sendCodeView);

        // The dialog title is the link's own text, cast to String, so the link view must hold
        // plain text when this runs.
        userDialog = new WebPageDialog(context, true, true, (String) userAgreementView.getText());
        userDialog.setUrl(SDKConstant.userUrl);

        policyDialog = new WebPageDialog(context, true, true, (String) policyView.getText());
        policyDialog.setUrl(SDKConstant.policyUrl);
        return rootView;
    }

    @Override
    public void initView() {
        // One listener serves every view and picks its branch by comparing the clicked view by
        // reference with the fields. Each view matches at most one branch, and the checkbox
        // matches none, so its state reaches agreed only through the change listener.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == sendCodeView) {
                    // Both the phone input and the send-code text view are passed, so the
                    // presenter can read the number and work on the code view itself.
                    presenter.requestSmsCode(phoneInput, sendCodeView);
                }
                if (view == eyeIcon) {
                    presenter.togglePasswordVisibility(eyeIcon, pwdInput);
                }
                if (view == loginButton) {
                    // The input views are passed as they are, not their text, together with the
                    // agreement flag as the checkbox last set it.
                    presenter.submitPhoneRegister(phoneInput, pwdInput, codeInput, agreed);
                }
                if (view == regAccountLayout) {
                    presenter.openAccountRegister();
                }
                if (view == homeLayout) {
                    presenter.openLoginHome();
                }
                if(view == userAgreementView){
                    userDialog.show();
                }
                if(view == policyView){
                    policyDialog.show();
                }
            }
        };
        // The listener goes on only after createView has filled the fields; before that these
        // calls would run on null views.
        sendCodeView.setOnClickListener(click);
        eyeIcon.setOnClickListener(click);
        loginButton.setOnClickListener(click);
        homeLayout.setOnClickListener(click);
        regAccountLayout.setOnClickListener(click);
        agreeCheckBox.setOnClickListener(click);
        userAgreementView.setOnClickListener(click);
        policyView.setOnClickListener(click);
    }
}
