/*
 * Drives FileModule's host-facing calls in a Robolectric Activity and checks the answers recorded
 * by Answers. Most tests call a module method, inspect what it started (a permission request or an
 * activity for result), then feed the outcome back through onRequestPermissionsResult or
 * onActivityResult with request code 100, 101 or 102, and expect the final answer only after that.
 * USB and SD card tests send broadcasts through broadcast, and the all-files tests set the app-op
 * through allFilesAccess, which decides the reported status.
 */
package com.sylelix.uni.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 28 to 35: paths, permissions, the settings page, the picker and USB / SD card events. */
public class HostJobsTest extends ModuleTestBase {

    /**
     * Sends the action with an optional data URI, then idles the main looper so that receivers
     * registered there have handled it before the test reads the answers; without the idle the
     * broadcast could still be queued.
     */
    private void broadcast(String action, String data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package in the shadow
     * AppOpsManager; tests use MODE_IGNORED for not granted and MODE_ALLOWED for granted.
     */
    private void allFilesAccess(int mode) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void getPackagePathGivesTheAppFolders() throws Exception {
        Answers answers = new Answers();
        module.getPackagePath(answers);
        JSONObject data = answers.data();
        String root = activity.getFilesDir().getAbsolutePath();
        // All three folders hang off filesDir: if it is /x/files, wwwPath is /x/files/www and
        // staticPath /x/files/www/static.
        assertEquals(root, data.getString("path"));
        assertEquals(root + "/www", data.getString("wwwPath"));
        assertEquals(root + "/www/static", data.getString("staticPath"));
        // Only the suffix is checked, since the root of the pictures folder comes from the shadow
        // environment's external storage.
        assertTrue(data.getString("externalStoragePicturesDir").endsWith("Pictures"));
    }

    @Test
    public void filePermissionAnswersAfterThePermissionAnswer() throws Exception {
        Answers answers = new Answers();
        module.filePermission(answers);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Nothing is answered until the permission result arrives.
        assertTrue(answers.all.isEmpty());
        // PERMISSION_GRANTED is 0, so only the second entry is denied, and that one denial is
        // enough for the failure with code -1.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, 0, 0};
        module.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        assertEquals("\u6743\u9650\u672a\u5168\u90e8\u901a\u8fc7", answers.failed(-1));

        module.filePermission(answers);
        // A new int[4] is all zeros, that is PERMISSION_GRANTED in every slot, so this round
        // succeeds.
        module.onRequestPermissionsResult(100, request.requestedPermissions, new int[4]);
        answers.data();

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // With the permissions already granted and no result call following, the success read next
        // has to come from filePermission itself.
        module.filePermission(answers);
        answers.data();
    }

    @Test
    public void checkAllFilesPermissionGivesItsStatus() throws Exception {
        Answers answers = new Answers();
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        module.checkAllFilesPermission(answers);
        // The same Answers is reused; each data() takes the next final answer in order.
        assertFalse(answers.data().getBoolean("status"));
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        module.checkAllFilesPermission(answers);
        assertTrue(answers.data().getBoolean("status"));
    }

    @Test
    public void toAllFilesPermissionPageAnswersWhenThePageReturns() throws Exception {
        Answers answers = new Answers();
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        module.toAllFilesPermissionPage(answers);
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.getAction());
        assertEquals("package:" + activity.getPackageName(), page.getDataString());
        assertTrue(answers.all.isEmpty());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The result code passed is 0, yet the status is true, because it follows the app-op mode
        // set just before.
        module.onActivityResult(102, 0, null);
        assertTrue(answers.data().getBoolean("status"));
    }

    @Test
    public void selectFilesAnswersThePickedPath() throws Exception {
        Answers answers = new Answers();
        module.selectFiles(options("type", "text/plain"), answers);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("text/plain", picker.getType());
        // Result code -1 is RESULT_OK; for a file URI the answered path is the URI's path, and
        // uriString is the full URI.
        module.onActivityResult(101, -1, new Intent().setData(Uri.parse("file:///sdcard/Download/a.txt")));
        JSONObject data = answers.data();
        assertEquals("/sdcard/Download/a.txt", data.getString("path"));
        assertEquals("file:///sdcard/Download/a.txt", data.getString("uriString"));

        // A cancel (0) with no intent ends in failure code -1.
        module.onActivityResult(101, 0, null);
        assertEquals("\u9009\u62e9\u6587\u4ef6\u5931\u8d25", answers.failed(-1));
    }

    /** A picker's content provider, which knows each file's path in its _data column. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/picked/" + uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void selectFilesFallsBackToTheContentResolversPath() throws Exception {
        // Registers the provider under the authority used in the URI below, so the resolver query
        // reaches PickedFiles.
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        Answers answers = new Answers();
        module.selectFiles(options(), answers);
        // With no type option the picker asks for any type.
        assertEquals("*/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
        module.onActivityResult(101, -1, new Intent().setData(Uri.parse("content://picked.files/doc/b.pdf")));
        // A content URI carries no file path, so the answered path is the one the provider's row
        // gives.
        assertEquals("/sdcard/picked/b.pdf", answers.data().getString("path"));
    }

    @Test
    public void getUpanPathAnswersThenTellsOfMountedVolumes() throws Exception {
        Answers answers = new Answers();
        module.getUpanPath(answers);
        // data(0) reads from all, not finals, so it does not consume an answer; the call first
        // answers with an empty list.
        assertTrue(answers.data(0).getJSONArray("pathList").isEmpty());
        broadcast(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb");
        assertEquals("mounted", answers.data(1).getString("type"));
        assertEquals("/mnt/usb/", answers.data(1).getString("path"));
        // Two answers: one from the call and one from the broadcast.
        assertEquals(2, answers.all.size());
    }

    @Test
    public void getUpanPermissionListensAndCancelUpanPermissionStops() throws Exception {
        Answers answers = new Answers();
        module.getUpanPermission(answers);
        // The confirmation message is read from the whole answer, not from its data.
        assertEquals("\u76d1\u542c\u6210\u529f", answers.all.get(0).getString("msg"));
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, null);
        assertEquals("mounted", answers.data(1).getString("type"));
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, null);
        assertEquals("unmounted", answers.data(2).getString("type"));

        Answers cancel = new Answers();
        module.cancelUpanPermission(cancel);
        assertEquals("\u53d6\u6d88\u76d1\u542c\u6210\u529f", cancel.all.get(0).getString("msg"));
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, null);
        // After the cancel another attach adds nothing, so the first listener's count stays at
        // three.
        assertEquals(3, answers.all.size());
        // The cancel message went only to all, so it was given by invokeAndKeepAlive; invoke would
        // also have queued it in finals.
        assertNull(cancel.finals.peek());
    }
}
