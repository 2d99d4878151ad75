package app.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Field;

import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 悬浮球
 */
public class FloatButtonView
{

    protected ImageView floatButton;//悬浮球

    /**
     * Static; getWindowManager sets it to the window manager of the context it is given.
     */
    protected static WindowManager windowManager;//窗口管理器

    protected WindowManager.LayoutParams layoutParams;//窗口管理器参数

    protected Context context;

    protected float touchX;//触摸按钮时x坐标

    protected float touchY;//触摸时按钮Y坐标

    protected float positionX;//位置

    protected float positionY;//位置y

    protected float touchOffsetX;//移动x坐标

    protected float touchOffsetY;//移动y坐标

    protected int statusBarHeight;//statusBar高度

    protected SharedPreferences prefs;//存储悬浮球区域

    /** 屏幕宽度 */
    protected int screenWidth = 0;

    protected int screenHeight = 0;//屏幕高度

    /**
     * 通过WindowManager悬浮
     */
    protected static WindowManager getWindowManager(final Context context)
    {
        // Taken from each context anew: a previous activity's window manager holds another token.
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        return windowManager;
    }

    /**
     * 获取屏幕高度和宽度
     */
    protected void initScreenSize()
    {
        screenWidth = FloatButtonView.getWindowManager(context).getDefaultDisplay().getWidth();//获取屏幕宽度
        screenHeight = FloatButtonView.getWindowManager(context).getDefaultDisplay().getHeight();//获取屏幕高度
    }

    /**
     * 是否为点击事件
     */
    protected boolean isClick(final View v)
    {
        // A move under 12 px on both axes counts as a click rather than a drag.
        return (Math.abs(Math.abs(touchX) - Math.abs(positionX)) < 12)
                && (Math.abs(Math.abs(touchY) - Math.abs(positionY)) < 12);
    }

    /**
     * 计算状态栏高度
     */
    protected int getStatusBarHeight()
    {
        // Zero means not yet computed. If the lookup fails, it stays 0 and is retried on each
        // call.
        if(statusBarHeight == 0)
        {
            try
            {
                Class< ? > c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = field.getInt(obj);
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    /**
     * 初始化layoutParams
     */
    protected void initLayoutParams()
    {
        // The type set here is overridden below. An attached-dialog type needs the activity window
        // token.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // The token is null until the decor view is attached, so call this after the activity
        // window is shown.
        layoutParams.token = ((Activity) context).getWindow().getDecorView().getWindowToken();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        prefs = ((Activity) context).getPreferences(Activity.MODE_PRIVATE);   
        positionX = prefs.getFloat("x", 0);
        // initScreenSize must run first. Otherwise the default y is 0; with a height of 1920 it is
        // 960.
        positionY = prefs.getFloat("y", screenHeight / 2);
        layoutParams.x = (int)positionX;
        layoutParams.y = (int)positionY;
    }

    /**
     * 创建悬浮球按钮
     */
    protected void initFloatButton()
    {
        floatButton = new ImageView(context);
        floatButton.setImageResource(LayoutUtil.getIdByName("sim_float_button_icon", "drawable", context));
    }
 /**
  * 是否位于屏幕右半边
  */
    protected boolean isOnRightSide()
    {
        // Integer division, so a width of 1081 gives a threshold of 540.
        return (positionX > (screenWidth / 2));
    }

    /**
     * 更新按钮位置并保存
     */
    protected void updatePosition()
    {
        // Skipped until the window manager, button and params all exist.
        if((windowManager == null) || (floatButton == null) || (layoutParams == null))
        {
            return;
        }

        layoutParams.x = (int)(positionX - touchOffsetX);
        layoutParams.y = (int)(positionY - touchOffsetY);
        windowManager.updateViewLayout(floatButton, layoutParams);
        SharedPreferences.Editor editor = prefs.edit();
        // Only a right-side x is kept; left-side positions save 0. With a width of 1080, a touch at
        // x = 600 keeps the button's x and one at x = 300 saves 0. The saved x and y are the button's
        // place (the touch less its offset), which initLayoutParams restores as it is.
        if(isOnRightSide()){
        	 editor.putFloat("x", layoutParams.x);
        }else {
        	editor.putFloat("x", 0);
		}	  
        editor.putFloat("y", layoutParams.y);
        editor.commit();
    }
}
