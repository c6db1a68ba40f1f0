/*
 * Uploads the cached files (path -> FileCache.Entry in a SizedLruCache) to the host that
 * UploadReceiver's broadcast names, one HTTP POST per file on a worker thread, then shows the result
 * as a toast through ToastHandler (message 100 with a "hint").
 */
package app.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UploadService {
    private static final String TAG = "UploadService";

    public final Context context;
    public final SizedLruCache cache;
    public final ToastHandler handler;

    public UploadService(Context context, int cacheSize) {
        this.context = context;
        this.cache = new SizedLruCache(cacheSize);
        this.handler = new ToastHandler(this, Looper.getMainLooper());
    }

    public static String getTag() {
        return TAG;
    }

    public static void upload(UploadService service, String host, String projectId, String user) {
        @SuppressWarnings("unchecked")
        Map<String, FileCache.Entry> files = service.cache.snapshot();
        new Thread(() -> {
            int sent = 0;
            for (Map.Entry<String, FileCache.Entry> file : files.entrySet()) {
                try {
                    String url = Uri.parse(host).buildUpon().appendQueryParameter("projectId", projectId)
                            .appendQueryParameter("user", user).appendQueryParameter("path", file.getKey()).build().toString();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(file.getValue().data.getBytes(StandardCharsets.UTF_8));
                        }
                        if (connection.getResponseCode() / 100 == 2) {
                            service.cache.remove(file.getKey());
                            sent++;
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    UndoRedoNote.logError(TAG, e.getMessage());
                }
            }
            Message message = service.handler.obtainMessage(100);
            Bundle data = new Bundle();
            data.putString("hint", "Uploaded " + sent + "/" + files.size());
            message.setData(data);
            service.handler.sendMessage(message);
        }, TAG).start();
    }
}
