/*
 * Generic Jackson models for "extras" entities, which are records carrying a free-form string map,
 * and for their field definitions. ExtrasJson and ExtrasDefinitionJson copy parsed values into the
 * model through updateModel. The abstract responses leave each subclass to bind its own JSON key
 * and return the parsed list or object. ContactApiResponses is built on these types.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ExtrasApiResponses {

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ExtrasJson extends EntityJson {

    @JsonProperty("menu_id")
    private Integer menuId = null;

    @JsonProperty("deleted")
    private Date deletedDate = null;

    @JsonProperty("extras")
    private Map<String, String> extras = null;

    public Integer getMenuId() {
      return menuId;
    }

    public Date getDeletedDate() {
      return deletedDate;
    }

    public Map<String, String> getExtras() {
      return extras;
    }

    public void updateModel(Extras extras) {
      // The parameter extras is the model, while this.extras is the parsed string map passed into
      // it.
      extras.updateModel(id, modified, created, menuId, deletedDate, this.extras);
    }
  }

  /**
   * Subclasses bind the JSON key that holds one entity and return it here.
   */
  public abstract static class ExtrasDetailsGetResponse<T extends ExtrasJson> extends BaseResponse {

    public abstract T getExtrasObject();
  }

  /**
   * Subclasses bind the JSON collection key and return its elements.
   */
  public abstract static class ExtrasGetResponse<T extends ExtrasJson> extends BaseResponse {

    public abstract List<T> getList();

  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ExtrasDefinitionJson extends EntityJson {

    @JsonProperty("key")
    private String key = null;
    @JsonProperty("display_name")
    private String displayName = null;

    @JsonProperty("options")
    private String options = null;

    @JsonProperty("weight")
    private Integer weight = null;

    @JsonProperty("type")
    private String type = null;

    public String getKey() {
      return key;
    }

    public String getDisplayName() {
      return displayName;
    }

    public String getOptions() {
      return options;
    }

    public Integer getWeight() {
      return weight;
    }

    public String getType() {
      return type;
    }

    /**
     * Copies the parsed definition fields into the given model. Subclasses override this to add
     * their own fields, such as permissions for contacts.
     */
    public void updateModel(ExtrasDefinition definition) {
      definition.updateDefinition(id, modified, created, key, displayName, options, type, weight);
    }
  }

  /**
   * Subclasses return the definitions parsed under their own collection key.
   */
  public abstract static class ExtrasDefinitionGetResponse<T extends ExtrasDefinitionJson> extends BaseResponse {

    public abstract List<T> getDefinitions();
  }
}
