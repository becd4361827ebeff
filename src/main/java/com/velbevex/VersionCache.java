/*
 * Wraps a single version key as a CacheStore; with no equals override, instances with equal keys
 * stay distinct objects.
 */
package com.velbevex;

import com.app.cache.store.CacheStore;

/**
 * The CacheStore of one package version, keyed by its versionCode or, when that is unknown, a
 * random key.
 */
final class VersionCache implements CacheStore {
    private final String versionKey;

    VersionCache(String versionKey) {
        this.versionKey = versionKey;
    }
}
