/*
 * Keeps one CacheStore per package name in a static concurrent map and builds it the first time it
 * is requested. getOrCreate checks the map, builds a candidate through createCache, and stores it
 * with putIfAbsent so that callers racing on the same package all get the first stored instance.
 */
package com.velbevex;

import hooks.PackageManagerHooks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.cache.store.CacheStore;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PackageCacheRegistry {
    private static final ConcurrentHashMap<String, CacheStore> cacheByPackage = new ConcurrentHashMap<>();

    public static CacheStore getOrCreate(Context context) {
        final String packageName = context.getPackageName();
        CacheStore cache = cacheByPackage.get(packageName);

        if (cache == null) {
            final CacheStore createdCache = createCache(context);
            // putIfAbsent returns the value another thread already stored, so a losing candidate
            // is dropped and never returned.
            cache = cacheByPackage.putIfAbsent(packageName, createdCache);
            if (cache == null) {
                cache = createdCache;
            }
        }

        return cache;
    }

    private static CacheStore createCache(Context context) {
        String versionCode = null;
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for no extra package data; a NameNotFoundException leaves packageInfo
            // null.
            packageInfo = PackageManagerHooks.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to a random key when the package version is unavailable
        if (packageInfo != null) {
            versionCode = String.valueOf(packageInfo.versionCode);
        } else {
            versionCode = UUID.randomUUID().toString();
        }

        return new VersionCache(versionCode);
    }
}
