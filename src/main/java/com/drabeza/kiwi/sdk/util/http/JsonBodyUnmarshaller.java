/*
 * Reads a JSON response stream into the class given at construction. It uses one shared mapper
 * that ignores unknown properties, so extra server fields do not fail the read.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;

public class JsonBodyUnmarshaller<T> implements ResponseBodyUnmarshaller<T> {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<T> type;

    public JsonBodyUnmarshaller(Class<T> type) {
        this.type = type;
    }

    @Override
    public T unmarshal(InputStream body) throws Exception {
        // Parse errors propagate to the caller; ResponseBody.asCustom closes the stream
        // afterwards.
        return mapper.readValue(body, type);
    }
}
