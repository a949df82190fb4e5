package com.obtevik.util;

import android.content.Context;

import java.io.File;

/**
 * Checks and removes cached files, named by path (FILE mode, "file://" prefix allowed) or by
 * name inside the app's cache folder (CACHE mode).
 */
public class CachedFileManager {
    public enum Mode { FILE, CACHE }

    private final Context context;
    /**
     * CACHE unless setMode is called.
     */
    private Mode mode = Mode.CACHE;

    public CachedFileManager(Context context) {
        this.context = context;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    private File toFile(String name) {
        if (mode == Mode.FILE) {
            return new File(name.startsWith("file://") ? name.substring("file://".length()) : name);
        }
        return new File(context.getCacheDir(), name);
    }

    /** 0 when the file is absent, 1 when it exists. */
    public int checkStatus(String name) {
        return toFile(name).exists() ? 1 : 0;
    }

    public boolean removeFile(String name) {
        // False when the file is absent or can't be removed; a directory that still has entries is
        // not deleted.
        return toFile(name).delete();
    }
}
