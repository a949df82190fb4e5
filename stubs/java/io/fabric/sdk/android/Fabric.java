// Stand-in for Fabric (not served here): with(Context, Kit...) starts the kits locally; nothing leaves the machine.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Fabric instance;
    final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(kits);
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }
}
