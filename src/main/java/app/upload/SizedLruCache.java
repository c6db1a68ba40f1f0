/*
 * LRU cache of FileCache.Entry values whose capacity counts characters of entry data, not entries.
 */
package app.upload;

import android.text.TextUtils;
import android.util.LruCache;

public final class SizedLruCache extends LruCache {
	public SizedLruCache(int cacheSize) {
		super(cacheSize);
	}

	@Override
	public int sizeOf(Object keyA, Object valueA) {
		String path = (String) keyA;
		FileCache.Entry cache = (FileCache.Entry) valueA;
		// Null entries or empty data weigh zero, so they never use capacity.
		if (cache != null && !TextUtils.isEmpty(cache.data))
			return cache.data.length();
		return 0;
	}
}
