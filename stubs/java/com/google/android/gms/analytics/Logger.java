// Stand-in for Google Analytics 8.4.0's Logger (see GoogleAnalytics here): holds the log level.
package com.google.android.gms.analytics;

public class Logger {
    int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
