/*
 * Exit prompt showing an ad image over a translucent background, with exit and continue buttons.
 * onCreate reads the ad from ExitManager's static exitAdInfo, so that field must be set before the
 * dialog is shown. Exiting clears AppConfig.exitFlag and then calls the ExitListener; continuing
 * only dismisses the dialog.
 */
package app.sdk.ui.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sdk.AppConfig;
import app.sdk.model.ExitAdInfo;

import com.talroto.sdk.msdk.utils.ImageLoader;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class ExitDialog extends Dialog{
	private Context context;
	private ExitListener listener;
	private String imageUrl;
	private String link;
	private ImageLoader imageLoader; 
	private ExitAdInfo adInfo;
	private Drawable drawable;
	private RelativeLayout exitLayout;

	public ExitDialog(Context context,ExitListener listener) {
		// Resolves the sim_MyDialogStyle theme by name through LayoutUtil and passes it on to the
		// three-argument constructor.
		this(context, LayoutUtil.getIdByName("sim_MyDialogStyle", "style", context),listener);
	}
	public ExitDialog(Context context,int theme,ExitListener listener) {
		super(context, theme);
		imageLoader=new ImageLoader(context);
		this.context=context;
		this.listener=listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v=LayoutUtil.inflate(context, "sim_exit_dialog");
		ImageView exitResImg=v.findViewById(LayoutUtil.getIdByName("sim_img_exit_res", "id", context));
		TextView btnExit=v.findViewById(LayoutUtil.getIdByName("sim_btn_exit_game", "id", context));
		TextView btnContinue=v.findViewById(LayoutUtil.getIdByName("sim_btn_enter_bbs", "id", context));
		exitLayout=v.findViewById(LayoutUtil.getIdByName("sim_exit_bg", "id", context));
		AppUtils.setTextViewColor(context, btnContinue);
		// Alpha runs from 0 to 255, so 150 leaves the background about 59% opaque.
		exitLayout.getBackground().setAlpha(150);
		adInfo=ExitManager.exitAdInfo;
		imageUrl=adInfo.getImageUrl();
		link=adInfo.getLink();
		if (exitResImg==null) {
			LogUtil.e("exitResImg");
		}
		if (drawable!=null) {
			exitResImg.setImageDrawable(drawable);
		}else {
			// A bitmap returned at once is set straight away; otherwise the callback sets it on
			// the view once loading finishes.
			Bitmap bitmap=imageLoader.loadBitmap(imageUrl, exitResImg, new ImageLoader.ImageCallback() {
				
				@Override
				public void onImageLoaded(Bitmap bitmap, ImageView imageView, String url) {
					imageView.setImageBitmap(bitmap);				
				}
			});
			if (bitmap!=null) {
				exitResImg.setImageBitmap(bitmap);
			}
		}
		exitResImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty link makes the image click do nothing; any other value is opened with
				// an ACTION_VIEW intent.
				if (link.equals("")) {
				}else {
					Uri uri = Uri.parse(link);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					context.startActivity(intent);
				}
			}
		});
		
		btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Cleared before the listener runs, so code in onExit already sees the flag as
				// false.
				AppConfig.exitFlag=false;
				listener.onExit();
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				LogUtil.w("继续游戏");
			}
		});
		// Set last, after all views and listeners are wired; the view wraps its content rather
		// than filling the window.
		this.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public interface ExitListener{
		void onExit();
	}
}
