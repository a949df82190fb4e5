package com.alritro.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level ad that owns its creative groups and its own tracking events.
 */
public final class VastAd implements Trackable
{

	@Override
	public final EventMap getEvents() {
		return events;
	}
	/** Tracking events of this ad*/
	final EventMap events = new EventMap();
	/**
	* List of {@link CreativeGroup}s of this ad.
	*/
	public List<CreativeGroup> groups = new ArrayList<CreativeGroup>();
 /**Unique identifier for the ad*/
 String id;
 /**Display name of the ad*/
 String title;

 /** 
  * Collects the ad items of all creatives in all groups.
  */
 final List<AdItem> collectTrackers() {
 	// The result is flattened in group, then creative, then item order. Duplicates are kept, and a
 	// null creatives or adUnits list throws.
 	List<AdItem> trackers = new ArrayList<AdItem>();
 	for(CreativeGroup g : groups) {
 		for(AdSlot slot : g.slots) {
 			for(AdItem obj : slot.adUnits) {
 				trackers.add(obj);
 			}
 		}
 	}
 	return trackers;
 }
}
