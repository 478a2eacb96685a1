/*
 * Holds the logged-in session as static fields that every screen reads and writes, together with
 * shared helpers: root-check path lists, number rounding and formatting, password hashing,
 * language switching, keyboard hiding and logging. Because all the state is static, it lasts only
 * as long as the process and is shared by every screen.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * The session of the logged-in user and the helpers that the screens share.
 */
public final class AppUtils {

    /**
     * The log tag used by both logging helpers.
     */
    public static final String TAG = "AMR";

    /**
     * Cleared by logout; MemberCountClickListener and the login screen write the other session
     * fields.
     */
    public static String userName = "";
    // SHA-256 of the session's password, as sent to the server
    public static String encodedPassword = "";
    /**
     * The default language, which applyLanguage also picks for any code it does not know.
     */
    public static String language = "zh_HK";
    /**
     * One member until the user sets a count.
     */
    public static int memberCount = 1;

    // Fields of the login answer
    public static String billingNumber = "";
    /**
     * Kept as text as they come from the server; the home screen formats the reading itself.
     */
    public static String meterReading = "0";
    public static String meterReadingDate = "";
    public static String leakCount = "0";

    /**
     * Full paths, in the form that RootChecker.containsRootFile checks one by one.
     */
    public static final String[] knownRootFiles = {
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/etc/init.d/99SuperSUDaemon",
            "/system/xbin/daemonsu", "/sbin/magisk", "/data/adb/magisk"
    };

    /**
     * Full paths as well, checked in the same way as the root files.
     */
    public static final String[] knownDangerousFiles = {
            "/system/xbin/busybox", "/system/bin/busybox", "/system/app/RootCloak.apk", "/data/local/tmp/frida-server"
    };

    // Mount points that must not be writable
    public static final String[] systemPaths = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"
    };

    /**
     * Returns a new array on each call, so callers cannot change the list; each entry ends in a
     * slash so that a binary name can be appended.
     */
    public static String[] getBinaryPaths() {
        return new String[]{
                "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/", "/system/bin/",
                "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/xbin/", "/cache/", "/data/", "/dev/"
        };
    }

    /**
     * Rounds to two decimals: 3.14159 times 100 is 314.159, which rounds to 314 and then gives
     * 3.14.
     */
    public static float round(float value) {
        return Math.round(value * 100f) / 100f;
    }

    /**
     * Groups thousands and keeps exactly two decimals, using the default locale's symbols: 1234.5
     * becomes 1,234.50.
     */
    public static String formatReading(float reading) {
        return new DecimalFormat("#,##0.00").format(reading);
    }

    /**
     * The lower-case hex of the SHA-256 of the password's UTF-8 bytes, always 64 characters long.
     */
    public static String encodePassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Applies the language of the session ("en", "zh_HK" or "zh_CN") to the context's resources.
     */
    public static void applyLanguage(Context context) {
        Locale locale;
        // Any value other than en or zh_CN, including an unknown one, falls back to Hong Kong
        // Chinese.
        switch (language) {
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "zh_CN":
                locale = new Locale("zh", "CN");
                break;
            default:
                locale = new Locale("zh", "HK");
                break;
        }
        // Also sets the process default, so any formatting that reads the default locale follows
        // the chosen language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Changes the resources of the given context in place, which later resource lookups then
        // see.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity, View view) {
        // A null view is ignored, so callers can pass the current focus even when nothing has
        // focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs a warning but does not say which file was found.
     */
    public static void logRootIndicator() {
        Log.w(TAG, "A root indicator was found");
    }
}
