package com.zalterix.sdk.xuanke.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zalterix.sdk.xuanke.bean.WorkPermitBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The voice upload goes to the replacement server as /{bucket}/{key} (the server reads "//" as "/")
 * and reports the URL the server serves it at.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("kachang.server");
        if (server != null) server.stop(0);
    }

    @Test
    public void uploadVoicePutsToServerBucketAndReportsServedUrl() throws Exception {
        final AtomicReference<String> put = new AtomicReference<>();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            put.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().toString().replace("//", "/")
                    + " " + exchange.getRequestHeaders().getFirst("x-oss-meta-voicetime"));
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            exchange.getResponseHeaders().add("ETag", "\"e\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("kachang.server", base);

        File voice = File.createTempFile("voice", ".amr");
        byte[] bytes = "voice-bytes".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(bytes);
        }
        WorkPermitBean permit = new Gson().fromJson("{\"status\":\"200\",\"data\":{\"result\":{\"ossNum\":\"a.b\",\"id\":\"7\","
                + "\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\",\"securityToken\":\"t\"}}}", WorkPermitBean.class);
        String key = "works/a/b/7/v.amr";

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> netUrl = new AtomicReference<>();
        new FileUpload().uploadVoice(RuntimeEnvironment.getApplication(), key, voice.getAbsolutePath(), "3000", permit,
                url -> {
                    netUrl.set(url);
                    done.countDown();
                });

        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
        assertEquals("PUT /sample-bucket/" + key + " 3000", put.get());
        assertArrayEquals(bytes, body.toByteArray());
        assertEquals(base + "/sample-bucket/" + key, netUrl.get());
    }
}
