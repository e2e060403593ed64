/*
 * Holds one outgoing HTTP request as it is built and then sends it. withBody marshals and
 * optionally gzips the payload, withContentType and withHeaders set metadata, and any build
 * failure clears the valid flag instead of throwing, which KiwiHttpClient checks before sending.
 * doGet and doPost then send the request and pass the result to a RequestHandler.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.gzip.GzipUtils;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.squareup.okhttp.MediaType;

@Keep
public class Request {

    private final String description;
    private final String url;
    private MediaType mediaType;
    private Headers headers;
    /**
     * Package-private so KiwiHttpClient can read the bytes and the flag directly.
     */
    byte[] body;
    boolean valid;

    public Request(String description, String url) {
        this.description = description;
        this.url = url;
        this.valid = true;
    }

    /**
     * The content type is set before marshalling so the type is in place even if the marshaller
     * fails; the marshaller gets the live headers, and so does GZIP_IF_BETTER. A null policy sends
     * the bytes uncompressed. Any exception marks the request invalid but still returns this, so
     * chained calls go on and the send is skipped.
     */
    public <T> Request withBody(T data, RequestBodyMarshaller<T> marshaller, CompressPolicy compressPolicy) {
        try {
            withContentType(marshaller.getContentType());
            body = marshaller.marshal(data, getHeaders());

            if (compressPolicy != null) {
                if (compressPolicy == CompressPolicy.GZIP) {
                    body = GzipUtils.gzip(body);
                } else if (compressPolicy == CompressPolicy.GZIP_IF_BETTER) {
                    body = GzipUtils.gzipIfBetter(body, getHeaders());
                }
            }
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Error marshalling request body. message={0}", e.getMessage(), e);
            this.valid = false;
        }
        return this;
    }

    /**
     * Earlier headers are folded into the new object with the new values winning on shared keys,
     * so headers set by withBody survive a later withHeaders call.
     */
    public Request withHeaders(Headers headers) {
        if (this.headers != null) {
            headers.putAll(this.headers);
        }
        this.headers = headers;
        return this;
    }

    /**
     * A content type with no media type, or one that throws, makes the request invalid.
     */
    public Request withContentType(ContentType contentType) {
        try {
            this.mediaType = contentType.getMediaType();
            if (this.mediaType == null) {
                this.valid = false;
            }
        } catch (Exception e) {
            this.valid = false;
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public MediaType getContentType() {
        return mediaType;
    }

    /**
     * Created lazily so marshallers and KiwiHttpClient can add to or read headers without a null
     * check.
     */
    public Headers getHeaders() {
        if (headers == null) {
            headers = Headers.create();
        }
        return headers;
    }

    /**
     * Blocks until the call finishes, then returns the handler's result or its default.
     */
    public <T> T doGet(RequestHandler<T> handler) {
        Response response = KiwiHttpClient.call(RequestMethod.GET, this);
        return handleResponse(response, handler);
    }

    public <T> T doPost(RequestHandler<T> handler) {
        Response response = KiwiHttpClient.call(RequestMethod.POST, this);
        return handleResponse(response, handler);
    }

    /**
     * A 2xx response returns onSuccess's result; otherwise onError runs with a non-null Response.
     * If onSuccess throws, or after onError, the handler's default value is returned, and
     * exceptions from either handler are logged, never thrown.
     */
    private <T> T handleResponse(Response response, RequestHandler<T> handler) {
        if (response != null && response.isSuccessful()) {
            KLog.d(this, "KIWI_SDK", "Request \"{0}\" executed successfully.", description);
            try {
                return handler.onSuccess(response);
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "Error trying execute listener for onSuccess. Request {0}, message={1}.", description, e.getMessage(), e);
            }
        } else {
            KLog.d(this, "KIWI_SDK", "Request \"{0}\" does NOT executed successfully.", description);
            try {
                handler.onError(response == null ? new Response() : response);
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "Error trying execute listener for onError. Request \"{0}\", message={1}.", description, e.getMessage(), e);
            }
        }
        return handler.getDefaultReturnValue();
    }

    public String getDescription() {
        return description;
    }
}
