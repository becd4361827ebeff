/*
 * Passes package-info lookups unchanged to the given PackageManager, so an unknown package reaches
 * callers as NameNotFoundException.
 */
package hooks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The one place the app asks the package manager for package information.
 */
public final class PackageManagerHooks {
    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
