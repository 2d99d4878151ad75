/*
 * Runs TalroToGameSDK.initSDK on a NirvanaPlayerActivity against the stub server and follows it
 * through the policy dialog, the permission request, the splash, the emulator warning and device
 * activation. Helpers start init with a fresh Result, wait for the policy dialog or a new
 * permission request, answer that request through onRequestPermissionsResult, and read the SDK's
 * private activation counter. Tests change server config through config() and the SDK's statics
 * through setStatic, and reset() in setUp and tearDown puts both back.
 */
package com.talroto.sdk.msdk;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.talroto.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import app.sdk.AppConfig;
import com.pellalix.channelsdk.MainAgent;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.TestSupport;
import com.talroto.sdk.TestSupport.Result;
import com.talroto.sdk.http.api.ApiUrls;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.api.gamesdk.XmChannelSDK;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.module.init.MSDKInitManager;
import com.talroto.sdk.msdk.module.views.SDKPrivacyPolicyDialog;
import com.talroto.sdk.msdk.module.views.SDKSplashDialog;
import com.talroto.sdk.msdk.module.views.TipDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitFlowTest {
    private static final String KEY = MainAgent.SDK_APP_KEY;
    private Activity a;

    @Before
    public void setUp() {
        TestSupport.reset();
        server();
        a = Robolectric.buildActivity(NirvanaPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private Result init(String key) {
        Result r = new Result();
        TalroToGameSDK.getInstance().initSDK(a, key, r);
        return r;
    }

    private Dialog awaitPolicy() {
        // Matches on the dialog's class as well, so a splash or tip dialog does not satisfy the
        // wait.
        await("policy dialog", () -> latestDialog() instanceof SDKPrivacyPolicyDialog && latestDialog().isShowing());
        return latestDialog();
    }

    private PermissionsRequest awaitAsk(PermissionsRequest old) {
        // Compares by identity, so only a new request object counts; the caller passes the
        // previous request to wait for the next one.
        await("permission request", () -> shadowOf(a).getLastRequestedPermission() != old);
        return shadowOf(a).getLastRequestedPermission();
    }

    private void answer(PermissionsRequest p, int result) {
        int[] res = new int[p.requestedPermissions.length];
        Arrays.fill(res, result);
        TalroToGameSDK.getInstance().onRequestPermissionsResult(a, p.requestCode, p.requestedPermissions, res);
    }

    /**
     * The first test expects getOaid to return this value.
     */
    private void androidId(String id) {
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * devInitTime is declared on BaseGameApi, so it is looked up there and read from the
     * TalroToGameSDK instance.
     */
    private int devInitTime() throws Exception {
        Field f = BaseGameApi.class.getDeclaredField("devInitTime");
        f.setAccessible(true);
        return f.getInt(TalroToGameSDK.getInstance());
    }

    @Test // accept + any permission answer -> config, OAID, Xiaomi platform, activation, listener once; a second run skips the dialog
    public void initReachesListenerAfterConsentAndPermissions() {
        String id = UUID.randomUUID().toString();
        androidId(id);
        int devices = server().activatedDevices();
        // Cleared so that the later endsWith check shows the game config set the URL during this
        // run.
        ApiUrls.accountUrl = "";
        Result r = init(KEY);
        click(awaitPolicy(), "同意");
        PermissionsRequest p = awaitAsk(null);
        // Settling before the answer shows that init does not finish while the permission request
        // is open.
        settle();
        assertFalse(r.done());
        // Even a denied answer lets init complete with no error code.
        answer(p, PERMISSION_DENIED);
        await("init", r::done);
        assertNull(r.msg, r.code);
        assertTrue(BaseGameApi.sdkapi instanceof XmChannelSDK);
        assertEquals("0", SDKDataConfig.getCdata(a));
        await("activation", () -> server().activatedDevices() == devices + 1);
        await("game config", () -> "1".equals(AppConfig.loginMode) && ApiUrls.accountUrl.endsWith("/menu/account"));
        assertEquals(id, TalroToGameSDK.getInstance().getOaid(a));
        // Counts the dialogs shown so far. The second init must add none, so it skips the policy
        // dialog, although it still asks for permissions.
        int shown = ShadowDialog.getShownDialogs().size();
        Result r2 = init(KEY);
        answer(awaitAsk(p), PERMISSION_GRANTED);
        await("second init", r2::done);
        settle();
        assertNull(r2.code);
        // Each listener must have been called exactly once, even after the extra settle.
        assertEquals(1, r.calls);
        assertEquals(1, r2.calls);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test // unknown key -> the server's refusal; decline -> 209 from initSDK, 212 from showPolicyView; nothing goes on
    public void refusalsAndDeclines() {
        Result r = init("unknown_key");
        await("refusal", r::done);
        assertEquals(Integer.valueOf(201), r.code);
        assertEquals("app key unknown", r.msg);
        assertNull(latestDialog());
        r = init(KEY);
        click(awaitPolicy(), "不同意");
        await("decline", r::done);
        assertEquals(Integer.valueOf(209), r.code);
        Result p = new Result();
        // Declining the standalone policy view gives its own code, 212, separate from initSDK's
        // 209.
        TalroToGameSDK.getInstance().showPolicyView(a, KEY, p);
        click(awaitPolicy(), "不同意");
        await("policy decline", p::done);
        assertEquals(Integer.valueOf(212), p.code);
        settle();
        assertEquals(1, r.calls);
        assertEquals(1, p.calls);
        // After either decline, no permission was requested and no platform was created.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(BaseGameApi.sdkapi);
    }

    @Test // splash asked by the assets config and not switched off by the server: the platform comes after it
    public void splashComesBeforeThePlatform() throws Exception {
        // Reads the assets config, forces isSplashShow to 1 and stores it as MSDKInitManager's
        // static config. The server values below get defaults of 1, which reset() restores.
        setStatic(MSDKInitManager.class, "config", MSDKInitManager.readConfig(a).put("isSplashShow", 1));
        config("isShowPureUI", "0", "1");
        config("isShowPolicy", "0", "1");
        // With both permissions pre-granted, init has nothing to ask, so the flow reaches the
        // splash directly.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Result r = init(KEY);
        await("splash", () -> latestDialog() instanceof SDKSplashDialog && latestDialog().isShowing());
        assertFalse(r.done());
        assertNull(BaseGameApi.sdkapi);
        // Two seconds on the looper clock let the splash close, after which the platform and the
        // listener follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(latestDialog().isShowing());
        assertEquals(1, r.calls);
        assertNull(r.code);
        assertTrue(BaseGameApi.sdkapi instanceof XmChannelSDK);
    }

    @Test // on an emulator only the (not cancelable) warning shows: no request, no listener call
    public void emulatorShowsOnlyTheWarning() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:user/release-keys");
        Result r = init(KEY);
        settle();
        Dialog d = latestDialog();
        assertTrue(d instanceof TipDialog && d.isShowing());
        // Besides being the only dialog shown, the warning cannot be dismissed by back press or an
        // outside touch.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(r.done());
        // appKey stays null, as reset() left it.
        assertNull(FTHttpClient.appKey);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(BaseGameApi.sdkapi);
    }

    @Test // policy off + permissions held: no dialog, no ask; a refused activation is retried 3 times, then stops
    public void activationRetriesThreeTimesThenStops() throws Exception {
        config("isShowPolicy", "0", "1");
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int devices = server().activatedDevices();
        Result r = init(KEY);
        await("init", r::done);
        assertNull(r.code);
        assertNull(latestDialog());
        assertNull(shadowOf(a).getLastRequestedPermission());
        // The test treats a count of 4 as the first attempt plus three retries.
        await("3 retries", () -> {
            try {
                return devInitTime() == 4;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Changing ANDROID_ID and then settling checks that no further activation reaches the
        // server.
        androidId(UUID.randomUUID().toString());
        settle();
        assertEquals(devices, server().activatedDevices());
    }
}
