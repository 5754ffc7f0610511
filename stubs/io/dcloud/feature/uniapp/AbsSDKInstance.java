// Stand-in for the uni-app SDK (the host program that loads this module; no registry here serves it).
package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * The page instance that the host attaches to a module; it gives the module its Context.
 */
public class AbsSDKInstance {
    private final Context context;

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
