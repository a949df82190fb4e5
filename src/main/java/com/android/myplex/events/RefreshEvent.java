package com.android.myplex.events;

/** Asks the home screen to refresh its pages. */
public class RefreshEvent {
}
