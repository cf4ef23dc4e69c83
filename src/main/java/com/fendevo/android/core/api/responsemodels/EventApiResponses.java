/*
 * Jackson models for events. EventJson adds a date to the generic item JSON and copies everything
 * into an Event model. The two response classes bind a single "item" and the "event-collection"
 * list.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventApiResponses {

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class EventJson extends ItemApiResponses.ItemJson {
    private static final long serialVersionUID = -8096030143997584306L;

    @JsonProperty("date")
    public Date date = null;

    public EventJson() {
    }

    /**
     * The model passed in must be an Event. flags is dereferenced directly, so it has to be
     * non-null. The thumbnail Uri stays null when no thumbnail was sent.
     */
    @Override
    public void updateModel(Item item) {
      String thumbnailUri = null;
      if (thumbnail != null) {
        thumbnailUri = thumbnail.generateUri();
      }
      ((Event) item).updateEvent(id, modified, created,
          user_id,
          menu_id,
          publish_date,
          read_count,
          status,
          push,
          title,
          content,
          feedback_read_enabled,
          feedback_write_enabled,
          feedback_vote_enabled,
          social_count,
          flags.modified,
          flags.opened,
          flags.markedAsRead,
          categories,
          thumbnailUri,
          date);
    }
  }

  public static class EventDetailGetResponse extends ItemApiResponses.ItemDetailGetResponse<EventJson> {

    @JsonProperty("item")
    private EventJson item;

    @Override
    public EventJson getItem() {
      return item;
    }
  }

  public static class EventGetResponse extends ItemApiResponses.ItemsGetResponse<EventJson> {
    @JsonProperty("event-collection")
    private List<EventJson> events = null;

    @Override
    public ArrayList<EventJson> getItems() {
      // Returns a fresh ArrayList copy of the parsed event list.
      return new ArrayList<EventJson>(events);
    }
  }

  /**
   * A private constructor: the class only groups nested types and is never instantiated.
   */
  private EventApiResponses() {
  }
}
