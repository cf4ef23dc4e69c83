/*
 * Jackson-bound response shapes for item endpoints. Each nested class maps JSON keys onto fields
 * through @JsonProperty, and the JSON objects push their values into an Item model through
 * updateModel. The list and detail responses are generic and abstract, so a concrete subclass
 * picks the element type and the JSON key that holds the payload. Flag data arrives in two ways:
 * on its own, as ItemFlagsJson pairing an item id with a FlagsJson, or embedded in a full
 * ItemJson. Both routes end in calls on the Item model.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class ItemApiResponses {

    /**
     * Base for paged item lists: a subclass declares the collection field and returns it from
     * getItems, while the paging flag is bound here once for all subclasses.
     */
    public static abstract class ItemsGetResponse<T extends ItemJson> extends BaseResponse{
        /**
         * Stays false when the response omits the key, so callers see no further page by default.
         */
        @JsonProperty("more-available")
        private Boolean moreAvailable = false;

        public abstract ArrayList<T> getItems();
        public Boolean isMoreAvailable(){
            return moreAvailable;
        }
    }

    /**
     * Base for single-item responses: the subclass binds the item under its own key and returns it
     * from getItem.
     */
    public static abstract class ItemDetailGetResponse<T extends ItemJson> extends BaseResponse{
        public abstract T getItem();
    }

    /**
     * Reuses the full item shape, so only the fields the server actually sends are filled and the
     * rest keep their null defaults.
     */
    public static class ItemGetSocialCountResponse extends BaseResponse {
        @JsonProperty("item")
        public ItemJson item = null;
    }

    public static class ItemMarkAsReadResponse extends BaseResponse {
        @JsonProperty("item")
        public ItemFlagsJson itemFlags = null;
    }

    /**
     * Bulk flag sync: each entry pairs an item id with its flags, and the list stays null when the
     * key is absent.
     */
    public static class ItemFlagsSyncResponse extends BaseResponse {
        @JsonProperty("item-collection")
        public ArrayList<ItemFlagsJson> itemFlagsCollection = null;
    }

    public static class ItemFlagsJson extends BaseJson implements Serializable {
        private static final long serialVersionUID = 3397793970118226809L;

        @JsonProperty("item_id")
        public Integer item_id = null;

        @JsonProperty("flags")
        public FlagsJson flags = null;
    }

    public static class FlagsJson extends BaseJson implements Serializable {

        private static final long serialVersionUID = 6991865742806028910L;

        @JsonProperty("modified")
        public Date modified = null; // i.e. last status change for 'opened' or 'marked_as_read'

        @JsonProperty("opened")
        public Boolean opened = null;

        @JsonProperty("marked_as_read")
        public Boolean markedAsRead = null;

        /**
         * Hands the three flag values straight to the item, including any nulls left by keys the
         * server omitted.
         */
        public void updateModel(final Item item) {
            item.updateFlags(modified, opened, markedAsRead);
        }
    }

    /**
     * Unknown JSON keys are skipped, so extra server fields do not make parsing fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ItemJson extends EntityJson  implements Serializable{

        private static final long serialVersionUID = 3389854005051970697L;

        @JsonProperty("user_id")
        public Integer user_id = null;

        @JsonProperty("menu_id")
        public Integer menu_id = null;

        @JsonProperty("publish_date")
        public Date publish_date = null;

        @JsonProperty("status")
        public Integer status = null;

        @JsonProperty("push")
        public Boolean push = null;

        @JsonProperty("read_count")
        public Integer read_count = null;

        @JsonProperty("feedback_read_enabled")
        public Boolean feedback_read_enabled = null;

        @JsonProperty("feedback_write_enabled")
        public Boolean feedback_write_enabled = null;

        @JsonProperty("feedback_vote_enabled")
        public Boolean feedback_vote_enabled = null;

        @JsonProperty("social_count")
        public Integer social_count = null;

        @JsonProperty("title")
        public String title = null;

        @JsonProperty("content")
        public String content = null;

        @JsonProperty("thumbnail")
        public FilesJson.ThumbnailJson thumbnail = null;

        @JsonProperty("attachments")
        public List<FilesJson.AttachmentJson> attachments = null;

        @JsonProperty("categories")
        public List<Integer> categories = null;
        
        @JsonProperty("flags")
        public FlagsJson flags = null;

        /**
         * Builds the thumbnail URI only when the item came with a thumbnail and passes null
         * otherwise. The inherited id, modified and created go first, and the flag values are read
         * from the nested flags object.
         */
        public void updateModel(final Item item) {
            String thumbnailUri = null;
            if(null != thumbnail) {
                thumbnailUri = thumbnail.generateUri();
            }
            item.updateItem(this.id, modified, created, this.user_id, this.menu_id, this.publish_date, this.read_count, this.status, this.push, this.title, this.content, this.feedback_read_enabled, this.feedback_write_enabled, this.feedback_vote_enabled, this.social_count, flags.modified, flags.opened,flags.markedAsRead,this.categories, thumbnailUri);
        }

    }

}
