/*
 * Base for API jobs whose replies are JSON. It owns the final response hook of the underlying job
 * and parses the stream with the shared Jackson mapper into the subclass's response type. A
 * successful reply is passed to the typed handleResponse. Error replies, parse failures and I/O
 * failures are turned into IncrowdException with an error code. For requests with a body, it
 * serializes the map from getJsonBody into the request writer; subclasses supply the type
 * reference and the typed handler.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

public abstract class JsonApiJob2<T extends BaseResponse>
        extends ApiJob2 {

    public JsonApiJob2(ServiceJob.ServiceJobManager jobManager, int jobId,
                       Intent jobIntent) {
        super(jobManager, jobId, jobIntent);
    }

    protected ObjectMapper getObjectMapper() {
        return JsonParseUtils.getSharedObjectMapper();
    }

    protected JsonFactory getJsonFactory() {
        return getObjectMapper().getFactory();
    }

    /**
     * Local database of the owning service, which subclasses query before building requests.
     */
    protected CDICStorage getStorage() {
        return getService().getStorage();
    }

    @Override
    protected final Intent handleResponse(HttpRequest request) {
        JsonParser parser = null;
        BaseResponse response = null;
        try {
            final ObjectMapper objectMapper = getObjectMapper();
            // The parser is declared outside the try so finally can close it even when readValue
            // fails. The unchecked cast below relies on getTypeReference describing T.
            parser = getJsonFactory().createParser(request.responseStream());
            response = objectMapper.readValue(parser, getTypeReference());
            if (response.isSuccessful()) {
                // success we are done
                return handleResponse((T) response);
            } else if (response.error != null) {
                // an error response reported by the server
                throw new IncrowdException(response.error.code,
                        response.error.message);
            } else {
                // A reply that is neither successful nor carries an error object is reported as a
                // connection issue.
                throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE,
                        "No json body nor successful response");
            }
        } catch (JsonParseException | JsonMappingException e) {
            // Jackson's parse and mapping exceptions extend IOException, so they must be caught
            // before it to get APP_JSON_PARSE_ERROR rather than the connection code.
            throw new IncrowdException(ErrorCodes.APP_JSON_PARSE_ERROR, e);
        } catch (IOException e) {
            throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, e);
        } finally {
            IOUtils.closeSilently(parser);
        }
    }

    @Override
    protected void handleOutput(HttpRequest request) {
        // The default getJsonBody returns null, so jobs that do not override it send no body. The
        // writer is closed after writing whether or not serialization succeeds.
        Map<String, ?> jsonBody = getJsonBody();
        if (jsonBody != null) {
            final OutputStreamWriter outputStreamWriter = request.bodyWriter();
            try {
                final ObjectMapper objectMapper = getObjectMapper();
                objectMapper.writeValue(outputStreamWriter, jsonBody);
            } catch (JsonParseException | JsonMappingException e) {
                throw new IncrowdException(ErrorCodes.APP_JSON_WRITE_ERROR, e);
            } catch (IOException e) {
                throw new IncrowdException(ErrorCodes.APP_UNDEFINED_CONNECTION_ISSUE, e);
            } finally {
                IOUtils.closeSilently(outputStreamWriter);
            }
        }
    }

    protected Map<String, ?> getJsonBody() {
        return null;
    }

    protected abstract TypeReference<T> getTypeReference();

    protected abstract Intent handleResponse(T response);
}
