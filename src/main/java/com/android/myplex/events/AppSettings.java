package com.android.myplex.events;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus (greenrobot EventBus): screens register for their onEventMainThread
 * handlers, and any part of the app posts events to it.
 */
public final class AppSettings {
    private static final AppSettings instance = new AppSettings();
    /**
     * EventBus.getDefault() is process-wide, so any other getDefault caller posts to and receives
     * from this same bus.
     */
    private final EventBus eventBus = EventBus.getDefault();

    public static AppSettings getInstance() {
        return instance;
    }

    public static EventBus getEventBus() {
        return instance.eventBus;
    }

    public void post(Object event) {
        eventBus.post(event);
    }

    public void postEvent(Object event) {
        post(event);
    }
}
