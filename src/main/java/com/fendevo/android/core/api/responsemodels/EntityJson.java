/*
 * Base JSON model for server entities, holding the id and the created and modified timestamps that
 * most responses share.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityJson extends BaseJson {
  @JsonProperty("id")
  public Integer id = null;

  @JsonProperty("created")
  public Date created = null;

  @JsonProperty("modified")
  public Date modified = null;

  /**
   * Collects the ids of the list into a set, so duplicates collapse. For example, ids 1, 2, 2 give
   * {1, 2}. An element without an id adds null to the set.
   */
  public static <T extends EntityJson> Set<Integer> getIds(List<T> list) {
    Set<Integer> ids = new HashSet<Integer>();
    for (int i = 0; i < list.size(); i++) {
      ids.add(list.get(i).id);
    }
    return ids;
  }

  public Date getCreated() {
    return created;
  }

  public Integer getId() {
    return id;
  }

  public Date getModified() {
    return modified;
  }
}
