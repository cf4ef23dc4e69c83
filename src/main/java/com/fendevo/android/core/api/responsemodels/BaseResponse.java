/*
 * Common response envelope holding the server's result flag and an optional error object.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse extends BaseJson {

	@JsonProperty("result")
	public Boolean result = false;

	@JsonProperty("error")
	public ErrorJson error = null;

	public boolean isSuccessful() {
		// Both conditions must hold. A response with result true but an error present still counts
		// as failed.
		return this.result && this.error == null;
	}
}
