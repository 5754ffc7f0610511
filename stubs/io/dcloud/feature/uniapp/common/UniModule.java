// Stand-in for the uni-app SDK (the host program that loads this module; no registry here serves it).
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

/**
 * A module's base class: the host attaches its instance, then hands on the Activity's results and
 * permission answers through the hooks below.
 */
public class UniModule {
    public AbsSDKInstance mUniSDKInstance;

    public void setUniSDKInstance(AbsSDKInstance instance) {
        mUniSDKInstance = instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
