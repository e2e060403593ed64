package com.drabeza.kiwi.sdk.newsletter.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the emails subscribed to the newsletter in the "kiwi_local_preferences" SharedPreferences.
 */
public class NewsletterRepository {

    private static final String EMAILS_KEY = "NEWSLETTER_EMAILS";

    private final SharedPreferences preferences;

    public NewsletterRepository(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public synchronized void storeEmail(String email) {
        Set<String> emails = getEmails();
        emails.add(email);
        preferences.edit().putStringSet(EMAILS_KEY, emails).apply();
    }

    /**
     * Returns a copy, since the set SharedPreferences hands out must not be changed.
     */
    public Set<String> getEmails() {
        return new HashSet<String>(preferences.getStringSet(EMAILS_KEY, new HashSet<String>()));
    }
}
