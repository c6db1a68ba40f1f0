package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.config.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sizedLruCacheEvictsByTextLength() {
        SizedLruCache cache = new SizedLruCache(10);
        cache.put("a", new FileCache.Entry("12345"));
        cache.put("b", new FileCache.Entry("1234"));
        cache.put("empty", new FileCache.Entry(""));
        assertEquals(9, cache.size());
        cache.put("c", new FileCache.Entry("123"));
        assertNull(cache.get("a"));
        assertEquals(7, cache.size());
    }

    @Test
    public void receiverKeepsSwitchesOnlyForOwnPackage() {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        UploadReceiver receiver = new UploadReceiver(new UploadService(RuntimeEnvironment.getApplication(), 100));
        UndoRedoNote.loggedOn = false;

        Intent other = new Intent("upload").putExtra("packagename", "other.app").putExtra("logon", true);
        receiver.onReceive(RuntimeEnvironment.getApplication(), other);
        assertFalse(UndoRedoNote.loggedOn);

        Intent own = new Intent("upload").putExtra("packagename", ContextHolder.packageName)
                .putExtra("logon", true).putExtra("quickuploadon", false);
        receiver.onReceive(RuntimeEnvironment.getApplication(), own);
        assertTrue(UndoRedoNote.loggedOn);
        assertFalse(UndoRedoNote.quickUploadOn);
    }
}
