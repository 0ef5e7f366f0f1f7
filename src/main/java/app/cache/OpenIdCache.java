/*
 * Keeps string values in a process-wide concurrent map, each stamped with its store time and a
 * 24-hour lifetime. getCachedValue returns a value only while it is younger than that lifetime and
 * non-null, and otherwise evicts the entry.
 */
package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OpenIdCache {
    public static final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    public static final class CacheEntry {
        public long ttl;
        public String value;
        public long timestamp;
    }

    public static String getCachedValue(final String key) {
        if (cache == null) {
            return null;
        }

        CacheEntry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        long timestamp = entry.timestamp;
        long ttl = entry.ttl;
        long currentTimeMillis = System.currentTimeMillis();
        // The comparison is strict, so an entry read exactly ttl milliseconds after storing counts
        // as expired.
        if (currentTimeMillis - timestamp < ttl) {
            if (entry.value != null) {
                return entry.value;
            }
        }
        // Removed only if still stale, so a value stored meanwhile stays.
        cache.computeIfPresent(key, (k, e) -> System.currentTimeMillis() - e.timestamp < e.ttl && e.value != null ? e : null);

        return null;
    }

    public static void putCachedValue(final String key, String value) {
        // A null value is stored as an empty string, so a later read returns "" rather than null.
        if (value == null)
            value = "";

        // An existing entry object is reused and updated in place rather than replaced.
        CacheEntry cacheEntry = cache.get(key);
        if (cacheEntry == null) {
            cacheEntry = new CacheEntry();
        }
        cacheEntry.value = value;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before it widens to long.
        cacheEntry.ttl = 24 * 60 * 60 * 1000;
        cacheEntry.timestamp = System.currentTimeMillis();
        cache.put(key, cacheEntry);
    }

}
