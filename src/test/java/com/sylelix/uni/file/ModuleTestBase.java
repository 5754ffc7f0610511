/*
 * Sets up each Robolectric test: it registers an external storage folder, builds a started
 * Activity and attaches a new FileModule to it through AbsSDKInstance. JUnit makes a new test
 * instance for every test method and attach runs before each one, so every test gets its own
 * module and callbacks. Helpers build options JSON, write and read UTF-8 files in a per-test
 * temporary folder, and Answers records answers that may come from other threads, so tests can
 * wait for them.
 */
package com.sylelix.uni.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part for the tests: an Activity, the module attached to it, and callbacks that record. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Activity activity;
    protected FileModule module;

    @Before
    public void attach() {
        // Must run before the Activity and module are built, so that external storage paths exist
        // for the module.
        ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new FileModule();
        module.setUniSDKInstance(new AbsSDKInstance(activity));
    }

    protected static JSONObject options(Object... keysAndValues) {
        JSONObject options = new JSONObject();
        // Keys sit at even indices and values at odd ones: options("type", "text/plain") gives
        // {"type":"text/plain"}. An odd count throws ArrayIndexOutOfBoundsException, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    protected File file(String path, String content) throws Exception {
        // The path is relative to the temporary root; parent folders are created, and an existing
        // file is overwritten.
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Every answer in order; those given by invoke, the last of a call, also in finals. */
    protected static class Answers implements UniJSCallback {
        /**
         * A thread-safe list, because zip work answers from its own thread while the test thread
         * reads.
         */
        final List<JSONObject> all = new CopyOnWriteArrayList<>();
        /**
         * Each last() removes one entry, so successive data(), failed() and last() calls consume
         * final answers in the order they were given.
         */
        final BlockingQueue<JSONObject> finals = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            // Any answer that is not a JSONObject fails here with ClassCastException.
            all.add((JSONObject) data);
            finals.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            all.add((JSONObject) data);
        }

        /** The data of answer number index, waiting for it. */
        JSONObject data(int index) throws InterruptedException {
            // Polls every 50 ms until the answer at index exists or 20 s pass; on timeout all.get
            // throws IndexOutOfBoundsException. Unlike last, it consumes nothing.
            for (long end = System.currentTimeMillis() + 20000; all.size() <= index && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            return all.get(index).getJSONObject("data");
        }

        JSONObject last() throws InterruptedException {
            // poll gives null after 20 s without an answer, which assertNotNull turns into a "no
            // answer" failure.
            JSONObject result = finals.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", result);
            return result;
        }

        /** The data of a successful final answer. */
        JSONObject data() throws InterruptedException {
            JSONObject result = last();
            // The assertion message is the whole answer, so a wrong status shows what came back.
            assertEquals(result.toString(), "success", result.getString("status"));
            return result.getJSONObject("data");
        }

        /** The message of a failed final answer with the given code. */
        String failed(int code) throws InterruptedException {
            JSONObject result = last();
            assertEquals(result.toString(), "failed", result.getString("status"));
            // A missing code makes getInteger return null, and the unboxing cast then throws
            // NullPointerException.
            assertEquals(code, (int) result.getInteger("code"));
            return result.getString("msg");
        }
    }
}
