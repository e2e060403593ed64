package com.drabeza.kiwi.sdk.util.avro;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.ByteArrayOutputStream;

import org.apache.avro.d;
import org.apache.avro.generic.f;
import org.apache.avro.io.g;

/**
 * Operation that encode entity in avro format to binary format.
 *
 * @param <T> type of entity.
 */
public class AvroBinaryEncoder<T> {

    private final d schema;
    private final AvroConverter<T> converter;

    public AvroBinaryEncoder(d schema, AvroConverter<T> converter) {
        this.schema = schema;
        this.converter = converter;
    }

    /**
     * Returns null if conversion or writing throws anything, so callers must check for null before
     * sending.
     */
    public byte[] encode(T entity) {
        byte[] binaryData = null;
        try {
            f datum = converter.convert(entity, schema);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            org.apache.avro.generic.c writer = new org.apache.avro.generic.c(datum.a());
            org.apache.avro.io.f bufferedEncoder = new g().a(os, null);
            writer.a(datum, bufferedEncoder);
            // The encoder is flushed before toByteArray so that everything written through it has
            // reached os.
            bufferedEncoder.flush();

            os.flush();
            binaryData = os.toByteArray();
            os.close();
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Error encoding entity binaryData. message={0}", e.getMessage(), e);
        }
        return binaryData;
    }
}
