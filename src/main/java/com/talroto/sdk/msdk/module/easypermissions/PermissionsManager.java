package com.talroto.sdk.msdk.module.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the SDK's runtime permissions, then lets init go on whatever the answer.
 */
public class PermissionsManager {
    public static final int REQUEST_CODE = 0x5d1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final BaseGameApi api;
    private final Activity activity;
    /**
     * Set once init has been handed on, so a repeated answer does not start it again.
     */
    private boolean proceeded;

    public PermissionsManager(BaseGameApi api, Activity activity) {
        this.api = api;
        this.activity = activity;
    }

    /**
     * Goes on at once when nothing is missing; otherwise asks and waits for
     * onRequestPermissionsResult.
     */
    public void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            proceed(context);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            proceed(context);
        } else {
            LogUtil.w("申请权限：" + missing);
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            proceed(activity);
        }
    }

    /**
     * The permissions are asked through requestPermissions only, so there is nothing to handle here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void proceed(Context context) {
        if (proceeded) {
            return;
        }
        proceeded = true;
        api.handleInitFlow(context);
    }
}
