/*
 * Reads and writes the whole list of FeedbackEntry objects as one JSON string under a single
 * preferences key. Changing the list means reading it with getFeedbacks, editing it, and writing
 * it back with replaceFeedbacks.
 */
package com.drabeza.kiwi.sdk.feedback.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.feedback.model.FeedbackEntry;
import com.drabeza.kiwi.sdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Persists the feedbacks not sent yet as a single JSON list in the "kiwi_local_preferences"
 * SharedPreferences.
 */
public class FeedbackRepository {

    private static final String FEEDBACKS_KEY = "FEEDBACKS";

    private final SharedPreferences preferences;

    private final TypeReference<List<FeedbackEntry>> feedbacksType = new TypeReference<List<FeedbackEntry>>() {
    };

    public FeedbackRepository(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public List<FeedbackEntry> getFeedbacks() {
        // A missing key passes null to JsonUtils; whenever the read yields null, callers get a new
        // empty list rather than null.
        List<FeedbackEntry> feedbacks = JsonUtils.readValue(preferences.getString(FEEDBACKS_KEY, null), feedbacksType);
        return feedbacks == null ? new ArrayList<FeedbackEntry>() : feedbacks;
    }

    /**
     * Overwrites the stored list as a whole; apply writes it to disk in the background.
     */
    public void replaceFeedbacks(List<FeedbackEntry> feedbacks) {
        preferences.edit().putString(FEEDBACKS_KEY, JsonUtils.writeValueAsString(feedbacks)).apply();
    }
}
