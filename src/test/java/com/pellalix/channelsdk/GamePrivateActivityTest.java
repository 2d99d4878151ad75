/*
 * Launches GamePrivateActivity against the stub server, waits for the SDK's policy dialog and
 * checks both answers. Agreeing starts NirvanaPlayerActivity and finishes the launcher; declining
 * starts nothing and leaves the launcher running. Both tests go through launchAndShowPolicy, which
 * drives the activity and returns the dialog, and each step is printed to standard output.
 */
package com.pellalix.channelsdk;

import static com.talroto.sdk.TestSupport.await;
import static com.talroto.sdk.TestSupport.click;
import static com.talroto.sdk.TestSupport.findText;
import static com.talroto.sdk.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the launcher shows the SDK's policy dialog against the stub server. This is
 * also the README's start command, so it prints what it shows and what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePrivateActivityTest {

    @Before
    public void setUp() {
        // Reset runs before the server starts, so the launcher's policy check sees no state left
        // by other tests.
        TestSupport.reset();
        TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private Dialog launchAndShowPolicy(ActivityController<GamePrivateActivity> controller) {
        System.out.println("Launching " + GamePrivateActivity.class.getName());
        // setup() runs create, start and resume. The dialog may only appear after a server reply,
        // hence the await.
        controller.setup();
        await("the policy dialog", () -> latestDialog() != null && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        // The title is matched by the text it shows, searched under the window's decor view.
        TextView title = findText(dialog.getWindow().getDecorView(), "用户协议与隐私政策");
        assertNotNull(title);
        System.out.println("Shown: policy dialog \"" + title.getText() + "\" with buttons 同意 / 不同意");
        return dialog;
    }

    @Test
    public void agreeingStartsTheGameAndFinishes() {
        ActivityController<GamePrivateActivity> controller = Robolectric.buildActivity(GamePrivateActivity.class);
        Dialog dialog = launchAndShowPolicy(controller);
        click(dialog, "同意");
        GamePrivateActivity activity = controller.get();
        // getNextStartedActivity returns the intent the shadow recorded when the launcher called
        // startActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NirvanaPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        System.out.println("After 同意: started " + next.getComponent().getShortClassName()
                + ", GamePrivateActivity finishing=" + activity.isFinishing());
    }

    @Test
    public void decliningStaysOnThePolicyScreen() {
        ActivityController<GamePrivateActivity> controller = Robolectric.buildActivity(GamePrivateActivity.class);
        Dialog dialog = launchAndShowPolicy(controller);
        click(dialog, "不同意");
        GamePrivateActivity activity = controller.get();
        // Null means the launcher started nothing after the decline.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        System.out.println("After 不同意: no activity started, GamePrivateActivity stays");
    }
}
