package com.android.myplex.events;

/** A section became visible (or hidden): the toolbar shows that section's items and search hint. */
public class UiEvent {
    public final boolean updateSearchHint;
    public final int sectionType;

    /**
     * Both values are final, fixed when the event is created.
     */
    public UiEvent(boolean updateSearchHint, int sectionType) {
        this.updateSearchHint = updateSearchHint;
        this.sectionType = sectionType;
    }
}
