package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the server's encoded payloads (cdata, uinfo), saves the account image and
 * tells the screen orientation.
 */
public class PayDataHelper {

    public PayDataHelper(Context context) {
    }

    /**
     * Base64 text back to UTF-8 text; bad input gives "".
     */
    public String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Saves the account image as account_<time>.png in the app's pictures folder.
     */
    public static void saveImage(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtils.showToast(context, "账号密码已截图保存");
        } catch (IOException e) {
            LogUtil.e("saving account image failed: " + e.getMessage());
            ToastUtils.showToast(context, "账号截图保存失败，请牢记账号密码");
        }
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
