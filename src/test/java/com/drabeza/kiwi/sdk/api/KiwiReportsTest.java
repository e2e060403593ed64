/*
 * Exercises the SDK calls that reach the API outside analytics: feedback, newsletter
 * subscriptions, promocode checks and the country lookup. Background calls are checked by polling
 * what the local server recorded through KiwiApiReports. Calls with listeners turn each outcome
 * into a short string on a shared blocking queue, and answer() takes them one at a time, so each
 * test reads the outcomes in the order it made the calls. Endpoints made unavailable are restored
 * with KiwiApiReports.install() in finally blocks.
 */
package com.drabeza.kiwi.sdk.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.drabeza.kiwi.sdk.api.model.DiscoverGeolocationListener;
import com.drabeza.kiwi.sdk.api.model.Feedback;
import com.drabeza.kiwi.sdk.api.model.Geolocation;
import com.drabeza.kiwi.sdk.api.model.PromocodeValidateListener;
import com.drabeza.kiwi.sdk.feedback.repository.FeedbackRepository;
import com.drabeza.kiwi.sdk.newsletter.NewsletterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kiwiapi.KiwiApiReports;
import kiwiapi.KiwiApiServer;
import kiwiapi.KiwiApiTestAnswers;

/**
 * Feedback, newsletter, promocodes and the country through the SDK as the app builds it, against
 * the Kiwi API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiReportsTest {

    private Context context;
    private KiwiSDK sdk;
    /**
     * Filled by the listeners on whichever thread calls them back and drained by answer(); JUnit
     * creates a new instance per test, so each test starts with an empty queue.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

    @Before
    public void startSdk() throws Exception {
        KiwiApiServer.start();
        SdkTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        sdk = KiwiSDKBuilder.create().withContext(context).build();
    }

    @Test
    public void trackedFeedbackArrivesAtTheApi() throws Exception {
        // A random comment identifies this feedback among all feedbacks the server has recorded.
        String comment = UUID.randomUUID().toString();
        Feedback feedback = new Feedback();
        feedback.setLike(4);
        feedback.setRecommend(5);
        feedback.setEmail("player@example.com");
        feedback.setComment(comment);
        sdk.feedback().track(feedback);

        // Feedback is sent in the background, so the test polls until the server holds it before
        // reading its fields.
        SdkTestSupport.await("the feedback at the API", () -> sent(comment) != null);
        Map<String, Object> sent = sent(comment);
        // assertEquals with an int and an Object compares against Integer 4, so the server's
        // parsed value must be an Integer rather than a Long.
        assertEquals(4, sent.get("like"));
        assertEquals("player@example.com", sent.get("email"));
        // Removal from the local FeedbackRepository comes after the send, so it needs a wait of
        // its own.
        SdkTestSupport.await("the sent feedback to leave the store", () -> new FeedbackRepository(context).getFeedbacks().isEmpty());
    }

    @Test
    public void aNewsletterSubscriptionArrivesAtTheApi() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // Called on NewsletterManager directly rather than through the SDK, and the subscriber is
        // later found by its random email.
        NewsletterManager.getInstance(context).subscribe(email);

        SdkTestSupport.await("the subscription at the API", () -> {
            for (Map<String, Object> subscriber : KiwiApiReports.newsletterSubscribers()) {
                if (email.equals(subscriber.get("email"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aPromocodeIsValidInvalidOrItsCheckFails() throws Exception {
        // The server knows WELCOME30 and returns its application data as JSON text, here 30 free
        // days, while an unknown code gives onInvalid.
        sdk.promocode().validate("WELCOME30", promocodeListener());
        assertEquals("success {\"freeDays\":30}", answer());

        sdk.promocode().validate("NO-SUCH-CODE", promocodeListener());
        assertEquals("invalid", answer());

        // With the endpoint unavailable, even a known code must end in onError, not onInvalid.
        KiwiApiTestAnswers.answerUnavailable("/promocode/validate");
        try {
            sdk.promocode().validate("WELCOME30", promocodeListener());
            assertEquals("error", answer());
        } finally {
            KiwiApiReports.install();
        }
    }

    @Test
    public void theCurrentCountryIsFoundOrItsLookupFails() throws Exception {
        sdk.services().discoverCurrentCountry(countryListener());
        // The expected country is the kiwiapi.country system property, falling back to the JVM
        // default locale's country.
        assertEquals("success " + System.getProperty("kiwiapi.country", java.util.Locale.getDefault().getCountry()), answer());

        KiwiApiTestAnswers.answerUnavailable("/services/country");
        try {
            sdk.services().discoverCurrentCountry(countryListener());
            assertEquals("error", answer());
        } finally {
            KiwiApiReports.install();
        }
    }

    /**
     * Returns null after 30 seconds without an answer, which fails the following assertEquals
     * instead of hanging the test.
     */
    private String answer() throws InterruptedException {
        return answers.poll(30, TimeUnit.SECONDS);
    }

    /**
     * Returns null until the server has recorded a feedback with this comment, so the same call
     * serves as the wait condition and as the lookup.
     */
    private static Map<String, Object> sent(String comment) {
        for (Map<String, Object> feedback : KiwiApiReports.feedbacks()) {
            if (comment.equals(feedback.get("comment"))) {
                return feedback;
            }
        }
        return null;
    }

    /**
     * Each callback adds one string, so an answer shows which of the three outcomes happened and,
     * on success, the application data.
     */
    private PromocodeValidateListener promocodeListener() {
        return new PromocodeValidateListener() {
            @Override
            public void onSuccess(String applicationData) {
                answers.add("success " + applicationData);
            }

            @Override
            public void onInvalid() {
                answers.add("invalid");
            }

            @Override
            public void onError() {
                answers.add("error");
            }
        };
    }

    /**
     * Only the country code is recorded; the IP address is ignored.
     */
    private DiscoverGeolocationListener countryListener() {
        return new DiscoverGeolocationListener() {
            @Override
            public void onSuccess(Geolocation geolocation, String ipAddress) {
                answers.add("success " + geolocation.getCountryCode());
            }

            @Override
            public void onError() {
                answers.add("error");
            }
        };
    }
}
