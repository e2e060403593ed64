/*
 * Encodes a FeedbackRequest as an Avro binary body. marshal sets the schema version header, then
 * hands the lazily parsed schema and this object, as the AvroConverter, to AvroBinaryEncoder.
 * toRecord maps each request field to its schema field, filling defaults for null booleans and a
 * null product list.
 */
package com.drabeza.kiwi.sdk.feedback.model;

import com.drabeza.kiwi.sdk.util.StringUtils2;
import com.drabeza.kiwi.sdk.util.avro.AvroBinaryEncoder;
import com.drabeza.kiwi.sdk.util.avro.AvroConverter;
import com.drabeza.kiwi.sdk.util.http.ContentType;
import com.drabeza.kiwi.sdk.util.http.Headers;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

import java.util.ArrayList;

/**
 * Writes a {@link FeedbackRequest} as Avro binary with the schema avro/feedback.avsc (version
 * {@value #SCHEMA_VERSION}).
 */
public class FeedbackAvroMarshaller implements RequestBodyMarshaller<FeedbackRequest>, AvroConverter<FeedbackRequest> {

    /**
     * Sent in the request headers by marshal, so it must change together with the schema file.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Parsed on first use and reused by every instance; written only inside the synchronized
     * getSchema.
     */
    private static Schema feedbackSchema;

    @Override
    public ContentType getContentType() {
        return ContentType.AVRO_BINARY;
    }

    @Override
    public byte[] marshal(FeedbackRequest request, Headers headers) throws Exception {
        // The header is set before encoding, so it is already set if encoding then throws.
        headers.withAvroSchemaVersion(SCHEMA_VERSION);
        return new AvroBinaryEncoder<FeedbackRequest>(getSchema(), this).encode(request);
    }

    @Override
    public GenericRecord toRecord(FeedbackRequest request, Schema schema) {
        GenericRecord record = new GenericData.Record(schema);
        record.put("user_id", request.getUserId());
        record.put("app_install_id", request.getAppInstallId());
        record.put("like", request.getLike());
        record.put("recommend", request.getRecommend());
        record.put("email", StringUtils2.nullSafe(request.getEmail()));
        record.put("comment", StringUtils2.nullSafe(request.getComment()));
        record.put("extra_info", StringUtils2.nullSafe(request.getExtraInfo()));
        // Boolean.TRUE.equals maps both null and false to false, so the field always gets a
        // boolean.
        record.put("need_response", Boolean.TRUE.equals(request.getNeedResponse()));
        record.put("scenario_id", request.getScenarioId());
        record.put("system_version", StringUtils2.nullSafe(request.getSystemVersion()));
        record.put("app_version", StringUtils2.nullSafe(request.getAppVersion()));
        record.put("sdk_version", StringUtils2.nullSafe(request.getSdkVersion()));
        record.put("device_model", StringUtils2.nullSafe(request.getDeviceModel()));
        record.put("device_manufacturer", StringUtils2.nullSafe(request.getDeviceManufacturer()));
        record.put("device_country", StringUtils2.nullSafe(request.getDeviceCountry()));
        record.put("device_language", StringUtils2.nullSafe(request.getDeviceLanguage()));
        record.put("device_msisdn", StringUtils2.nullSafe(request.getDeviceMsisdn()));
        record.put("device_carrier", StringUtils2.nullSafe(request.getDeviceCarrier()));
        record.put("subscribed", Boolean.TRUE.equals(request.getIsSubscribed()));
        record.put("push_token", StringUtils2.nullSafe(request.getPushToken()));
        // A null list becomes an empty list, so the array field never receives null.
        record.put("external_product_ids", request.getExternalProductIds() == null
                ? new ArrayList<String>() : request.getExternalProductIds());
        record.put("feedback_time", request.getFeedbackTime());
        return record;
    }

    /**
     * Synchronized so concurrent first calls parse the resource only once. If parsing throws, the
     * field stays null, the exception reaches marshal's caller, and the next call tries again.
     */
    private static synchronized Schema getSchema() throws Exception {
        if (feedbackSchema == null) {
            feedbackSchema = new Schema.Parser().parse(FeedbackAvroMarshaller.class.getResourceAsStream("/avro/feedback.avsc"));
        }
        return feedbackSchema;
    }
}
