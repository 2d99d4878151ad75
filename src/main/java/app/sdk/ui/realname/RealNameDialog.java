/*
 * Real-name certification dialog built on the login dialog layout: onCreate inflates the layout,
 * sets its title, hides the close button and version text, then builds the certification and
 * agreement views bound to this dialog. setContentContainer swaps one view into the content frame,
 * and refreshContent uses it to show the certification view.
 */
package app.sdk.ui.realname;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.AppConfig;
import app.login.view.AgreementView;
import app.login.view.CertificationView;

import com.talroto.sdk.msdk.utils.LayoutUtil;

public class RealNameDialog extends Dialog 
{
   
    private Context context;
    private CertificationView certificationView;
    private AgreementView agreementView;
    private FrameLayout contentLayout;
    private TextView versionText;
    private TextView titleText;
    private ImageView closeButton;

    public RealNameDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    private void initContentViews()
    {
        this.certificationView = new CertificationView(context, this);
        this.agreementView = new AgreementView(context, this);
    }

    private void initViews()
    {
        // The theme is set on the dialog's context before setContentView, so the layout inflated
        // next picks it up.
        getContext().setTheme(LayoutUtil.getIdByName("sim_common_Mdialog", "style", context));
        setContentView(LayoutUtil.getIdByName("sim_login_dialog", "layout", context));
        contentLayout = findViewById(LayoutUtil.getIdByName("content", "id", context));
        versionText = findViewById(LayoutUtil.getIdByName("sdkVersion", "id", context));
        titleText = findViewById(LayoutUtil.getIdByName("sim_login_title", "id", context));
        closeButton = findViewById(LayoutUtil.getIdByName("sim_login_close", "id", context));
        // Replaces the title text that the shared login layout provides.
        titleText.setText("实名认证");
        closeButton.setVisibility(View.GONE);
        if("1".equals(AppConfig.mode))
        {
            versionText.setVisibility(View.GONE);
        }
        
        this.versionText.setVisibility(View.GONE);
        
        // The content views receive this dialog, so they are built only after its views exist.
        initContentViews();
    }

    public void setContentContainer(View contentView)
    {
        // Before onCreate contentLayout is null, so the call is ignored; afterwards the frame
        // holds only the latest view, since earlier children are removed first.
        if(contentLayout != null && context != null)
        {
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
        }
    }

    /**
     * Call only after onCreate. The certification view is created in initViews.
     */
    public void refreshContent()
    {
        setContentContainer(certificationView.getView());

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every view is created here, so setContentContainer and refreshContent take effect only
        // once this has run.
        initViews();
    }

}
