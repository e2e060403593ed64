package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.util.avro.AvroBinaryEncoder;
import com.drabeza.kiwi.sdk.util.http.ContentType;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;

import org.apache.avro.Schema;

/**
 * Writes an {@link EventBundle} as Avro binary with the schema avro/event_bundle.avsc (version
 * {@value #SCHEMA_VERSION}); each event is a record of the schema of the bundle's "events" items.
 */
public class EventAvroMarshaller implements RequestBodyMarshaller<EventBundle> {

    public static final int SCHEMA_VERSION = 1;

    private static Schema bundleSchema;

    @Override
    public ContentType getContentType() {
        return ContentType.AVRO_BINARY;
    }

    @Override
    public byte[] marshal(EventBundle bundle, Headers headers) throws Exception {
        Schema schema = getSchema();
        headers.withAvroSchemaVersion(SCHEMA_VERSION);
        return new AvroBinaryEncoder<EventBundle>(schema,
                new EventBundleRecordConverter(schema.getField("events").schema().getElementType())).encode(bundle);
    }

    private static synchronized Schema getSchema() throws Exception {
        if (bundleSchema == null) {
            bundleSchema = new Schema.Parser().parse(EventAvroMarshaller.class.getResourceAsStream("/avro/event_bundle.avsc"));
        }
        return bundleSchema;
    }
}
