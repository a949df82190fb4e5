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
	/** Value the measured figure is compared with */
	public float value;
	/** Comparison applied against the value **/
	public ComparisonOperator operator;
}
