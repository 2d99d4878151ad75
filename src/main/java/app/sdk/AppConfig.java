package app.sdk;

/**
 * Game config and login state shared by the SDK screens.
 * The String values come from the server's game config (MSDKInitManager.getGameConfig).
 */
public class AppConfig {
    /** The logged-in account has a bound phone. */
    public static boolean phoneBound = false;
    /** A user is logged in (the float button shows only then). */
    public static boolean isLogin = false;
    /** Set while the exit dialog is open. */
    public static boolean exitFlag = false;
    /** The logged-in account passed real-name certification. */
    public static boolean certificationPassed = false;

    /** Bind-phone page after login: "0" never, "1" until the user has checked "do not ask again", "2" forced. */
    public static String bindMode = "0";
    /** "1" hides the SDK version text in the dialogs. */
    public static String mode = "0";
    /** "1" logs in automatically with the saved account. */
    public static String loginMode = "0";
    /** "0" hides the float button. */
    public static String floatStatus = "1";
    /** Exit dialog ad image and its link. */
    public static String exitImageUrl = "";
    public static String exitLink = "";
    /** "1" hides the logo on the saved account image. */
    public static String hideLogo = "0";
    /** Real-name certification after login: "1" or "2" shows the certification dialog, "0" none. */
    public static String certificationStyle = "0";
    /** How the register page shows the user agreement. */
    public static String agreementStyle = "0";
}
