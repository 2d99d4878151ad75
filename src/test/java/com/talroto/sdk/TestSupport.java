/*
 * Static helpers shared by the Robolectric tests. await and settle idle the paused main looper in
 * a loop with short sleeps, so callbacks from server replies get run. findText, find, view and
 * click locate views by text, class or id name, and setStatic and setField write private fields by
 * reflection. reset() restores server config changed through config() and puts the SDK's
 * singletons and AppConfig flags back to their starting values; Result records what an
 * SDKResultListener was told.
 */
package com.talroto.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.stub.server.StubServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Shared test plumbing: the stub server, waiting for server callbacks on Robolectric's paused
 * main looper, finding views by their text, and resetting the SDK's static state between tests.
 */
public final class TestSupport {
    /**
     * Keys changed through config() in the current test; reset() reads only the keys.
     */
    private static final Map<String, String> changedConfig = new HashMap<>();
    /**
     * Value each key is restored to. putIfAbsent keeps the first default given, so a key set twice
     * still returns to its original value.
     */
    private static final Map<String, String> defaults = new HashMap<>();

    private TestSupport() {
    }

    public static StubServer server() {
        try {
            // Checked exceptions from starting the server are wrapped, so callers need no throws
            // clause.
            return StubServer.start(StubServer.assetsPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a stub server config value for this test; reset() puts it back. */
    public static void config(String key, String value, String defaultValue) {
        defaults.putIfAbsent(key, defaultValue);
        changedConfig.put(key, value);
        server().setConfig(key, value);
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The condition is tested right after each idle, so one that already holds returns
            // without sleeping. fail throws AssertionError, which ends the loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives background request threads time to post their results
                // before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets requests in flight finish and their callbacks run. */
    public static void settle() {
        // Unlike await, this has no condition: it always idles for about 300 ms, which lets tests
        // show that nothing more happens.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        // contentEquals compares with any CharSequence, so styled text matches by its content. The
        // search is depth-first in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(Dialog dialog, String text) {
        TextView view = findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no \"" + text + "\" in " + dialog);
        }
        view.performClick();
        // Idles so that the click handler and anything it posts run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root of the given type, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T view(Dialog dialog, String idName) {
        // Resolves the id by name in the package of the dialog's context, then searches only the
        // dialog's own views.
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        return dialog.findViewById(id);
    }

    public static <T extends View> T view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(id);
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Passing null as the target writes a static field; a private field works because of
            // setAccessible.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object target, String name, Object value) {
        try {
            Class<?> type = target.getClass();
            // Walks up from the runtime class through its superclasses until one declares the
            // field. When none does, the NoSuchFieldException is rethrown and then wrapped.
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the SDK's static state (singletons, config read from the server) back to a fresh start. */
    public static void reset() {
        // Server config is restored first, using the defaults recorded by config(), and then the
        // record is cleared.
        for (Map.Entry<String, String> e : changedConfig.entrySet()) {
            server().setConfig(e.getKey(), defaults.get(e.getKey()));
        }
        changedConfig.clear();
        // Nulling these static instances lets the next getInstance or init build fresh ones.
        setStatic(com.talroto.sdk.msdk.TalroToGameSDK.class, "instance", null);
        com.talroto.sdk.msdk.api.BaseGameApi.sdkapi = null;
        com.talroto.sdk.msdk.api.BaseGameApi.initParams = null;
        app.floatview.FloatManager.instance = null;
        setStatic(app.floatview.FloatButtonView.class, "windowManager", null);
        app.sdk.facade.SdkDelegate.globalListener = null;
        setStatic(app.sdk.facade.SdkFacade.class, "instance", null);
        setStatic(com.talroto.sdk.msdk.module.init.MSDKInitManager.class, "config", null);
        // Flags go back to the values the tests assume at start; for example, bindMode and
        // loginMode become "0" and the policy is shown.
        com.talroto.sdk.msdk.model.SDKConstant.isShowPolicy = true;
        com.talroto.sdk.http.api.client.FTHttpClient.appKey = null;
        app.sdk.AppConfig.isLogin = false;
        app.sdk.AppConfig.phoneBound = false;
        app.sdk.AppConfig.bindMode = "0";
        app.sdk.AppConfig.loginMode = "0";
        app.sdk.AppConfig.floatStatus = "1";
        app.sdk.AppConfig.certificationStyle = "0";
    }

    /** Runs the game's initSDK as a player would: agree to the policy, answer the permission request. */
    public static Result initSdk(android.app.Activity activity, Result init) {
        com.talroto.sdk.msdk.TalroToGameSDK sdk = com.talroto.sdk.msdk.TalroToGameSDK.getInstance();
        sdk.initSDK(activity, com.pellalix.channelsdk.MainAgent.SDK_APP_KEY, init);
        await("policy", () -> latestDialog() != null && latestDialog().isShowing());
        click(latestDialog(), "同意");
        // Relies on agreeing having made the SDK request permissions. The all-zero result array
        // answers PERMISSION_GRANTED (0) for each permission.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest p = shadowOf(activity).getLastRequestedPermission();
        sdk.onRequestPermissionsResult(activity, p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);
        await("init", init::done);
        return init;
    }

    /** Records what an SDK call reported. */
    public static class Result implements SDKResultListener {
        /**
         * Counts every callback, success or failure, so tests can assert that the listener ran
         * exactly once.
         */
        public int calls;
        public Bundle data;
        /**
         * Boxed so that null means onFail never ran; tests check success with assertNull(code).
         */
        public Integer code;
        public String msg;

        @Override
        public void onSuccess(Bundle args) {
            calls++;
            data = args;
        }

        @Override
        public void onFail(int code, String msg) {
            calls++;
            this.code = code;
            this.msg = msg;
        }

        public boolean done() {
            return calls > 0;
        }
    }
}
