/*
 * Wraps an OkHttp response as a success flag, a status code and a body, or stands for a failed
 * call with no response at all.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class Response {

	private com.squareup.okhttp.Response httpResponse;
    private final boolean successful;
   
	private final ResponseBody body;

	/**
	 * Used when no call was made or it failed: not successful, and a body with nothing behind it.
	 */
	public Response() {
        this.successful = false;
        this.body = new ResponseBody(null);
    }
	
    public Response(com.squareup.okhttp.Response okHttpResponse) {
    	this.httpResponse = okHttpResponse;
        // Only 2xx counts as success: 204 is successful, while 304 and 404 are not.
        this.successful = okHttpResponse.code() >= 200 && okHttpResponse.code() < 300;
        this.body = new ResponseBody(okHttpResponse.body());
	}

    public boolean isSuccessful() {
        return this.successful;
    }
    
    public int code() {
    	// Without an underlying response (no-arg constructor), httpResponse.code() throws, and code() returns 0.
    	int code = 0;
    	try {
    		code = httpResponse.code();
    	} catch (Exception ignored) { }
		return code;
	}

    public ResponseBody body() {
        return body;
	}
}
