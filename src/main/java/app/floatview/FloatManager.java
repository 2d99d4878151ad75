/*
 * Shows a draggable floating button in the system window and swaps it with the menu dialog.
 * getInstance hands out one shared object; showFloat stores the context, creates the dialog once
 * and attaches the button when the status flag allows it and the user is logged in. Touch, click
 * and timer events all go through animHandler. Message 0 snaps the button to a side edge and three
 * seconds later slides two thirds of it out of view, message 1 slides it fully back, and message 2
 * opens the dialog, which removes the button. isAttached keeps adding and removing paired.
 */
package app.floatview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.sdk.AppConfig;

public class FloatManager extends FloatButtonView {

    /**
     * Set once by getInstance; the same object keeps the context, dialog and button between calls.
     */
    public static FloatManager instance;
    /**
     * Zero-length array used only as the monitor while creating instance.
     */
    public static byte[] lock = new byte[0];
    /**
     * True from the addView in addFloatView until hideFloat removes the view; showFloat checks it
     * so the button is not added twice.
     */
    public Boolean isAttached = false;
    private AnimatorSet showAnimator;
    /**
     * Delayed slide-out built by message 0; cancelled on touch down, when a new one is built, and
     * before the view is removed.
     */
    private AnimatorSet hideAnimator;
    private ObjectAnimator slideInAnimator = null;
    private ObjectAnimator slideOutAnimator = null;
    private MenuDialog dialog;

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static FloatManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FloatManager();
                }
            }
        }
        return instance;
    }

    /**
     * The context is stored even when nothing is shown, because showDialog and the handler test
     * it. With floatStatus "0" the button stays hidden; otherwise it is added only while the
     * dialog is closed and the button is not attached.
     */
    public void showFloat(Context context) {
        this.context = context;
        if (dialog == null) {
            dialog = new MenuDialog(context);
        }
        if (!AppConfig.floatStatus.equals("0")) {
            if (!dialog.isShowing() && !isAttached) {
                addFloatView(context);
            }
        }
    }

    /**
     * Reached through message 2 after a click and returns early if showFloat never ran. MenuDialog
     * brings the button back through showFloat on back press or a tap on its outer layer.
     */
    protected void showDialog() {
        if (context == null) {
            return;
        }
        dialog.show();
        hideFloat();
    }

    /**
     * Cancels the pending slide-out first, then detaches the view; an exception from removeView,
     * such as for a view that is not attached, is printed and ignored. isAttached is left as it is
     * here.
     */
    public void removeFloatView() {
        try {
            if (context == null || windowManager == null || floatButton == null) {
                return;
            }

            if (hideAnimator != null) {
                hideAnimator.cancel();
            }

            windowManager.removeView(floatButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFloat() {
        if (AppConfig.floatStatus.equals("0")) {
            // 为"0"时不显示浮窗
        } else {

            // isAttached is cleared before removal so a later showFloat can add the button again.
            if (isAttached) {
                isAttached = false;
                removeFloatView();
            }
        }
    }

    // 把浮窗加到WindowManager里
    private void addFloatView(Context context) {
        // Does nothing until showFloat has set a context, and while AppConfig.isLogin is false.
        if (this.context == null){
            return;
        }
        if (!AppConfig.isLogin){
            return;
        }

        // The three init steps run before addView on each attach, since addView needs the button
        // and its layoutParams.
        initScreenSize();
        initLayoutParams();
        initFloatButton();
        floatButton.setOnTouchListener(new DragTouchListener());
        floatButton.setOnClickListener(clickListener);
        windowManager.addView(floatButton, layoutParams);
        isAttached = true;

        // After 100 ms, message 0 snaps the button to an edge and schedules its partial hide.
        animHandler.sendEmptyMessageDelayed(0, 100);

    }

    /**
     * A Handler built without a Looper runs its messages on the thread that created FloatManager,
     * which therefore needs a looper.
     */
    private Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 执行隐藏动画操作：贴边后延时3秒收起一部分
                    if (context != null && floatButton != null && windowManager != null
                            && layoutParams != null){
                        // Example: for a button measured 90 px wide the slide is 90 * 2 / 3 = 60
                        // px toward that edge, leaving 30 px in view; the division is done on ints
                        // before negation.
                        if (isOnRightSide()) {
                            slideInAnimator = ObjectAnimator.ofFloat(
                                    floatButton,
                                    "translationX",
                                    0,
                                    floatButton.getMeasuredWidth() * 2 / 3);
                            layoutParams.x = screenWidth;
                        } else {
                            slideInAnimator = ObjectAnimator.ofFloat(
                                    floatButton,
                                    "translationX",
                                    0,
                                    -(floatButton.getMeasuredWidth() * 2 / 3));
                            layoutParams.x = 0;
                        }
                        // The message can arrive after hideFloat has detached the view, and
                        // updateViewLayout is only done while it is attached.
                        if (isAttached) {
                            windowManager.updateViewLayout(floatButton,
                                    layoutParams);
                        }

                        // A running set is cancelled so two slide-outs never overlap.
                        if (hideAnimator != null && hideAnimator.isStarted()) {
                            hideAnimator.cancel();
                        }
                        hideAnimator = new AnimatorSet();
                        hideAnimator.setTarget(floatButton);
                        hideAnimator.playTogether(slideInAnimator);
                        hideAnimator.setDuration(200);
                        // A 200 ms slide after a 3000 ms wait; a touch down during the wait
                        // cancels it.
                        hideAnimator.setStartDelay(3000);
                        hideAnimator.start();
                    }

                    break;
                case 1:
                    // 恢复完整显示
                    if (context != null && floatButton != null && windowManager != null
                            && layoutParams != null){
                    // Starts from the current translation, so a partly hidden button returns from
                    // wherever it stopped; a 10 ms run after 1 ms makes this near instant.
                    slideOutAnimator = ObjectAnimator.ofFloat(
                            floatButton,
                            "translationX",
                            floatButton.getTranslationX(), 0);
                    showAnimator = new AnimatorSet();
                    showAnimator.setTarget(floatButton);
                    showAnimator.playTogether(slideOutAnimator);
                    showAnimator.setDuration(10);
                    showAnimator.setStartDelay(1);
                    showAnimator.start();
                }
                    break;

                case 2:
                    // 打开主界面
                    showDialog();
                    break;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == floatButton) {
                // Message 0 is queued 100 ms ahead of message 2 at 200 ms, so the edge snap is
                // handled before the dialog opens.
                animHandler.sendEmptyMessageDelayed(0, 100);
                animHandler.sendEmptyMessageDelayed(2, 200);
            }
        }
    };

    /**
     * Returns true for every event, so the button's click listener runs only through the
     * performClick on ACTION_UP.
     */
    class DragTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (hideAnimator != null) {
                        hideAnimator.cancel();
                    }
                    touchOffsetX = event.getX(); // 触摸点在浮动窗口内的位置
                    touchOffsetY = event.getY();
                    touchX = event.getRawX();
                    // Y values subtract the status bar height so they match positions measured
                    // below the bar.
                    touchY = event.getRawY() - getStatusBarHeight();
                    positionX = event.getRawX();
                    positionY = event.getRawY() - getStatusBarHeight(); // 浮动窗口的坐标
                    // Each down and move queues message 1, bringing a partly hidden button fully
                    // back while it is touched.
                    animHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                case MotionEvent.ACTION_MOVE:
                    animHandler.sendEmptyMessageDelayed(1, 100);
                    positionX = event.getRawX();
                    positionY = event.getRawY() - getStatusBarHeight();
                    updatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // Screen size is read again on release so the side test and screenWidth use
                    // current values.
                    initScreenSize();
                    if (isClick(v)) {
                        floatButton.performClick();
                    } else {
                        // 过100毫秒再执行隐藏操作
                        animHandler.sendEmptyMessageDelayed(0, 100);
                        if (isOnRightSide()) {
                            // On the right side positionX is set past the screen by the button
                            // width, on the left to 0, and updatePosition then moves the button to
                            // that edge.
                            positionX = screenWidth
                                    + floatButton.getWidth();
                        } else {
                            positionX = 0;
                        }
                        updatePosition();
                    }
                    break;
            }
            return true;
        }
    }

}
