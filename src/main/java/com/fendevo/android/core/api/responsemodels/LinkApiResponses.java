/*
 * Jackson models for link endpoints: a collection response, a detail response and a URL-resolve
 * response, each wrapping LinkJson objects. LinkJson.updateModel copies the parsed fields into a
 * Link model. Both single-link responses bind the same "link" key and differ only by type.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Link;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkApiResponses {

    public static class LinksGetResponse extends BaseResponse {

        @JsonProperty("link-collection")
        private List<LinkJson> links = null;
        /**
         * Returns a fresh copy, so callers can change the list without touching the parsed
         * response; if the key was absent, links is null and the ArrayList constructor throws.
         */
        public ArrayList<LinkJson> getLinks(){
            return new ArrayList<>(links);
        }
    }

    public static class LinkDetailGetResponse extends BaseResponse {
        @JsonProperty("link")
        private LinkJson link = null;
        public LinkJson getLink(){
            return link;
        }
    }

    public static class LinkResolveUrlResponse extends BaseResponse {
        @JsonProperty("link")
        private LinkJson link = null;
        public LinkJson getLink(){
            return link;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LinkJson extends EntityJson implements Serializable {

        private static final long serialVersionUID = 3425455005051970697L;

        @JsonProperty("status")
        public Integer status = null;

        @JsonProperty("menu_id")
        public Integer menu_id = null;

        @JsonProperty("url")
        public String url = null;

        @JsonProperty("is_resolvable")
        public Boolean is_resolvable = null;

        @JsonProperty("title")
        public String title = null;

        @JsonProperty("weight")
        public Integer weight = null;

        @JsonProperty("target")
        public String target = null;

        /**
         * Passes the inherited id, modified and created, then the link fields in the order
         * updateLink takes them; missing fields pass through as null.
         */
        public void updateModel(final Link link) {
            link.updateLink(this.id, modified, created, this.menu_id, this.status, this.url, this.is_resolvable, this.title, this.weight, this.target);
        }

    }
}
