/*
 * Turns an entity into Avro binary bytes: the converter builds a GenericRecord against the schema,
 * a GenericDatumWriter writes it through a binary encoder into an in-memory stream, and the
 * stream's bytes are returned.
 */
package com.drabeza.kiwi.sdk.util.avro;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.ByteArrayOutputStream;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;

/**
 * Operation that encode entity in avro format to binary format.
 *
 * @param <T> type of entity.
 */
public class AvroBinaryEncoder<T> {

    private final Schema schema;
    private final AvroConverter<T> converter;

    public AvroBinaryEncoder(Schema schema, AvroConverter<T> converter) {
        this.schema = schema;
        this.converter = converter;
    }

    public byte[] encode(T entity) {
        byte[] binaryData = null;
        try {
            GenericRecord datum = converter.toRecord(entity, schema);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The writer uses the schema carried by the converted record rather than the field
            // directly, so whatever schema the converter attached decides the layout.
            GenericDatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(datum.getSchema());
            // Passing null as the reuse argument makes the factory create a new encoder for this
            // call.
            BinaryEncoder bufferedEncoder = new EncoderFactory().binaryEncoder(os, null);
            writer.write(datum, bufferedEncoder);
            // The binary encoder buffers internally; without this flush, part or all of the record
            // would never reach the byte stream and the result could come out truncated or empty.
            bufferedEncoder.flush();

            os.flush();
            binaryData = os.toByteArray();
            os.close();
        } catch (Exception e) {
            // Any failure, in conversion or in writing, is logged and leaves binaryData null, so
            // callers get null rather than an exception.
            KLog.e(this, "KIWI_SDK", "Error encoding entity binaryData. message={0}", e.getMessage(), e);
        }
        return binaryData;
    }
}
