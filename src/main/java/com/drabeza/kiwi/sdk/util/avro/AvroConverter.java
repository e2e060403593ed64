package com.drabeza.kiwi.sdk.util.avro;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

/**
 * Maps an entity to an Avro record of the given schema.
 *
 * @param <T> type of entity.
 */
public interface AvroConverter<T> {

    GenericRecord toRecord(T entity, Schema schema);
}
