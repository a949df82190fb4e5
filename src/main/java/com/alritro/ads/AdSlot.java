package com.alritro.ads;

import java.util.List;

/** A trackable slot holding ad items */
public final class AdSlot implements Trackable
{
	/**
	 * Slot that holds ad items and belongs to one group.
	 */
	@Override
	public final EventMap getEvents() {
		return events;
	}
	/**
	 * Final and created with the slot, so getEvents never returns null.
	 */
	final EventMap events = new EventMap();
	public List<AdItem> adUnits;

	/**
	 * The back-reference is set by the code that builds the group.
	 */
	CreativeGroup group;
}
