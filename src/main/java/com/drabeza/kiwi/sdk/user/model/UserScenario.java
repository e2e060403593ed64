package com.drabeza.kiwi.sdk.user.model;

import java.util.Map;

/**
 * The user's scenario: a default one (its own events and parameters) and, by key (a country), the
 * scenarios specialized for it.
 */
public class UserScenario extends SpecializedScenario {

    private Map<String, SpecializedScenario> specialized;

    public SpecializedScenario forKey(String key) {
        return specialized != null && key != null && specialized.containsKey(key) ? specialized.get(key) : this;
    }
}
