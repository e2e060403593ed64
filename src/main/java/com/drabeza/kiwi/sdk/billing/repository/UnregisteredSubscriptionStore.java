package com.drabeza.kiwi.sdk.billing.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.api.model.UnregisteredSubscription;
import com.drabeza.kiwi.sdk.billing.model.SubscriptionListKey;
import com.drabeza.kiwi.sdk.util.JsonUtils;

import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

/**
 * Persists the set of unregistered subscriptions as a single JSON string in the
 * "kiwi_local_preferences" SharedPreferences, stored under the key's enum name.
 */
public class UnregisteredSubscriptionStore {

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * The anonymous subclass keeps the generic element type at runtime, so Jackson builds a Set of
     * UnregisteredSubscription instead of a set of maps.
     */
    private final TypeReference<Set<UnregisteredSubscription>> subscriptionsType = new TypeReference<Set<UnregisteredSubscription>>() {
    };

    public UnregisteredSubscriptionStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    /**
     * <p>Saves a value in local storage for a key.</p>
     *
     * @param key   Key to use.
     * @param value Value to save.
     */
    private void saveValue(SubscriptionListKey key, String value) {
        // A null serialization leaves the stored value as it was; it never clears it.
        if (value != null) {
            preferences.edit().putString(key.name(), value).apply();
        }
    }

    /**
     * <p>Gets a value from a key.</p>
     *
     * @param key Key to be used.
     * @return Value for a key or null, if not found.
     */
    private String getValue(SubscriptionListKey key) {
        return preferences.getString(key.name(), null);
    }

    public Set<UnregisteredSubscription> getUnregisteredSubscriptions() {
        Set<UnregisteredSubscription> subscriptions = JsonUtils.readValue(getValue(SubscriptionListKey.UNREGISTERED_SUBSCRIPTIONS), subscriptionsType);
        // Callers always receive a non-null set: when nothing is stored, or reading yields null, a
        // new empty HashSet is returned.
        return subscriptions == null ? new HashSet<UnregisteredSubscription>() : subscriptions;
    }

    public void setUnregisteredSubscriptions(Set<UnregisteredSubscription> subscriptions) {
        saveValue(SubscriptionListKey.UNREGISTERED_SUBSCRIPTIONS, JsonUtils.writeValueAsString(subscriptions));
    }

}
