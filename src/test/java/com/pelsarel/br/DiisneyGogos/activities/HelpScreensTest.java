package com.pelsarel.br.DiisneyGogos.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.FeedbackPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.ScreensTestSupport;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void eachHelpRowOpensItsScreen() {
        HelpActivity help = openHelp("MX");

        help.findViewById(R.id.help_layout_faq).performClick();
        assertEquals(app.getString(R.string.faq_message_MX), faqText(help));

        help.findViewById(R.id.help_layout_report_faults).performClick();
        ScreensTestSupport.opened(help, ReportFaultsActivity.class);

        help.findViewById(R.id.help_layout_suggestions).performClick();
        ScreensTestSupport.opened(help, SuggestionsActivity.class);

        help.findViewById(R.id.help_layout_about).performClick();
        AboutActivity about = ScreensTestSupport.opened(help, AboutActivity.class).get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_layout_version)).getText().toString());
    }

    @Test
    public void theFaqOfACountryWithoutItsOwnIsTheDefault() {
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
