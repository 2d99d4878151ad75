// Stand-in for the anti-fake library's emulator detector (com.snail.antifake.jni.EmulatorDetectUtil),
// which is not served here: it decides only from the android.os.Build fields.
package com.snail.antifake.jni;

import android.os.Build;

/**
 * Tells whether the app runs on an emulator, from the usual Build markers of the Android emulator,
 * the SDK images and Genymotion.
 */
public class EmulatorDetectUtil {

    public static boolean isEmulator() {
        String fingerprint = value(Build.FINGERPRINT);
        String model = value(Build.MODEL);
        String hardware = value(Build.HARDWARE);
        String product = value(Build.PRODUCT);
        String brand = value(Build.BRAND);
        String device = value(Build.DEVICE);
        String manufacturer = value(Build.MANUFACTURER);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || fingerprint.contains("sdk_gphone")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86")
                || product.equals("sdk")
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.contains("emulator")
                || product.contains("simulator")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"));
    }

    private static String value(String field) {
        return field == null ? "" : field;
    }
}
