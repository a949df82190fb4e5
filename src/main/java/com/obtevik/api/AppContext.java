package com.obtevik.api;

import android.app.Application;
import android.content.Context;

/** Keeps the application context for the data layer. */
public final class AppContext {
    private static Context context;

    public static void init(Application application) {
        // The application context lives as long as the process, so holding it statically is sound.
        context = application.getApplicationContext();
        // The file the version data from the properties reply is saved to and read back from.
        ApiUrls.versionDataKey = application.getFilesDir() + "/versionData.bin";
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }
}
