/*
 * Jackson models for the media stream: paged lists and single posts of MediaItemJson, each
 * carrying its author as MediaStreamUserJson and its attachments as MediaAttachmentJson, plus
 * like-sync and liker-list responses. The updateModel methods copy parsed values into MediaItem
 * and MediaAttachment models, and an attachment takes its id and menu id from the owning item.
 * Like data comes in a map keyed by item id. LikesSyncResponse writes each key into its
 * MediaItemLikeFlagsJson, so every entry can be handed out on its own as a MediaItemLikeFlags.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemLikeFlags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaStreamResponses {

    /**
     * Holder for nested types only, so it cannot be instantiated.
     */
    private MediaStreamResponses(){}

    public static class MediaItemJson extends EntityJson implements Serializable {

        private static final long serialVersionUID = 6725734387621862174L;

        @JsonProperty("menu_id")
        private Integer menuId;

        @JsonProperty("message")
        private String message;

        @JsonProperty("likes")
        private Integer likes;

        @JsonProperty("did_like")
        private Boolean didLike;

        @JsonProperty("user")
        private MediaStreamUserJson user;

        @JsonProperty("media")
        private List<MediaAttachmentJson> media;

        public List<MediaAttachmentJson> getAttachments() {
            return media;
        }

        /**
         * Flattens the nested user into the item and marks the post as the current user's own when
         * the ids match: with currentUserId 7, a user id of 7 gives true and 8 gives false.
         * currentUserId must be non-null because equals is called on it, and the user object must
         * be present.
         */
        public void updateModel(MediaItem item, final Integer currentUserId) {

            item.updateItem(this.id, this.modified, this.created, this.menuId,this.message, this.likes,this.didLike,user.getUserId(), user.getUsername(), user.getAlias(), currentUserId.equals(user.getUserId()));
        }

    }

    public static class MediaStreamUserJson extends BaseJson implements Serializable {

        private static final long serialVersionUID = 3669224419688118174L;

        public String getAlias() {
            return alias;
        }

        public Integer getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Author id, bound from the user object's own "id" key.
         */
        @JsonProperty("id")
        Integer userId;

        @JsonProperty("alias")
        String alias;

        @JsonProperty("username")
        String username;

    }

    public static class MediaStreamGetResponse extends BaseResponse {

        @JsonProperty("mediastream-collection")
        private List<MediaItemJson> mediaItems = null;

        @JsonProperty("more-available")
        private Boolean moreAvailable = null;

        public ArrayList<MediaItemJson> getMediaItems() {
            return new ArrayList<>(mediaItems);
        }

        /**
         * Treats a missing or null flag as false, so callers always get a plain yes or no.
         */
        public Boolean isMoreAvailable() {
            return (null != moreAvailable) && (true == moreAvailable);
        }
    }

    public static class MediaItemSingleResponse extends BaseResponse {

        @JsonProperty("mediastream")
        private MediaItemJson mediaItem = null;

        public MediaItemJson getMediaItem() {
            return mediaItem;
        }
    }

    public static class MediaAttachmentJson extends BaseJson implements Serializable {

        private static final long serialVersionUID = 7390836614860904466L;

        @JsonProperty("mimetype")
        private String mimeType = null;

        @JsonProperty("link")
        private String linkUri = null;

        @JsonProperty("type")
        private Integer attachmentType = null;

        /**
         * Attachments carry no id of their own here: the owning item's id and menu id come from
         * json, followed by this object's mime type, link and type.
         */
        public void updateModel(final MediaItemJson json, final MediaAttachment mediaAttachment) {
            mediaAttachment.updateAttachment(
                    json.id,
                    json.menuId,
                    this.mimeType,
                    this.linkUri,
                    this.attachmentType);
        }
    }
    public static class LikesSyncResponse extends BaseResponse {

        @JsonProperty("like-collection")
        private Map<String, MediaItemLikeFlagsJson> likeCollection = null;

        /**
         * Walks the map, stamps each value with its key parsed as an integer, and returns the
         * values as the interface type; for key "42", the entry reports item id 42. A non-numeric
         * key makes parseInt throw NumberFormatException. The value objects are changed in place,
         * not copied, and the result follows the map's iteration order.
         */
        public ArrayList<MediaItemLikeFlags> getLikes(){
            ArrayList<MediaItemLikeFlags> items = new ArrayList<>();
            for(Map.Entry<String, MediaItemLikeFlagsJson> item : likeCollection.entrySet()){
                MediaItemLikeFlagsJson mediaItemLikeFlags = item.getValue();
                mediaItemLikeFlags.itemId = Integer.parseInt(item.getKey());
                items.add(mediaItemLikeFlags);
            }
            return items;
        }
    }

    public static class LikersGetResponse extends BaseResponse {

        @JsonProperty("user-collection")
        private List<MediaStreamUserJson> likersCollection = null;

        public ArrayList<MediaStreamUserJson> getLikers(){
            return new ArrayList<>(likersCollection);
        }
    }



    public static class MediaItemLikeFlagsJson extends BaseJson implements Serializable, MediaItemLikeFlags{

        private static final long serialVersionUID = 8599245101278600068L;

        @JsonProperty("likes")
        private Integer likeCount;

        @JsonProperty("did_like")
        private Boolean didLike;

        /**
         * No JSON key maps to this; it stays 0 until getLikes sets it from the map key.
         */
        private Integer itemId = 0;

        @Override
        public Integer getItemId(){return itemId;}

        @Override
        public Integer getLikeCount() {
            return likeCount;
        }

        @Override
        public Boolean getDidLike() {
            return didLike;
        }


    }

}
