/*
 * Paging metadata parsed from JSON, from which isMoreAvailable decides whether items remain past
 * the current page.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PagingInfoJson extends BaseJson {

    public Integer getCount() {
        return count;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getTotal() {
        return total;
    }

    @JsonProperty("page")
    Integer page = 0;

    @JsonProperty("count")
    Integer count = 0;

    @JsonProperty("page-size")
    Integer pageSize = 0;

    @JsonProperty("total")
    Integer total = 0;

    /**
     * Counts the pages before this one as full, adds this page's count and compares the sum with
     * total. For example, page 2, page size 20 and count 20 give 60, so more items exist only when
     * total is 61 or above; all defaults of 0 give false.
     */
    public boolean isMoreAvailable(){
        int currentPosition = getPage() * getPageSize() + getCount();

        return (currentPosition < getTotal());
    }
}
