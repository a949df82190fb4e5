/*
 * Accumulates ad playing time in milliseconds: elapsedMillis holds banked time, and while
 * isRunning is set the span since startTime is added on top. startTimer does nothing when already
 * running, so the original start is kept.
 */
package com.ads.session;

import java.util.Calendar;

final class PlaybackTimer {
    long elapsedMillis;
    boolean isRunning;
    long startTime;

    protected final void reset() {
        isRunning = false;
        elapsedMillis = 0;
        startTimer();
    }

    protected final void startTimer() {
        if (!isRunning) {
            isRunning = true;
            startTime = Calendar.getInstance().getTimeInMillis();
        }
    }
}
