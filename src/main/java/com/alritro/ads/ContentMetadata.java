/*
 * Holds descriptive data about the requested content, and lengthType holds a DurationType value
 * that is UNKNOWN until set.
 */
package com.alritro.ads;

import android.support.annotation.IntDef;

import java.util.List;
import java.util.Map;

public final class ContentMetadata {

  public String contentId;

  String title;
  String contentType;
  float duration;
  int lengthType = ContentMetadata.DurationType.UNKNOWN;
  List<String> keywords;
  List<String> categories;
  Map<String, String> extras;

  @IntDef({ContentMetadata.DurationType.UNKNOWN, ContentMetadata.DurationType.LONG, ContentMetadata.DurationType.SHORT})
  public @interface DurationType {
    // Values start at 1, so a zero int matches none of them.
    int UNKNOWN = 1, LONG = 2, SHORT = 3;
  }
}
