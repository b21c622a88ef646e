/*
 * Only logs each kit's name, while the real Fabric.with starts the kits.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric crash reporting SDK, which no registry here serves. It only notes which
 * kits the app started; nothing is reported anywhere.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
