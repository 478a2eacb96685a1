/*
 * Looks for files that point to a rooted device. It checks either full paths that the caller gives
 * or a named binary in each directory from AppUtils, and it logs a warning on the first one it
 * finds.
 */
package security;

import android.content.Context;

import java.io.File;
import java.util.List;

import util.AppUtils;

/**
 * File checks for signs of a rooted device.
 */
public class RootChecker {

    public final Context context;

    public RootChecker(Context context) {
        this.context = context;
    }

    /**
     * Stops at the first path that exists; an empty list gives false.
     */
    public boolean containsRootFile(List<String> paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                AppUtils.logRootIndicator();
                return true;
            }
        }
        return false;
    }

    /**
     * Each directory ends in a slash, so the name is appended as is: for su the first path tried
     * is /data/local/su.
     */
    public static boolean hasBinary(String binaryName) {
        for (String path : AppUtils.getBinaryPaths()) {
            if (new File(path + binaryName).exists()) {
                AppUtils.logRootIndicator();
                return true;
            }
        }
        return false;
    }
}
