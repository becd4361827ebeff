/*
 * Checks with Robolectric that PackageCacheRegistry.getOrCreate gives one cache per package name:
 * the same instance on repeat calls, and distinct instances across packages, including a package
 * the package manager has no record of. The helper as fakes other packages by wrapping the
 * application context and overriding only getPackageName.
 */
package com.velbevex;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageCacheRegistryTest {
    /**
     * Only getPackageName changes, so the package manager and every other service still come from
     * the test application.
     */
    private static Context as(final String packageName) {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void eachPackageGetsOneSharedCache() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionCode = 7;
        // Installs a second package with a known versionCode so that the registry can resolve a
        // package other than the app itself.
        shadowOf(app.getPackageManager()).installPackage(other);

        assertSame(PackageCacheRegistry.getOrCreate(app), PackageCacheRegistry.getOrCreate(app));
        assertNotSame(PackageCacheRegistry.getOrCreate(app), PackageCacheRegistry.getOrCreate(as("com.example.other")));
        // A package the package manager does not know still gets one cache of its own.
        assertSame(PackageCacheRegistry.getOrCreate(as("com.example.unknown")),
                PackageCacheRegistry.getOrCreate(as("com.example.unknown")));
        // The unknown package must not fall back to the app's own cache.
        assertNotSame(PackageCacheRegistry.getOrCreate(app), PackageCacheRegistry.getOrCreate(as("com.example.unknown")));
    }
}
