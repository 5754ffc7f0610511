/*
 * Base class for the plugin's uni-app modules. When the host attaches an instance, it also fills
 * the app folder paths in WeexSourcePath, so subclasses can use those paths only after
 * setUniSDKInstance has run. It hands out the instance's Context as a plain Context, an Activity
 * or the application Context, and checks whether permissions are granted. It also folds the
 * permission-result array into one boolean for the afterRequestPermission hook that subclasses
 * override.
 */
package com.sylelix.uni.file;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sylelix.uni.file.utils.WeexSourcePath;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;

public class BaseModule extends UniModule {

    /**
     * 宿主传入实例时设置应用目录
     */
    @Override
    public void setUniSDKInstance(AbsSDKInstance instance) {
        super.setUniSDKInstance(instance);
        // Runs after super so that mUniSDKInstance is set, which getContext reads.
        WeexSourcePath.init(instance.getContext());
    }

    public Context getContext() {
        return mUniSDKInstance.getContext();
    }

    public Activity getActivity() {
        // The cast throws ClassCastException when the host Context is not an Activity.
        return (Activity) getContext();
    }

    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    /**
     * 是否已获得全部权限
     */
    public boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Stops at the first permission not granted; an empty array gives true.
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请结果，全部通过时 result 为 true
     */
    public void afterRequestPermission(int requestCode, boolean result) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty array, so the hook gets true only when there is at least one
        // result and every one is granted.
        boolean result = grantResults.length > 0;
        for (int grantResult : grantResults) {
            result &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        afterRequestPermission(requestCode, result);
    }
}
