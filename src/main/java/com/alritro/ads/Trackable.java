package com.alritro.ads;

/** A trackable object */
public interface Trackable
{
	/** Retrieves the events which may be tracked on this object and their reporting url(s). */
	EventMap getEvents();
}
