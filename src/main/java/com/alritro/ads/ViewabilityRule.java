package com.alritro.ads;

/** Represents a rule for internal tracking of viewable impressions. */
public final class ViewabilityRule extends Condition
{
	/** Comparison operator of the rule */
	public enum ComparisonOperator { 
		/**
		 * Compares the measured viewability value with the thresholds below.
		 */
		EQUALS,
		GREATER_THAN_OR_EQUALS,
	}
	/** Threshold visible fraction criterion for viewability */
	public float minPercent;
	/** Threshold duration criterion for viewability in milliseconds **/
	public ComparisonOperator minDurationMillis;
}
