// Stand-in for the unserved Fabric library: Fabric.with(Context, kits) starts the crash-reporting
// kits. Crash reporting is a remote service and is not rebuilt: nothing is started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
