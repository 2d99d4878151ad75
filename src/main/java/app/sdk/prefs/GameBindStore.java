/*
 * Records whether the game-bind check has been done, as one boolean in the simgame_prefs store
 * through PrefsUtil's static helpers; it reads false until first set.
 */
package app.sdk.prefs;

import android.content.Context;

import com.talroto.sdk.msdk.utils.PrefsUtil;

public class GameBindStore extends PrefsUtil {
    private static final String PREFS_NAME = "simgame_prefs";
    private static final String GAME_BIND_CHECKED = "game_bind_checked";
    
    public static void setGameBindChecked(Context context, boolean bindChecked) {
        putBooleanData(PREFS_NAME, context, GAME_BIND_CHECKED, bindChecked);
    }

    public static boolean isGameBindChecked(Context context) {
        return getBooleanData(PREFS_NAME, context, GAME_BIND_CHECKED, false);
    }
}
