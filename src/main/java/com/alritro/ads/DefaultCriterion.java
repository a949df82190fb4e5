package com.alritro.ads;

/** Criterion for default content & UI.
 * <b>NOTE:</b> Not Implemented.
 */
public final class DefaultCriterion extends Condition
{
}
