package com.talroto.sdk.msdk.utils.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * The SDK theme colour for buttons and links, and phone number checks.
 */
public class AppUtils {
    /** Theme colour, the same as sim_orange in colors.xml. */
    private static final int THEME_COLOR = 0xFFFF8C00;
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Solid theme-coloured background with rounded corners and white text.
     */
    public static void setButtonColor(Context context, Button button) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(THEME_COLOR);
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        button.setBackground(background);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Theme-coloured text.
     */
    public static void setTextViewColor(Context context, TextView textView) {
        textView.setTextColor(THEME_COLOR);
    }

    /**
     * True for a Chinese mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
