/*
 * Parses the session returned by a session POST: SessionJson fills a Session model through
 * updateModel and builds a UserApi from its embedded user through createUser.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.model.UserApi;

import java.util.Date;

public class SessionResponses {

    public static class SessionPostResponse extends BaseResponse {
        @JsonProperty("session")
        public SessionJson session = null;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SessionJson extends EntityJson {
        @JsonProperty("expiry_date")
        public Date expiryDate = null;

        @JsonProperty("session_token")
        public String sessionToken = null;

        @JsonProperty("whitelabel_id")
        public Integer whitelabelId = null;

        @JsonProperty("user_id")
        public Integer userId = null;

        @JsonProperty("user")
        public UserResponses.JsonUser user = null;

        public void updateModel(final Session session) {
            // Copies the token, expiry date, whitelabel id and user id into the model along with
            // the inherited id and dates.
            session.update(this.id, this.created, this.modified, this.expiryDate, this.sessionToken, this.whitelabelId, this.userId);
        }

        /**
         * Takes the id from the session's own user_id field and the username, change marker and
         * permissions from the nested user, so the response must include a user object.
         */
        public UserApi createUser() {

            return UserApi.initFromSession(userId, this.user.username, this.user.lastSignificantChange, this.user.permissions);
        }
    }
}
