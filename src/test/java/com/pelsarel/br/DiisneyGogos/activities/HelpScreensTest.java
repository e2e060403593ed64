/*
 * Opens the help menu through FeedbackPlugin with a country code and clicks its rows, checking
 * which screen each row opens and what the FAQ and About screens show. openHelp() takes the
 * HelpActivity the plugin started from the app; faqText() takes the FAQActivity the help menu
 * started and reads its message. Only the test that needs a product name sets it through the
 * settings shadow, and the teardown clears it after every test.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.AppTestSupport;
import com.pelsarel.br.DiisneyGogos.FeedbackPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.ScreensTestSupport;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The help menu that the game opens through FeedbackPlugin, and the FAQ and About screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    private UnityPlayerActivity app;

    @Before
    public void startApp() throws Exception {
        app = ScreensTestSupport.startApp();
    }

    @After
    public void forgetSettings() {
        AppTestSupport.ShadowSettings.strings.clear();
    }

    /** The rows' events are logged for the Ideas Kids products only (the mask 7 HelpActivity gives). */
    @Test
    @Config(shadows = AppTestSupport.ShadowSettings.class)
    public void eachHelpRowOpensItsScreenAndLogsItsEvent() {
        // This product name is what makes the row clicks write their log events; the country MX
        // then picks the MX FAQ text.
        AppTestSupport.ShadowSettings.strings.put(R.string.PRODUCT, "IDEAS_KIDS_MX");
        HelpActivity help = openHelp("MX");

        help.findViewById(R.id.help_layout_faq).performClick();
        assertEquals(app.getString(R.string.faq_message_MX), faqText(help));

        help.findViewById(R.id.help_layout_report_faults).performClick();
        ScreensTestSupport.opened(help, ReportFaultsActivity.class);

        help.findViewById(R.id.help_layout_suggestions).performClick();
        ScreensTestSupport.opened(help, SuggestionsActivity.class);

        help.findViewById(R.id.help_layout_about).performClick();
        AboutActivity about = ScreensTestSupport.opened(help, AboutActivity.class).get();
        // The About screen shows the app version, 1.0.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_layout_version)).getText().toString());

        List<String> events = new ArrayList<String>();
        // Each row click adds one message under the FlurryAgent tag, so the list must hold the
        // four events in click order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        assertEquals(Arrays.asList("logEvent FAQ opened", "logEvent Report bug opened", "logEvent Suggestions opened",
                "logEvent About opened"), events);
    }

    @Test
    public void theFaqOfACountryWithoutItsOwnIsTheDefault() {
        // US has no FAQ text of its own, so the plain faq_message is shown.
        HelpActivity help = openHelp("US");

        help.findViewById(R.id.help_layout_faq).performClick();
        assertEquals(app.getString(R.string.faq_message), faqText(help));
    }

    private HelpActivity openHelp(String country) {
        FeedbackPlugin.instance().startFeedbackActivity(country);
        return ScreensTestSupport.opened(app, HelpActivity.class).get();
    }

    private static String faqText(HelpActivity help) {
        FAQActivity faq = ScreensTestSupport.opened(help, FAQActivity.class).get();
        return ((TextView) faq.findViewById(R.id.faq_layout_message)).getText().toString();
    }
}
