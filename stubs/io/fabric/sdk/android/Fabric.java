// Stand-in for Fabric's crash-reporting start-up (a crash-report service, not rebuilt here): with()
// records nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
