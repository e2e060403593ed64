package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.squareup.okhttp.q;

@Keep
public class Response {

	private q httpResponse;
    private final boolean successful;
   
	private final ResponseBody body;

	public Response() {
        this.successful = false;
        this.body = new ResponseBody(null);
    }
	
    public Response(q okHttpResponse) {
    	this.httpResponse = okHttpResponse;
        // Only values from 200 through 299 count as successful. Both 199 and 300 fail.
        this.successful = okHttpResponse.c() >= 200 && okHttpResponse.c() < 300;
        this.body = new ResponseBody(okHttpResponse.f());
	}

    public boolean isSuccessful() {
        return this.successful;
    }
    
    public int code() {
    	// Without an underlying response (no-arg constructor), c() throws, and code() returns 0.
    	int code = 0;
    	try {
    		code = httpResponse.c();
    	} catch (Exception ignored) { }
		return code;
	}

    public ResponseBody body() {
        return body;
	}
}
