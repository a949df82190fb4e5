/*
 * Base type for parsed conditions, where each one has a kind and a list of child conditions.
 */
package com.alritro.ads;

import java.util.List;

public abstract class Condition {
  public ConditionKind type;
  public List<Condition> subConditions;

  public enum ConditionKind {
    ON_BEFORE_CONTENT, ON_CONTENT_END, ON_PAUSE, PLAYBACK_POSITION, PLAYBACK_TIME, TIME_SINCE_LINEAR
  }
}
