/*
 * Sends JSON requests to fixed license service endpoints over TLS with a client certificate, using
 * a shared pool of five threads. commit, prepare and recordLicense each pass their URL to request,
 * which wraps the callback in CallbackWrapper and queues a RequestTask. The task loads a PKCS#12
 * keystore from the classpath, builds a TLSv1.2 context with the system trust store, connects
 * through TrustedHostVerifier and Tls12SocketFactory, writes the body and reports through the
 * callback. Callbacks run on a pool thread, not on the caller's thread.
 */
package com.dordabex.encryptionlib.https;

import android.util.Base64;

import com.dordabex.encryptionlib.utils.AsaLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpsClient {

    /**
     * Five fixed threads serve all requests; further requests wait in the pool's queue.
     */
    public final ExecutorService executor;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed client
     * to other threads.
     */
    public static volatile HttpsClient instance;

    /**
     * Classpath resource read anew by each task; the leading slash makes it resolve from the
     * classpath root.
     */
    public String certPath = "/assets/asa_license_ca_id_release.p12";
    /**
     * Stored Base64-encoded; each task decodes it for both the keystore and the key.
     */
    public String certPassword = "c3YrpRPeNcEdVQL=";

    public HttpsClient() {
        executor = Executors.newFixedThreadPool(5);
    }

    public static HttpsClient getInstance() {
        // The outer check skips the lock once the client exists; the inner check stops two threads
        // that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (HttpsClient.class) {
                if (instance == null) {
                    instance = new HttpsClient();
                }
            }
        }
        return instance;
    }

    /**
     * 提交接口
     * @param body 请求体
     * @param callback 响应回调
     */
    public void commit(String body, ResponseCallback callback) {
        String url = "https://developer.vendor.example/api/lis/license-service/license-commit";
        // The true flag makes all three endpoints use POST.
        request(url, body, true, callback);
    }

    /**
     * 准备接口
     * @param body 请求体
     * @param callback 响应回调
     */
    public void prepare(String body, ResponseCallback callback) {
        String url = "https://developer.vendor.example/api/lis/license-service/license-prepare";
        request(url, body, true, callback);
    }

    /**
     * 记录接口
     * @param body 请求体
     * @param callback 响应回调
     */
    public void recordLicense(String body, ResponseCallback callback) {
        String url = "https://developer.vendor.example/api/lis/license-service/license-record";
        request(url, body, true, callback);
    }
    /**
     * Returns as soon as the task is queued; the outcome arrives only through the callback.
     */
    public final void request(String url, String body, boolean isPost, ResponseCallback callback) {

        ResponseCallback callbackWrapper = new CallbackWrapper(callback);
        Runnable runnable = new RequestTask(url, body, isPost, certPath, certPassword, callbackWrapper);
        executor.execute(runnable);
    }

    public static class RequestTask implements Runnable {
        public String url;
        public String requestBody;
        public Boolean post;
        public String certPath;
        public String certPassword;
        public ResponseCallback callback;
        /**
         * Seconds, multiplied by 1000 for both timeouts, so 20 gives 20000 ms to connect and 20000
         * ms to read.
         */
        public int timeOutSeconds = 20;
        public RequestTask(String url, String body, boolean post, String certPath, String certPassword, ResponseCallback callback) {
            this.url = url;
            this.requestBody = body;
            this.post = post;
            this.certPath = certPath;
            this.certPassword = certPassword;
            this.callback = callback;
        }

        @Override
        public void run() {

            String METHOD = "POST";

            // A false flag selects GET, and the body is then not written.
            if (!post) {
                METHOD = "GET";
            }
            AsaLog.warn("MyRunnable run");

            HttpsURLConnection connection = null;

            InputStream inputStream = null;

            InputStream certInputStream = null;

            try {
                URL request = new URL(url);

                connection = (HttpsURLConnection) request.openConnection();

                connection.setRequestMethod(METHOD);
                connection.setDoInput(true);    // 设置从主机读取数据
                connection.setDoOutput(true);  // 设置此连接允许写入数据到主机
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                // 设置连接超时(ms)
                connection.setConnectTimeout(timeOutSeconds * 1000);
                // 设置读取数据超时
                connection.setReadTimeout(timeOutSeconds * 1000);
                // 设置请求头
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                // Fixed version headers sent with every request; the same values are logged below.
                connection.setRequestProperty("network-version", "v4");
                connection.setRequestProperty("device-type", "0");
                connection.setRequestProperty("aar-version", "1.03.22932");

                // Returns null when the resource is absent; KeyStore.load with a null stream then
                // starts an empty keystore, so no client certificate is offered.
                certInputStream = this.getClass().getResourceAsStream(certPath);

                AsaLog.debug("http version:v4 device:0 aar version:1.03.22932");

                KeyStore store = KeyStore.getInstance("pkcs12");
                // The decoded password both unlocks the store here and recovers the private key in
                // the next step.
                store.load(certInputStream, new String(Base64.decode(certPassword.getBytes(), Base64.DEFAULT)).toCharArray());

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
                keyManagerFactory.init(store, new String(Base64.decode(certPassword.getBytes(), Base64.DEFAULT)).toCharArray());
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // 使用默认信任库（系统预装根证书）
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // 获取SSLContext并配置TLS 1.2
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");  //强制使用TLS 1.2协议
                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, new SecureRandom());
                // 设置hostnameVerifier
                connection.setHostnameVerifier(new TrustedHostVerifier());
                // 设置SSLSocketFactory
                connection.setSSLSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
                AsaLog.warn("https connect");
                // 连接
                connection.connect();

                // 写请求数据
                if (post) {
                    // The body is encoded as UTF-8 to match the Content-Type header.
                    DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
                    ds.write(requestBody.getBytes(StandardCharsets.UTF_8));
                    ds.flush();
                    ds.close();
                }

                // HttpURLConnection throws here for error statuses such as 404 or 500, so those
                // usually reach the catch block and onFailure rather than the else branch.
                inputStream = connection.getInputStream();
                // Only 200 counts as success; any other status that gets this far is reported with
                // its status line message instead of a body.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    AsaLog.warn("https response success");
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    // 保存读取结果的字符串
                    StringBuilder builder = new StringBuilder();
                    String inputLine;
                    // 循环读取每一行
                    while ((inputLine = br.readLine()) != null) {
                        // Each line gets "\r\n", so the returned text ends with a line break and
                        // original line endings are replaced.
                        builder.append(inputLine).append("\r\n");
                    }
                    if (callback != null)
                        callback.onResult(connection.getResponseCode(), builder.toString());
                } else {
                    AsaLog.warn("https response fail");
                    if (callback != null)
                        callback.onResult(connection.getResponseCode(), connection.getResponseMessage());
                }

            } catch (Exception e) {
                // Timeouts, TLS errors and I/O errors all end here; the message passed to
                // onFailure may be null.
                AsaLog.debug("post https Exception:" + e);
                if (callback != null)
                    callback.onFailure(e.getMessage());

            } finally {
                // 关闭InputStream
                closeQuietly(inputStream);
                closeQuietly(certInputStream);

                // Dropping the callback means a second run of the same task would skip every
                // callback.
                callback = null;

                try {
                    // 关闭connection
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    AsaLog.error("Runnable Exception.");
                }

            }

        }
    }

    /**
     * 程序正常或异常退出时执行 close 回收资源；如果 close 时再出现异常，只记录日志
     * closeable  java.io.Closeable  是可关闭的数据源或目标。调用它的close方法可以关闭数据源或目标，
     * 回收它占用的资源。
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted; only IOException is swallowed, so other runtime exceptions still
        // propagate.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            AsaLog.error("Runnable Exception.");
        }
    }
}
