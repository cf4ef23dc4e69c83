/*
 * Binds message endpoints to the generic item responses: MessageJson reuses the ItemJson fields
 * and updateModel unchanged, and the detail and list responses read it from the "item" and
 * "message-collection" keys.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MessageApiResponses {



    /**
     * Only a namespace for nested types, so it cannot be instantiated.
     */
    private MessageApiResponses(){}

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageJson extends ItemApiResponses.ItemJson {

        private static final long serialVersionUID = 4711782708938306L;

    }

    public static class MessageDetailGetResponse extends ItemApiResponses.ItemDetailGetResponse<MessageJson> {

        @JsonProperty("item")
        private MessageJson item;

        @Override
        public MessageJson getItem() {
            return item;
        }
    }

    public static class MessageGetResponse extends ItemApiResponses.ItemsGetResponse<MessageJson> {

        @JsonProperty("message-collection")
        private List<MessageJson> messages = null;

        /**
         * Copies the parsed list; a response without the key leaves messages null and the copy
         * throws.
         */
        @Override
        public ArrayList<MessageJson> getItems() {
            return new ArrayList<>(messages);
        }
    }
}
