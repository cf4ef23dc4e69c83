/*
 * Search results with paging: SearchGetResponse holds the result list and its PagingInfoJson, and
 * each SearchResultJson exposes its fields through the SearchResult interface. Besides the parsed
 * fields, each result carries a marked-as-read flag with no annotated JSON key, which callers set
 * after parsing.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResponses {

    public static class SearchGetResponse extends BaseResponse {

        @JsonProperty("result-collection")
        List<SearchResultJson> results;

        @JsonProperty("paging-info")
        PagingInfoJson pagingInfo;

        public List<SearchResultJson> getResults() {
            // Copies the list; a response lacking result-collection leaves results null and the
            // copy throws.
            return new ArrayList<>(this.results);
        }

        public PagingInfoJson getPagingInfo() {
            return pagingInfo;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchResultJson extends EntityJson implements SearchResult {


        @JsonProperty("menu_id")
        Integer menuId = null;

        @JsonProperty("title")
        String title = null;

        @JsonProperty("subtitle")
        String subtitle = null;

        /**
         * Kept as the raw string the server sends; setIsa lets code overwrite it after parsing.
         */
        @JsonProperty("isa")
        String isa = null;

        @Override
        public String getIsa() {return isa;}
        public void setIsa(String isa){this.isa=isa;}
        @Override
        public Integer getMenuId() {
            return menuId;
        }

        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public String getTitle() {
            return title;
        }

        /**
         * Starts false for each parsed result and is changed by callers through
         * setFlagMarkedAsRead.
         */
        private Boolean mMarkedAsRead = false;

        @Override
        public Boolean getFlagMarkedAsRead()
        {
            return mMarkedAsRead;
        }

        @Override
        public void setFlagMarkedAsRead(boolean flag)
        {
            mMarkedAsRead = flag;
        }
    }
}
