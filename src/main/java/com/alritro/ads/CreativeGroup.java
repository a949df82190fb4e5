package com.alritro.ads;

import java.util.List;

/** Contains a list of creatives that behave as a group  */
public final class CreativeGroup
{
	/**The slots in this group*/
	public List<AdSlot> slots;
	/**Requirements for selection*/
	public List<Condition> criteria;

	/**
	 * Back-reference to the owning ad.
	 */
	VastAd ad;
	/**
	 * Set once every creative in the group has finished.
	 */
	boolean completed = false;

}
