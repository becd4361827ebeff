package com.app.cache.store;

/**
 * A cache shared by every caller of one package; com.velbevex.PackageCacheRegistry hands it out.
 */
public interface CacheStore {
}
