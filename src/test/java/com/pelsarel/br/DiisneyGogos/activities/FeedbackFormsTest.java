/*
 * Fills in the fault report and suggestion forms, presses send, and finds the resulting feedback
 * among the reports the Kiwi API received. send() sets the two text fields and clicks the button;
 * awaitFeedback() waits until feedback() finds a report whose comment equals the one sent, then
 * returns it. A random UUID comment keeps reports from other tests or earlier sends from matching.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.google.gson.Gson;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.ScreensTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.UUID;

import kiwiapi.KiwiApiReports;

/**
 * The fault report and suggestion forms: their checks, and the feedback they send to the Kiwi API.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormsTest {

    @Before
    public void startApp() throws Exception {
        ScreensTestSupport.startApp();
    }

    @Test
    public void aFaultReportIsCheckedThenSentWithItsFailureCode() throws Exception {
        ReportFaultsActivity form = Robolectric.buildActivity(ReportFaultsActivity.class).setup().get();
        String comment = UUID.randomUUID().toString();

        // A valid address with an empty comment gives the empty fields toast; an address with
        // nothing after the @ gives the invalid email toast.
        send(form, R.id.report_faults_layout_email, "kid@example.com", R.id.report_faults_layout_comment, "",
                R.id.report_faults_layout_send);
        assertEquals(form.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());

        send(form, R.id.report_faults_layout_email, "kid@", R.id.report_faults_layout_comment, comment,
                R.id.report_faults_layout_send);
        assertEquals(form.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        // Picking the third radio button is sent as the failure code C03 inside extra_info.
        form.findViewById(R.id.report_faults_layout_radio_button_3).performClick();
        send(form, R.id.report_faults_layout_email, "kid@example.com", R.id.report_faults_layout_comment, comment,
                R.id.report_faults_layout_send);
        Map<String, Object> sent = awaitFeedback(comment);
        assertEquals("kid@example.com", sent.get("email"));
        // extra_info arrives as a JSON string, so it is parsed a second time to read its fields.
        Map<?, ?> extraInfo = new Gson().fromJson((String) sent.get("extra_info"), Map.class);
        assertEquals("failure", extraInfo.get("comment_type"));
        assertEquals("C03", extraInfo.get("failure_code"));
        assertFalse("the wait dialog closes", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSuggestionUsesTheDeviceAccountsEmail() throws Exception {
        // A com.google account on the device supplies the address, so the form hides its email row
        // and sends the account's address even though the email field is empty.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("parent@example.com", "com.google"));
        SuggestionsActivity form = Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
        assertEquals(View.GONE, form.findViewById(R.id.suggestion_layout_ll_email).getVisibility());
        String comment = UUID.randomUUID().toString();

        send(form, R.id.suggestion_layout_email, "", R.id.suggestion_layout_comment, comment,
                R.id.suggestion_layout_send);
        Map<String, Object> sent = awaitFeedback(comment);
        assertEquals("parent@example.com", sent.get("email"));
        Map<?, ?> extraInfo = new Gson().fromJson((String) sent.get("extra_info"), Map.class);
        assertEquals("improvement", extraInfo.get("comment_type"));
        // A suggestion carries improvement as its type and has no failure code key at all.
        assertFalse(extraInfo.containsKey("failure_code"));
        assertFalse("the wait dialog closes", ShadowDialog.getLatestDialog().isShowing());
    }

    private static void send(Activity form, int emailId, String email, int commentId, String comment, int sendId) {
        ((EditText) form.findViewById(emailId)).setText(email);
        ((EditText) form.findViewById(commentId)).setText(comment);
        form.findViewById(sendId).performClick();
    }

    private static Map<String, Object> awaitFeedback(String comment) throws Exception {
        SdkTestSupport.await("the feedback at the Kiwi API", () -> feedback(comment) != null);
        return feedback(comment);
    }

    /**
     * Returns null while no matching report has arrived, which is the wait condition in
     * awaitFeedback.
     */
    private static Map<String, Object> feedback(String comment) {
        for (Map<String, Object> feedback : KiwiApiReports.feedbacks()) {
            if (comment.equals(feedback.get("comment"))) {
                return feedback;
            }
        }
        return null;
    }
}
