/*
 * Starts the app, then builds MessageActivity from an intent carrying a title under
 * MessageActivity.TITLE_KEY and checks that the title view shows that text unchanged.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.ScreensTestSupport;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void theMessageShowsTheTitleItsIntentCarries() throws Exception {
        UnityPlayerActivity app = ScreensTestSupport.startApp();
        // The intent is built here rather than taken from the app, so only the extra is under
        // test.
        Intent intent = new Intent(app, MessageActivity.class).putExtra(MessageActivity.TITLE_KEY, "Come back tomorrow!");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("Come back tomorrow!", ((TextView) message.findViewById(R.id.message_layout_title)).getText().toString());
    }
}
