package com.drabeza.kiwi.sdk.util.gzip;

import com.drabeza.kiwi.sdk.util.http.ContentEncoding;
import com.drabeza.kiwi.sdk.util.http.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(os);
        gzip.write(data);
        gzip.close();
        return os.toByteArray();
    }

    /**
     * Returns the gzipped data, and marks the headers with Content-Encoding gzip, only when it is
     * smaller than the data; otherwise the data as it is.
     */
    public static byte[] gzipIfBetter(byte[] data, Headers headers) throws IOException {
        byte[] gzipped = gzip(data);
        if (gzipped.length < data.length) {
            headers.withContentEnconding(ContentEncoding.GZIP);
            return gzipped;
        }
        return data;
    }
}
