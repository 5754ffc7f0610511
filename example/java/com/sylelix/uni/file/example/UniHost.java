package com.sylelix.uni.file.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.FileModule;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The uni-app host's part, to try FileModule by hand: it creates the module, attaches an instance whose
 * Context is an Activity that Robolectric builds, and runs the calls of the file named on the command line,
 * one a line:
 * <pre>
 * method {json options}                      a @UniJSMethod (no JSON for one that takes only a callback)
 * result REQUEST_CODE RESULT_CODE [uri]      an Activity result handed on to the module
 * permissions REQUEST_CODE granted|denied    the answer to the last permission request
 * broadcast ACTION [data-uri]                a broadcast
 * </pre>
 * Every callback result is printed as {@code method -> json}.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {
    private static final long QUIET_MILLIS = 1000;
    private static final long MAX_WAIT_MILLIS = 15000;
    private static volatile long lastAnswer;

    public static void main(String[] args) {
        System.setProperty("uni.calls", args[0]);
        Result result = new JUnitCore().run(UniHost.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileModule module = new FileModule();
        module.setUniSDKInstance(new AbsSDKInstance(activity));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("uni.calls")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            AtomicBoolean done = new AtomicBoolean();
            switch (words[0]) {
                case "result":
                    module.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                            words.length > 3 ? new Intent().setData(Uri.parse(words[3])) : null);
                    break;
                case "permissions":
                    String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                    boolean granted = "granted".equals(words[2]);
                    if (granted) {
                        shadowOf(activity.getApplication()).grantPermissions(permissions);
                    }
                    int[] grantResults = new int[permissions.length];
                    Arrays.fill(grantResults, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    module.onRequestPermissionsResult(Integer.parseInt(words[1]), permissions, grantResults);
                    break;
                case "broadcast":
                    Intent intent = new Intent(words[1]);
                    if (words.length > 2) {
                        intent.setData(Uri.parse(words[2]));
                    }
                    activity.sendBroadcast(intent);
                    break;
                default:
                    call(module, words[0], line.trim().substring(words[0].length()).trim(), done);
            }
            await(done);
        }
    }

    /** Invokes the @UniJSMethod of that name as the host does. */
    private static void call(FileModule module, String name, String json, AtomicBoolean done) throws Exception {
        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                answer(name, data);
                done.set(true);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer(name, data);
            }
        };
        for (Method method : FileModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                if (method.getParameterCount() == 1) {
                    method.invoke(module, callback);
                } else {
                    method.invoke(module, json.isEmpty() ? new JSONObject() : JSONObject.parseObject(json), callback);
                }
                return;
            }
        }
        System.out.println(name + ": no such method");
    }

    private static void answer(String name, Object data) {
        System.out.println(name + " -> " + data);
        lastAnswer = System.currentTimeMillis();
    }

    /** Waits until the call has answered for good, or no answer came for a while, within a bound. */
    private static void await(AtomicBoolean done) throws InterruptedException {
        long start = System.currentTimeMillis();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (!done.get() && System.currentTimeMillis() - Math.max(start, lastAnswer) < QUIET_MILLIS
                && System.currentTimeMillis() - start < MAX_WAIT_MILLIS);
    }
}
