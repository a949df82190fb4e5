package com.alritro.ads;

import java.util.List;

/** A trackable creative holding ad items */
public final class Creative2 implements Trackable
{
	/**
	 * Creative that holds ad items and belongs to one group.
	 */
	@Override
	public final EventMap getEvents() {
		return events;
	}
	final EventMap events = new EventMap();
	public List<AdItem> adUnits;

	/**
	 * The back-reference is set by the code that builds the group.
	 */
	CreativeGroup group;
}
