/*
 * Holds the scenario content that Jackson maps from JSON, reading fields directly at any
 * visibility and skipping unknown properties, so new server fields do not break parsing.
 * UserScenario extends it and returns itself as the fallback.
 */
package com.drabeza.kiwi.sdk.user.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * A scenario's content: the app's parameters and the events it reacts to.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecializedScenario implements Serializable {

    protected Map<String, Object> events;
    protected Map<String, String> parameters;

    public Map<String, Object> getEvents() {
        return events;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
