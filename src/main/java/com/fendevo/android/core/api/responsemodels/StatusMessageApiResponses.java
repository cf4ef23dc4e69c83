/*
 * Models a server status message: StatusMessageResponse wraps one StatusMessage, which carries a
 * severity string, a text, a blocking flag and an optional StatusLink. Defaults apply when keys
 * are missing, so an empty message object reads as a non-blocking notice with empty text and no
 * link.
 */
package com.fendevo.android.core.api.responsemodels;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Locale;

public class StatusMessageApiResponses {

    public enum Severity{NOTICE, WARNING, CRITICAL};
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusMessage extends BaseJson implements Serializable {

        private static final long serialVersionUID = 4778344665843229751L;

        @JsonProperty("severity")
        private String severity = "notice";
        
        @JsonProperty("message")
        private String message = "";
        
        @JsonProperty("blocking")
        private Boolean blocking = false;

        @JsonProperty("link")
        private StatusLink link = null;

        /**
         * Maps the string to an enum constant, so "warning" becomes WARNING. A value other than
         * notice, warning or critical makes valueOf throw IllegalArgumentException, and
         * Locale.ROOT keeps the upper-casing the same in every device locale.
         */
        public Severity getSeverity(){
            // enum constants are upper case, the severity string may be lower case
            return Severity.valueOf(severity.toUpperCase(Locale.ROOT));
        }
        
        public String getMessage(){
            return message;
        }
        
        /**
         * Unboxes the Boolean, which is false by default when the key is missing.
         */
        public boolean isBlocking(){
            return blocking;
        }

        public boolean hasLink(){return (link != null);}

        public StatusLink getLink(){return link;}

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusLink extends BaseJson implements Serializable {

        private static final long serialVersionUID = 4027699890508193751L;

        @JsonProperty("caption")
        private String caption = "";

        @JsonProperty("href")
        private String href = "";

        /**
         * The empty-string default covers a missing key, so callers get text rather than null.
         */
        @NonNull
        public String getCaption() {
            return caption;
        }

        @NonNull
        public String getHref() {
            return href;
        }
    }
    
    /**
     * The message is null when the response has no message key, so callers must check it before
     * using its getters.
     */
    public static class StatusMessageResponse extends BaseResponse {
        @JsonProperty("message")
        private StatusMessage message = null;
        public StatusMessage getMessage(){
            return message;
        }
    }
}
