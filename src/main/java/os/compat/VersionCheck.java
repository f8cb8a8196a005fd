package os.compat;

import android.os.Build;

/*
 * SDK version checks.
 */
public class VersionCheck {
    /**
     * Determines whether the OS is the given version or newer than it
     * 
     * @param version the required version
     * @return whether or not the OS is the version given or a newer one
     */
    public static boolean isSdkAtLeast(int version) {
        // Equal levels return true, so pass the first level that has the feature.
        return Build.VERSION.SDK_INT >= version;
    }
    
}
