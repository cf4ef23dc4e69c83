/*
 * Jackson models for user endpoints. The info and profile-update responses both carry a JsonUser,
 * and a picture change returns the stored pictures as a list of thumbnails. JsonUser feeds a
 * UserApi model through updateModel and is also embedded in the session response.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.UserApi;

import java.util.List;
import java.util.Map;

public class UserResponses {

    public static class UserInfoGetResponse extends BaseResponse {
        @JsonProperty("user")
        public JsonUser user = null;
    }

    public static class UserProfilePutResponse extends BaseResponse {
        @JsonProperty("user")
        public JsonUser user = null;
    }

    public static class UserChangeProfilePictureResponse extends BaseResponse {
        /**
         * Thumbnail list for the changed profile picture; it stays null when the key is absent.
         */
        @JsonProperty("attachment-collection")
        public List<FilesJson.ThumbnailJson> attachments = null;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JsonUser extends EntityJson {
        @JsonProperty("username")
        public String username = null;

        @JsonProperty("alias")
        public String alias = null;

        @JsonProperty("last_significant_change")
        public String lastSignificantChange = null;

        @JsonProperty("permissions")
        public List<String> permissions = null;

        @JsonProperty("profile_picture")
        public FilesJson.ThumbnailJson profilePicture = null;

        @JsonProperty("locked")
        public Boolean locked = null;

        /**
         * Private with no getter, so it reaches the model only through updateModel.
         */
        @JsonProperty("extras")
        private Map<String , String> extras = null;

        /**
         * Turns the optional profile picture into a URI, or null when none was sent, then passes
         * it along with the other fields; permissions and extras are passed exactly as parsed.
         */
        public void updateModel(final UserApi user) {
            String profilePictureUri = null;

            if(null != profilePicture) {
                profilePictureUri = profilePicture.generateUri();
            }
            user.updateUser(this.id, this.created, this.modified, this.username, this.alias, this.lastSignificantChange, this.locked, this.permissions, profilePictureUri, this.extras);
        }

    }
}
