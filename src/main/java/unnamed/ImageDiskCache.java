package unnamed;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public final class ImageDiskCache extends DiskLruCacheFactory {
    public ImageDiskCache(final Context context) {
        // 262144000 = 250 × 1024 × 1024.
        this(context, "image_manager_disk_cache", 262144000L);
    }

    public ImageDiskCache(final Context context, final String cacheName, long size) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // The directory is resolved on each call. A null cache dir gives null, and a null
                // cacheName uses the cache root itself.
                File cacheDirectory = context.getCacheDir();
                if (cacheDirectory == null) {
                    return null;
                } else {
                    return cacheName != null ? new File(cacheDirectory, cacheName) : cacheDirectory;
                }
            }
        }, size);
    }
}
