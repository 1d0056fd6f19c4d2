package com.gallenia.libs.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	/** A manager as the app's first getInstance makes one, reading the cache folder as it is now. */
	private static CacheManager start() throws Exception {
		Constructor<CacheManager> c = CacheManager.class.getDeclaredConstructor(Context.class);
		c.setAccessible(true);
		return c.newInstance(RuntimeEnvironment.getApplication());
	}

	private static Cache logo(CacheManager m, int version) {
		Cache c = new Cache();
		c.update(new byte[] {1, 2, 3}, version, m.getTimeStamp());
		return c;
	}

	/** Saved by URL, checked by the same URL; a key cleared without submitClear leaves the next start working. */
	@Test
	public void urlKeysAndAKeyClearedBeforeARestart() throws Exception {
		CacheManager m = start();
		String kept = "http://localhost/logo/01.png?v=2", gone = "http://localhost/logo/02.png?v=2";
		m.saveCache(kept, logo(m, 2));
		m.saveCache(gone, logo(m, 2));
		m.submitSave();
		assertFalse(m.isVersionExpired(kept, 2));
		assertTrue(m.isVersionExpired(kept, 3));
		m.clearCache(gone);

		CacheManager next = start();
		assertEquals(1, next.getCacheKeys().size());
		assertArrayEquals(new byte[] {1, 2, 3}, next.loadCache(kept).getData());
		assertFalse(next.isVersionExpired(kept, 2));
	}
}
