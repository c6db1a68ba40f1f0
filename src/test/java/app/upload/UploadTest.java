/*
 * Covers the upload path. SizedLruCache bounds the total text length of its entries.
 * UploadReceiver applies broadcast switches only when the packagename extra equals
 * ContextHolder.packageName, and a quick upload posts each cached file to the intent's host. The
 * switches land in static UndoRedoNote fields, so a test resets the flags it reads. The upload
 * test runs a loopback HttpServer that records each request's query and body, then polls for the
 * result toast.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.config.ContextHolder;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sizedLruCacheEvictsByTextLength() {
        // The capacity of 10 is counted in characters of each entry's text.
        SizedLruCache cache = new SizedLruCache(10);
        cache.put("a", new FileCache.Entry("12345"));
        cache.put("b", new FileCache.Entry("1234"));
        cache.put("empty", new FileCache.Entry(""));
        // 5 + 4 + 0 = 9, so the empty entry costs nothing.
        assertEquals(9, cache.size());
        // Adding 3 gives 12, over 10, so the least recently used a (5) is evicted, leaving 4 + 0 +
        // 3 = 7.
        cache.put("c", new FileCache.Entry("123"));
        assertNull(cache.get("a"));
        assertEquals(7, cache.size());
    }

    @Test
    public void receiverKeepsSwitchesOnlyForOwnPackage() {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        UploadReceiver receiver = new UploadReceiver(new UploadService(RuntimeEnvironment.getApplication(), 100));
        // The flag is static, so it is reset to show only this test's broadcasts.
        UndoRedoNote.loggedOn = false;

        Intent other = new Intent("upload").putExtra("packagename", "other.app").putExtra("logon", true);
        // A broadcast for another package is ignored even though it carries logon=true.
        receiver.onReceive(RuntimeEnvironment.getApplication(), other);
        assertFalse(UndoRedoNote.loggedOn);

        Intent own = new Intent("upload").putExtra("packagename", ContextHolder.packageName)
                .putExtra("logon", true).putExtra("quickuploadon", false);
        receiver.onReceive(RuntimeEnvironment.getApplication(), own);
        assertTrue(UndoRedoNote.loggedOn);
        assertFalse(UndoRedoNote.quickUploadOn);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void quickUploadPostsCachedFilesToTheHost() throws Exception {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        List<String> bodies = new ArrayList<>();
        // Port 0 lets the system pick a free port, and the host extra below reads back the bound
        // one.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(exchange.getRequestURI().getQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            UploadService service = new UploadService(RuntimeEnvironment.getApplication(), 100);
            service.cache.put("/notes/a.txt", new FileCache.Entry("hello"));
            Intent own = new Intent("upload").putExtra("packagename", ContextHolder.packageName)
                    .putExtra("quickuploadon", true).putExtra("projectId", "p1").putExtra("user", "u1")
                    .putExtra("host", "http://localhost:" + server.getAddress().getPort() + "/upload");
            new UploadReceiver(service).onReceive(RuntimeEnvironment.getApplication(), own);
            // The upload finishes asynchronously and reports through a toast, so this polls up to
            // 200 times at 20 ms, idling the main looper each time so posted work runs.
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Uploaded 1/1", ShadowToast.getTextOfLatestToast());
            // There is exactly one request: projectId, user and the file path go in the query, and
            // the entry's text is the body.
            assertEquals(List.of("projectId=p1&user=u1&path=/notes/a.txt hello"), bodies);
            // A successful upload removes the file from the cache.
            assertEquals(0, service.cache.size());
        } finally {
            server.stop(0);
        }
    }
}
