/*
 * Glide disk-cache factory that puts the LRU cache inside the app's internal cache directory,
 * optionally in a named subdirectory, with a given byte limit.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class ImageDiskCache extends DiskLruCacheFactory {
    public ImageDiskCache(final Context context) {
        this(context, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
    }

    public ImageDiskCache(final Context context, final String cacheName, long size) {
        // Glide calls this getter when it needs the directory, so the captured context must still
        // be usable then.
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                File cacheDirectory = context.getCacheDir();
                if (cacheDirectory == null) {
                    return null;
                } else {
                    // A null cacheName puts the cache directly in the cache directory. A null
                    // cache directory yields null.
                    return cacheName != null ? new File(cacheDirectory, cacheName) : cacheDirectory;
                }
            }
        }, size);
    }
}
