/*
 * Sorts the response's creative groups into ad breaks, keyed by the kind of each group's first
 * condition, and hands them out on demand. updateSchedule replaces the whole map. Each finder
 * looks up one kind, stores it in lastTrigger and returns the first break in that list whose
 * conditions pass for the playback state, removing it so it is not served again. matchesConditions
 * reads lastTrigger for event conditions, which is why findBreak sets it before matching.
 */
package com.ads.session;

import com.alritro.ads.Condition;
import com.alritro.ads.Condition.ConditionKind;
import com.alritro.ads.CreativeGroup;
import com.alritro.ads.ViewabilityRule;
import com.alritro.ads.VastAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class DefaultAdScheduler implements AdScheduler
{
  Map<ConditionKind, ArrayList<AdBreak>> breaksByTrigger;
  VastAd response;
  ConditionKind lastTrigger;
  SessionFactory factory;

  protected DefaultAdScheduler(SessionFactory pulseFactory) {
    this.factory = pulseFactory;
  }

  public final void updateSchedule(VastAd response)
  {
    this.response = response;

    // The map is filled locally and assigned only at the end, so the finders keep the old map
    // until the new one is complete.
    Map<ConditionKind, ArrayList<AdBreak>> breaksByTrigger = new HashMap();

    for (CreativeGroup group : Collections.unmodifiableList(response.groups))
    {
      // Groups without conditions get no break at all.
      if (Collections.unmodifiableList(group.criteria).size() > 0)
      {
        // Only the first condition picks the key: criteria starting with PLAYBACK_POSITION land
        // under PLAYBACK_POSITION whatever follows.
        ConditionKind trigger = Collections.unmodifiableList(group.criteria).get(0).type;
        if (!breaksByTrigger.containsKey(trigger)) {
          breaksByTrigger.put(trigger, new ArrayList());
        }
        breaksByTrigger.get(trigger).add(new AdBreak(this.factory, group));
      }
    }

    this.breaksByTrigger = breaksByTrigger;
  }

  public final AdBreak getPreContentBreak(PlaybackState state)
  {
    return findBreak(ConditionKind.ON_BEFORE_CONTENT, state);
  }

  public final AdBreak getPlaybackBreak(PlaybackState state)
  {
    return findBreak(ConditionKind.PLAYBACK_POSITION, state);
  }

  public final AdBreak getPostContentBreak(PlaybackState state)
  {
    return findBreak(ConditionKind.ON_CONTENT_END, state);
  }

  private AdBreak findBreak(ConditionKind trigger, PlaybackState state)
  {
    // Before any updateSchedule the map is null and no break is found.
    ArrayList<AdBreak> breaks = this.breaksByTrigger != null ? this.breaksByTrigger.get(trigger) : null;

    this.lastTrigger = trigger;

    if (breaks != null) {
      for (int i = 0; i < breaks.size(); i++) {
        AdBreak adBreak = breaks.get(i);

        if (matchesConditions(adBreak.triggers, state))
        {
          // Returning right after the removal keeps the shifted indexes from mattering.
          breaks.remove(i);

          return adBreak;
        }
      }
    }

    return null;
  }

  // An empty list always matches; otherwise one condition has to pass together with its sub-conditions.
  private boolean matchesConditions(List<Condition> conditions, PlaybackState state)
  {
    if (conditions.size() > 0)
    {
      Iterator<Condition> iterator = conditions.iterator();

      while (iterator.hasNext())
      {
        Condition condition = iterator.next();
        boolean passed = false;

        switch (condition.type)
        { case ON_BEFORE_CONTENT:
          case ON_PAUSE:
          case ON_CONTENT_END:
            // Passes when the kind being looked up matches: getPostContentBreak sets
            // ON_CONTENT_END, so an ON_CONTENT_END condition passes then.
            passed = this.lastTrigger == condition.type;
            break;
          case PLAYBACK_POSITION:
          case PLAYBACK_TIME:
          case TIME_SINCE_LINEAR:
            // Time conditions that are not ViewabilityRule instances never pass.
            if ((condition instanceof ViewabilityRule)) {
              long delta;

              // Deltas are whole seconds: position 30.9 becomes 30, and 90,500 ms since the
              // timestamp becomes 90.
              switch (condition.type)
              { case PLAYBACK_POSITION:
                delta = (long)state.position;

                break;
              case PLAYBACK_TIME:
                delta = (long)state.time;

                break;
              case TIME_SINCE_LINEAR:
                delta = (Calendar.getInstance().getTimeInMillis() - state.timestamp) / 1000L;

                break;
              default:
                // Not reached for the three outer cases, but needed so delta is definitely
                // assigned.
                delta = 0L;
              }

              ViewabilityRule rule = (ViewabilityRule)condition;
              if (rule.operator == ViewabilityRule.ComparisonOperator.EQUALS) {
                // Matches within a 0.3 window: value 30 passes for delta 30 only, since delta
                // is whole seconds.
                passed = (delta <= rule.value + 0.3F) && (delta > rule.value - 0.3F);
              } else if (rule.operator == ViewabilityRule.ComparisonOperator.GREATER_THAN_OR_EQUALS) {
                // With value 30, delta 30 passes, because the threshold is 29.7.
                passed = (delta >= rule.value - 0.3F);
              }
            }

            break;
          default:
            break;
          }
        // The first passing condition whose subtree also matches ends the search, so sibling
        // conditions act as alternatives.
        if ((passed) && 
          (matchesConditions(Collections.unmodifiableList(condition.subConditions), state))) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
}
