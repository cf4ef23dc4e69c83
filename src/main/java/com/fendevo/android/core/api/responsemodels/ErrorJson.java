/*
 * Error object of a response, with a numeric code and a message. BaseResponse treats its presence
 * as failure.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public
class ErrorJson extends BaseJson {
    @JsonProperty("code")
    public Integer code = null;

    @JsonProperty("message")
    public String message = null;
}
