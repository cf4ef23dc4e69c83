/*
 * Base for the JSON models. Jackson sends each property without a mapped field to setUnknown,
 * which drops it and logs its name only while isDebug is set.
 */
package com.fendevo.android.core.api.responsemodels;

import com.welvodex.android.cdac.utils.DLog;
import com.fasterxml.jackson.annotation.JsonAnySetter;

public class BaseJson {

  static boolean isDebug;

  @JsonAnySetter
  public void setUnknown(String propertyName, Object value) {
    if (isDebug) {
      DLog.d("JsonParsing", this.getClass().getSimpleName() + ".setUnknown() ignored property:" + propertyName);
    }
  }
}
