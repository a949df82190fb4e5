// Stand-in for Fabric's Kit (Fabric is not served by any registry here): a part started by Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    protected void onStart(Context context) {
        this.context = context;
    }
}
