/*
 * Tests the module's download calls against a local HTTP server on a free port, started before and
 * stopped after each test. The handler serves any .txt path with a body built from the path,
 * redirects /r to /f.txt and answers 404 for the rest. The tests read the answers by position, so
 * their order matters: start, then downloading, then success or error. Besides the paths and
 * contents, tests check through /proc/self/fd that a saved file is no longer held open, which
 * needs Linux.
 */
package com.sylelix.uni.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.sylelix.uni.file.utils.WeexSourcePath;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 21 to 23 against a server on 127.0.0.1: /f.txt and /g.txt are files, /r redirects to /f.txt. */
public class DownloadJobsTest extends ModuleTestBase {
    private HttpServer server;
    /**
     * Root URL with the port actually bound; the handler also uses it for the Location header.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /r answers 302 with a Location on /f.txt; -1 means the response has no body.
            if (path.equals("/r")) {
                exchange.getResponseHeaders().add("Location", base + "/f.txt");
                exchange.sendResponseHeaders(302, -1);
            } else if (path.endsWith(".txt")) {
                // The body is "body of " plus the path, so /f.txt gives 14 bytes, the totalSize
                // checked below.
                byte[] body = ("body of " + path).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // Anything else, such as /missing, gets 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing ends the exchange so the client sees the end of the response.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) returns at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        // toRealPath resolves links so the path compares equal to the targets of the fd links; it
        // throws when the file does not exist.
        Path path = file.toPath().toRealPath();
        // Each entry in /proc/self/fd is a link to what that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
                // closed since the listing
            }
        }
        return false;
    }

    @Test
    public void downloadFileSavesToSaveDirOrTheDefaultFolder() throws Exception {
        Answers answers = new Answers();
        Answers other = new Answers();
        // The query is not part of the name: ?v=1 still saves as f.txt in saveDir.
        module.downloadFile(options("url", base + "/f.txt?v=1", "saveDir", tmp.getRoot().getPath()), answers);
        // Without saveDir the file goes to WeexSourcePath.savePath.
        module.downloadFile(options("url", base + "/g.txt"), other);
        JSONObject data = answers.data();
        assertEquals("success", data.getString("type"));
        assertEquals("body of /f.txt", read(new File(data.getString("path"))));
        assertEquals(tmp.getRoot() + "/f.txt", data.getString("path"));
        // Checks that the download closed its output file.
        assertFalse(isOpen(new File(data.getString("path"))));
        // The first answer is the start and the second the first progress report.
        assertEquals("start", answers.data(0).getString("type"));
        JSONObject progress = answers.data(1);
        assertEquals("downloading", progress.getString("type"));
        // 14 is the byte length of "body of /f.txt", from the Content-Length sent.
        assertEquals(14, (int) progress.getInteger("totalSize"));
        assertEquals(WeexSourcePath.savePath + "/g.txt", other.data().getString("path"));
        assertEquals("body of /g.txt", read(new File(WeexSourcePath.savePath, "g.txt")));
    }

    @Test
    public void downloadFileFailsOnABadUrlOrAMissingFile() throws Exception {
        Answers answers = new Answers();
        // A non-http scheme fails at once with code -1 and the URL-format message.
        module.downloadFile(options("url", "ftp://127.0.0.1/f.txt"), answers);
        assertEquals("url\u5730\u5740\u683c\u5f0f\u4e0d\u6b63\u786e", answers.failed(-1));
        module.downloadFile(options("url", base + "/missing"), answers);
        // A 404 fails with 1004, the download error code, and the last answer has type error.
        answers.failed(1004);
        assertEquals("error", answers.data(answers.all.size() - 1).getString("type"));
    }

    @Test
    public void batchDownloadNamesARedirectAfterItsTarget() throws Exception {
        Answers answers = new Answers();
        Answers other = new Answers();
        // The list mixes a served file, a 404 and a redirect; the second call targets a folder
        // that does not exist yet.
        module.batchDownload(options("list", new String[]{base + "/g.txt", base + "/missing", base + "/r"}, "saveDir", tmp.getRoot().getPath()), answers);
        module.batchDownload(options("list", new String[]{base + "/h.txt"}, "saveDir", tmp.getRoot() + "/other"), other);
        Map<String, String> ended = new HashMap<>();
        // Walks the answers in order and keys each success or error by URL until all three URLs
        // have ended.
        for (int i = 0; ended.size() < 3; i++) {
            JSONObject data = answers.data(i);
            if ("success".equals(data.getString("type")) || "error".equals(data.getString("type"))) {
                ended.put(data.getString("url"), data.getString("path"));
            }
        }
        assertEquals(tmp.getRoot() + "/g.txt", ended.get(base + "/g.txt"));
        // The redirect is saved under its target's name, f.txt, not r.
        assertEquals(tmp.getRoot() + "/f.txt", ended.get(base + "/r"));
        // The 404 URL ended with an error and no path.
        assertNull(ended.get(base + "/missing"));
        assertEquals("body of /f.txt", read(new File(tmp.getRoot(), "f.txt")));
        assertFalse(isOpen(new File(tmp.getRoot(), "f.txt")));
        assertTrue(answers.finals.isEmpty());
        // The missing saveDir was created and the file saved inside it.
        assertEquals(tmp.getRoot() + "/other/h.txt", other.data(2).getString("path"));

        // One URL without a scheme fails the whole call with code -1, and the message names that
        // URL.
        module.batchDownload(options("list", new String[]{base + "/g.txt", "g.txt"}), answers);
        assertEquals("\u4e0b\u8f7d\u5730\u5740 g.txt \u6709\u8bef", answers.failed(-1));
    }

    @Test
    public void getRedirectUrlTellsARedirectFromAPlainUrl() throws Exception {
        Answers answers = new Answers();
        Answers plain = new Answers();
        Answers missing = new Answers();
        // Three cases: a redirect, a plain file and a 404.
        module.getRedirectUrl(options("url", base + "/r"), answers);
        module.getRedirectUrl(options("url", base + "/f.txt"), plain);
        module.getRedirectUrl(options("url", base + "/missing"), missing);
        JSONObject data = answers.data(0);
        assertTrue(data.getBoolean("isRedirect"));
        assertEquals(base + "/f.txt", data.getString("location"));
        data = plain.data(0);
        // A URL that does not redirect gives itself as location, even when it answers 404.
        assertFalse(data.getBoolean("isRedirect"));
        assertEquals(base + "/f.txt", data.getString("location"));
        data = missing.data(0);
        assertFalse(data.getBoolean("isRedirect"));
        assertEquals(base + "/missing", data.getString("location"));

        // A URL without a scheme fails with code -1.
        module.getRedirectUrl(options("url", "127.0.0.1/r"), plain);
        assertEquals("url\u5730\u5740\u9519\u8bef", plain.failed(-1));
    }
}
