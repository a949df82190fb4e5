// Stand-in for Mixpanel 4.8.0's Tweak (see MixpanelAPI here): a named value that keeps its default
// until an experiment sets it.
package com.mixpanel.android.mpmetrics;

public class Tweak<T> {
    final String name;
    private T value;

    Tweak(String name, T defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public synchronized T get() {
        return value;
    }
}
