/*
 * Turns an EventBundle into an Avro GenericRecord. The bundle's shared fields go into a record of
 * the schema passed to toRecord. Each EventItem becomes a record of the schema given to the
 * constructor, and these records are collected into the "events" list. Most values pass through
 * StringUtils2.nullSafe, but user_id, app_install_id, requester_local_time and the event ids and
 * times are copied as they are.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.util.StringUtils2;
import com.drabeza.kiwi.sdk.util.avro.AvroConverter;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Converter implementation that maps an EventBundle to a Record Object.
 *
 */
public class EventBundleRecordConverter implements AvroConverter<EventBundle> {

	/**
	 * Schema for each element of the events array. It is separate from the bundle schema passed in
	 * on each toRecord call.
	 */
	private final Schema schema;

	/**
	 * Default Constructor.
	 * 
	 * @param schema
	 *            the Schema object used for each event record.
	 */
	public EventBundleRecordConverter(Schema schema) {
		this.schema = schema;
	}

	@Override
	public GenericRecord toRecord(EventBundle bundle, Schema schema) {
		// Save the common fields of the bundle
		GenericRecord eventBundleRecord = new GenericData.Record(schema);
		// Every name used with put must exist in the bundle schema, because GenericData.Record.put
		// with a field name the schema does not contain throws.
		eventBundleRecord.put("requester_local_time", bundle.getRequesterLocalTime());
		eventBundleRecord.put("user_id", bundle.getUserId());
		eventBundleRecord.put("imei", StringUtils2.nullSafe(bundle.getImei()));
		eventBundleRecord.put("android_id", StringUtils2.nullSafe(bundle.getAndroidId()));
		eventBundleRecord.put("advertising_id", StringUtils2.nullSafe(bundle.getAdvertisingId()));
		// ifa, ifv, odin1, open_udid and device_id are always written as empty strings, whatever
		// the bundle holds.
		eventBundleRecord.put("ifa", "");
		eventBundleRecord.put("ifv", "");
		eventBundleRecord.put("odin1", "");
		eventBundleRecord.put("open_udid", "");
		eventBundleRecord.put("app_install_id", bundle.getAppInstallId());
		eventBundleRecord.put("device_system_name", StringUtils2.nullSafe(bundle.getDeviceSystemName()));
		eventBundleRecord.put("device_system_version", StringUtils2.nullSafe(bundle.getDeviceSystemVersion()));
		eventBundleRecord.put("device_country", StringUtils2.nullSafe(bundle.getDeviceCountry()));
		eventBundleRecord.put("device_language", StringUtils2.nullSafe(bundle.getDeviceLanguage()));
		eventBundleRecord.put("device_timezone", StringUtils2.nullSafe(bundle.getDeviceTimezone()));
		eventBundleRecord.put("device_manufacturer", StringUtils2.nullSafe(bundle.getDeviceManufacturer()));
		eventBundleRecord.put("device_model", StringUtils2.nullSafe(bundle.getDeviceModel()));
		// A null install time is written as 0L rather than null.
		eventBundleRecord.put("app_installed_at", bundle.getAppInstalledAt() == null ? 0L : bundle.getAppInstalledAt());
		eventBundleRecord.put("app_version", StringUtils2.nullSafe(bundle.getAppVersion()));
		eventBundleRecord.put("app_scenario_id", StringUtils2.nullSafe(bundle.getAppScenarioId()));
		eventBundleRecord.put("app_sdk_version", StringUtils2.nullSafe(bundle.getAppSdkVersion()));
		eventBundleRecord.put("device_id", "");

		// Save the events
		List<GenericRecord> events = new ArrayList<GenericRecord>();
		// getEvents() must not be null, or the loop throws NullPointerException. An empty list
		// produces an empty events array.
		for (EventItem eventItem : bundle.getEvents()) {
			// Event records use the schema given at construction
			GenericRecord eventRecord = new GenericData.Record(this.schema);

			// type, event_time and the two sequential ids are copied without null handling. The
			// string fields below go through nullSafe.
			eventRecord.put("type", eventItem.getType());
			eventRecord.put("event_time", eventItem.getEventTime());
			eventRecord.put("event_sequential_id", eventItem.getEventSequentialId());
			eventRecord.put("session_sequential_id", eventItem.getSessionSequentialId());
			eventRecord.put("external_app_type", StringUtils2.nullSafe(eventItem.getExternalAppType()));
			eventRecord.put("payload", StringUtils2.nullSafe(eventItem.getPayload()));
			eventRecord.put("currency", StringUtils2.nullSafe(eventItem.getCurrency()));
			eventRecord.put("price", StringUtils2.nullSafe(eventItem.getPrice()));

			events.add(eventRecord);
		}

		eventBundleRecord.put("events", events);

		return eventBundleRecord;
	}
}
