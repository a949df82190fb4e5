package com.android.myplex.events;

/** A general "something changed" event; screens refresh what they show. */
public class BusEvent {
}
