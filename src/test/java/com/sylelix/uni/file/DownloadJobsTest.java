package com.sylelix.uni.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.sylelix.uni.file.utils.WeexSourcePath;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 21 to 23 against a server on 127.0.0.1: /f.txt and /g.txt are files, /r redirects to /f.txt. */
public class DownloadJobsTest extends ModuleTestBase {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/r")) {
                exchange.getResponseHeaders().add("Location", base + "/f.txt");
                exchange.sendResponseHeaders(302, -1);
            } else if (path.endsWith(".txt")) {
                byte[] body = ("body of " + path).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadFileSavesToSaveDirOrTheDefaultFolder() throws Exception {
        Answers answers = new Answers();
        module.downloadFile(options("url", base + "/f.txt?v=1", "saveDir", tmp.getRoot().getPath()), answers);
        JSONObject data = answers.data();
        assertEquals("success", data.getString("type"));
        assertEquals("body of /f.txt", read(new File(data.getString("path"))));
        assertEquals(tmp.getRoot() + "/f.txt", data.getString("path"));
        assertEquals("start", answers.data(0).getString("type"));
        JSONObject progress = answers.data(1);
        assertEquals("downloading", progress.getString("type"));
        assertEquals(14, (int) progress.getInteger("totalSize"));

        module.downloadFile(options("url", base + "/g.txt"), answers);
        assertEquals(WeexSourcePath.savePath + "/g.txt", answers.data().getString("path"));
        assertEquals("body of /g.txt", read(new File(WeexSourcePath.savePath, "g.txt")));
    }

    @Test
    public void downloadFileFailsOnABadUrlOrAMissingFile() throws Exception {
        Answers answers = new Answers();
        module.downloadFile(options("url", "ftp://127.0.0.1/f.txt"), answers);
        assertEquals("url\u5730\u5740\u683c\u5f0f\u4e0d\u6b63\u786e", answers.failed(-1));
        module.downloadFile(options("url", base + "/missing"), answers);
        answers.failed(1004);
        assertEquals("error", answers.data(answers.all.size() - 1).getString("type"));
    }

    @Test
    public void batchDownloadNamesARedirectAfterItsTarget() throws Exception {
        Answers answers = new Answers();
        module.batchDownload(options("list", new String[]{base + "/g.txt", base + "/r"}, "saveDir", tmp.getRoot().getPath()), answers);
        Map<String, String> saved = new HashMap<>();
        for (int i = 0; saved.size() < 2; i++) {
            JSONObject data = answers.data(i);
            if ("success".equals(data.getString("type"))) {
                saved.put(data.getString("url"), data.getString("path"));
            }
        }
        assertEquals(tmp.getRoot() + "/g.txt", saved.get(base + "/g.txt"));
        assertEquals(tmp.getRoot() + "/f.txt", saved.get(base + "/r"));
        assertEquals("body of /f.txt", read(new File(tmp.getRoot(), "f.txt")));
        assertTrue(answers.finals.isEmpty());

        module.batchDownload(options("list", new String[]{base + "/g.txt", "g.txt"}), answers);
        assertEquals("\u4e0b\u8f7d\u5730\u5740 g.txt \u6709\u8bef", answers.failed(-1));
    }

    @Test
    public void getRedirectUrlTellsARedirectFromAPlainUrl() throws Exception {
        Answers answers = new Answers();
        module.getRedirectUrl(options("url", base + "/r"), answers);
        JSONObject data = answers.data(0);
        assertTrue(data.getBoolean("isRedirect"));
        assertEquals(base + "/f.txt", data.getString("location"));

        Answers plain = new Answers();
        module.getRedirectUrl(options("url", base + "/f.txt"), plain);
        data = plain.data(0);
        assertFalse(data.getBoolean("isRedirect"));
        assertEquals(base + "/f.txt", data.getString("location"));

        module.getRedirectUrl(options("url", "127.0.0.1/r"), plain);
        assertEquals("url\u5730\u5740\u9519\u8bef", plain.failed(-1));
    }
}
