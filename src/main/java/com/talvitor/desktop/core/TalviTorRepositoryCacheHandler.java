/*
 * Keeps named caches in a table keyed by string, each cache holding its own table of byte-array
 * items. Callers look a cache up with getCache, which gives null when none exists, and call
 * createCache to make one. createCache puts a new cache in place of any earlier one under the same
 * key. Item methods are synchronized on their cache, while the size limit is a plain field read
 * and written without locking.
 */
package com.talvitor.desktop.core;

import java.util.Hashtable;

/**
 * Cache handler for the TalviTorRepository.
 */
public class TalviTorRepositoryCacheHandler extends Hashtable {
    public Cache getCache(String key) {
        Cache cache = null;
        Object obj = get(key);

        // An unknown key gives null, so callers must check before use or call createCache.
        if (obj != null) {
            cache = (Cache) obj;
        }

        return cache;
    }

    public Cache createCache(String key) {
        Cache cache = new Cache();
        // put replaces any cache already stored under this key, and that cache's items are dropped
        // with it.
        put(key, cache);

        return cache;
    }

    public class Cache {
        private Hashtable items;
        private int size;
        private int maximumSize;

        public Cache() {
            items = new Hashtable(10);
            size = 0;
            // The default limit is 1024 * 32 = 32768, and setMaximumCacheSize can replace it.
            maximumSize = 1024 * 32;
        }

        /**
         * Returns the number of items in the cache.
         */
        public final int getCacheCount() {
            return items.size();
        }

        /**
         * Returns the current size of the cache.
         */
        public final int getCacheSize() {
            return size;
        }

        /**
         * Returns the maximum size of the cache.
         */
        public final int getMaximumCacheSize() {
            return maximumSize;
        }

        /**
         * Sets the maximum size of the cache.
         */
        public final void setMaximumCacheSize(int size) {
            maximumSize = size;
        }

        /**
         * Retrieves an item from the cache.
         */
        public synchronized Object getCacheItem(String key) {
            return items.get(key);
        }

        /**
         * Inserts an item into the cache, in place of any item under the same key. The size counts
         * the items' bytes; an item that would take it past the maximum size is not kept.
         */
        public synchronized void insertCacheItem(String key, byte[] data) {
            removeCacheItem(key);
            if (size + data.length > maximumSize) return;
            items.put(key, data);
            size += data.length;
        }

        /**
         * Inserts an item into the cache.
         */
        public synchronized void insertCacheItem(String key, String value) {
            // String values are stored as bytes in the platform default charset, so getCacheItem
            // returns a byte array for them rather than the String.
            insertCacheItem(key, value.getBytes());
        }

        /**
         * Deletes an item from the cache.
         */
        public synchronized void removeCacheItem(String key) {
            byte[] removed = (byte[]) items.remove(key);
            if (removed != null) size -= removed.length;
        }

        /**
         * Clears the cache.
         */
        public synchronized void clear() {
            size = 0;
            items = new Hashtable();
        }
    }
}
