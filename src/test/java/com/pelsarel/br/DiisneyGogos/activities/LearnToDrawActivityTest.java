/*
 * Opens the drawing lesson from a JSON description and drives it through its video view's shadow:
 * each completion unlocks the forward button, forward and backward load that step's file, and the
 * last step shows the note. A step's file is path plus fileName with #STEP# replaced by the step
 * number padded to two digits, so step 1 of cat_#STEP#.mp4 is cat_01.mp4. Looper time is advanced
 * with idle() so the delayed button updates run.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.ScreensTestSupport;
import com.pelsarel.br.DiisneyGogos.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The step-by-step drawing lesson that the game opens with UnityPlayerActivity.startLearnToDrawActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnToDrawActivityTest {

    private UnityPlayerActivity app;

    @Before
    public void startApp() throws Exception {
        app = ScreensTestSupport.startApp();
        // Registers the raw resource back with a 500 ms length, so playing it finds media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.back),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void theStepsGoForwardOnceWatchedAndBackward() throws Exception {
        app.startLearnToDrawActivity("{\"title\":\"Cat\",\"note\":\"Now colour it!\",\"frameCount\":3,"
                + "\"path\":\"/sdcard/draw/\",\"fileName\":\"cat_#STEP#.mp4\"}");
        LearnToDrawActivity lesson = ScreensTestSupport.opened(app, LearnToDrawActivity.class).get();
        ShadowVideoView video = shadowOf((VideoView) lesson.findViewById(R.id.learn_to_draw_video_view));
        View forward = lesson.findViewById(R.id.learn_to_draw_forward);
        View backward = lesson.findViewById(R.id.learn_to_draw_backward);
        TextView note = (TextView) lesson.findViewById(R.id.learn_to_draw_note);
        // The title is shown in upper case: Cat becomes CAT.
        assertEquals("CAT", ((TextView) lesson.findViewById(R.id.learn_to_draw_title)).getText().toString());
        assertEquals("/sdcard/draw/cat_01.mp4", video.getVideoURIString());
        // Forward stays invisible until the current step's video has completed.
        assertEquals(View.INVISIBLE, forward.getVisibility());

        // Completion is fired by calling the listener directly; 400 ms of looper time then lets
        // the forward button appear.
        video.getOnCompletionListener().onCompletion(null);
        idle(400);
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        assertEquals("/sdcard/draw/cat_02.mp4", video.getVideoURIString());
        idle(400);
        assertEquals("step 2 is not watched yet", View.INVISIBLE, forward.getVisibility());
        assertEquals(View.VISIBLE, backward.getVisibility());

        video.getOnCompletionListener().onCompletion(null);
        idle(400);
        forward.performClick();
        assertEquals("/sdcard/draw/cat_03.mp4", video.getVideoURIString());
        // Step 3 of a frameCount of 3 is the last one, and only there is the note visible with its
        // text.
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Now colour it!", note.getText().toString());

        // The click is inside the condition, so every evaluation clicks backward again until the
        // second step's file is loaded.
        SdkTestSupport.await("backward to answer", () -> {
            backward.performClick();
            return "/sdcard/draw/cat_02.mp4".equals(video.getVideoURIString());
        });
        // Leaving the last step hides the note again.
        assertEquals(View.GONE, note.getVisibility());

        lesson.findViewById(R.id.learn_to_draw_back).performClick();
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void aLessonLeftAndResumedStartsItsVideoAgain() throws Exception {
        app.startLearnToDrawActivity("{\"title\":\"Cat\",\"frameCount\":2,\"path\":\"/d/\",\"fileName\":\"c#STEP#\"}");
        ActivityController<LearnToDrawActivity> lesson = ScreensTestSupport.opened(app, LearnToDrawActivity.class);
        ShadowVideoView video = shadowOf((VideoView) lesson.get().findViewById(R.id.learn_to_draw_video_view));
        // After a pause and a resume, reporting the video as prepared must start it again; the
        // shadow's state is awaited until it becomes START.
        lesson.pause().resume();
        video.getOnPreparedListener().onPrepared(null);
        SdkTestSupport.await("the video to start", () -> video.getCurrentVideoState() == ShadowVideoView.START);
    }

    @Test
    public void anInvalidLessonEndsAtOnce() {
        // A frameCount of 0 with no path or file name makes the lesson finish during create, so
        // the activity is only created from the intent the app started, not fully set up.
        app.startLearnToDrawActivity("{\"title\":\"Cat\",\"frameCount\":0}");
        LearnToDrawActivity lesson = Robolectric.buildActivity(LearnToDrawActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        assertTrue(lesson.isFinishing());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
