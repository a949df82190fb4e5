/*
 * Passes each AdReport to every registered ReportListener, in registration order.
 */
package com.alritro.ads;

import java.util.LinkedList;
import java.util.List;

public final class EventDispatcher {

    private final List<ReportListener> listeners;

    EventDispatcher() {
        listeners = new LinkedList<>();
    }

    public final void addListener(ReportListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners run synchronously on the caller's thread.
     */
    final void dispatch(final AdReport report) {
        for (ReportListener listener : listeners) {
            listener.onReport(report);
        }
    }
}
