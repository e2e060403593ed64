/*
 * Drives VideoPlayerActivity through the list the game hands to playVideo, checking stepping,
 * looping, repeat and baby modes, subtitles, saved positions and the ways the player closes. Each
 * test opens the player with play(), then moves the main looper's clock with idle() so that
 * playback, completion and subtitle timing happen; video() returns the view whose duration tells
 * which file is loaded.
 */
package com.pelsarel.br.DiisneyGogos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelsarel.br.DiisneyGogos.views.VideoViewFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The video player as the game opens it (UnityPlayerActivity.playVideo), on Robolectric's media
 * player: each video file holds its own name, and the media player knows each name by its length
 * (video 1 lasts 10 s, video 2 20 s, video 3 30 s), so a video's duration says which one plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private UnityPlayerActivity app;
    /**
     * Paths of the three files written in setup, passed to playVideo as local copies and used as
     * the keys of the saved positions.
     */
    private String[] localPaths = new String[3];

    @Before
    public void startApp() throws Exception {
        app = ScreensTestSupport.startApp();
        // Each file descriptor is keyed by the text read from its file, so a file written with
        // video 2 is found as the data source video 2.
        DataSource.setFileDescriptorTransform((fd, offset) -> contentOf(fd));
        // Registers the raw resource back with a 500 ms length, so playing it finds media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.back),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // The folder 12 matches the 12 segment of the remote URLs in play().
        File folder = new File(app.getFilesDir(), "12");
        folder.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Files 101.mp4 to 103.mp4 hold the texts video 1 to video 3; with i = 1, the file
            // 102.mp4 is registered as 20000 ms.
            File video = new File(folder, (101 + i) + ".mp4");
            write(video, "video " + (i + 1));
            localPaths[i] = video.getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video " + (i + 1)), new ShadowMediaPlayer.MediaInfo(10000 * (i + 1), 0));
        }
        // Only the second video has a subtitle file, with one cue from 1 s to 3 s, matching the
        // one true entry of the first flag array in play().
        write(new File(folder, "102.srt"), "1\n00:00:01,000 --> 00:00:03,000\nHello kids\n");
    }

    @Test
    public void theListPlaysFromTheStartIndexWithNextAndPrevious() {
        // Start index 1 opens 102.mp4, hence 20000 ms.
        ActivityController<VideoPlayerActivity> player = play(0, 1);
        assertEquals(20000, video(player).getDuration());
        assertTrue(video(player).isPlaying());

        player.get().findViewById(R.id.next).performClick();
        assertEquals(30000, video(player).getDuration());
        // Two steps back from the third video land on the first, 10000 ms.
        player.get().findViewById(R.id.prev).performClick();
        player.get().findViewById(R.id.prev).performClick();
        assertEquals(10000, video(player).getDuration());

        // 10.5 s of looper time passes the 10 s end of the first video, so the player moves on to
        // the second.
        idle(10500);
        assertEquals("the next video when one ends", 20000, video(player).getDuration());
    }

    @Test
    public void repeatAndBabyModeComeFromTheSlidingPanel() {
        // With repeat mode switched on, the 10 s video starts over when it ends instead of
        // advancing to the next.
        ActivityController<VideoPlayerActivity> player = play(0, 0);
        player.get().findViewById(R.id.repeatmode).performClick();
        idle(10500);
        assertEquals(10000, video(player).getDuration());
        assertTrue(video(player).getCurrentPosition() < 1000);

        View controls = player.get().findViewById(R.id.video_player_controls);
        // Baby mode hides the controls and disables the repeat button; a second click shows the
        // controls again.
        player.get().findViewById(R.id.babymode).performClick();
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertFalse(player.get().findViewById(R.id.repeatmode).isEnabled());
        player.get().findViewById(R.id.babymode).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void aVideoWithSubtitlesShowsTheCueOfItsPosition() {
        ActivityController<VideoPlayerActivity> player = play(0, 1);
        // At 1.5 s the cue from 1 s to 3 s is shown; 2 s later, at 3.5 s, it has ended and the
        // text is empty.
        player.get().findViewById(R.id.closedCaption).performClick();
        TextView caption = (TextView) player.get().findViewById(R.id.closed_caption_text);
        assertEquals(View.VISIBLE, caption.getVisibility());
        idle(1500);
        assertEquals("Hello kids", caption.getText().toString());
        idle(2000);
        assertEquals("", caption.getText().toString());
    }

    @Test
    public void thePositionIsKeptPerVideoWhenThePlayerLeaves() {
        ActivityController<VideoPlayerActivity> player = play(0, 0);
        // Four seconds in, the position is read; pausing and stopping the activity must then store
        // it under the video's local path in the videoPlayerActivity preferences.
        idle(4000);
        int position = video(player).getCurrentPosition();
        player.pause().stop();
        assertEquals(position, app.getSharedPreferences("videoPlayerActivity", 0).getInt(localPaths[0], 0));

        // After the restart the player seeks back to the stored position within 300 ms of idling.
        player.restart().resume();
        idle(300);
        assertEquals(position, video(player).getCurrentPosition());
    }

    @Test
    public void backTheBackKeyAndTheEndOfFreeTimeEndThePlayer() throws Exception {
        ActivityController<VideoPlayerActivity> player = play(0, 0);
        idle(2000);
        // Leaving with the back button after 2 s stores 0 for the first video, not the position it
        // reached.
        player.get().findViewById(R.id.video_player_back_button).performClick();
        assertTrue(player.get().isFinishing());
        assertEquals(0, app.getSharedPreferences("videoPlayerActivity", 0).getInt(localPaths[0], -1));

        player = play(0, 0);
        // The back key is sent as a down and then an up event, as a real key press would be.
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.get().isFinishing());

        ActivityController<VideoPlayerActivity> last = play(0, 0);
        // A zero timer on FreeTimePlugin must finish the open player; last is a separate variable
        // so the lambda can read it.
        FreeTimePlugin.setTimer(0);
        com.drabeza.kiwi.sdk.SdkTestSupport.await("the free time to end the player", () -> last.get().isFinishing());
    }

    /**
     * The URLs, local paths and two flag arrays run in parallel over three entries; the new
     * activity is taken from the app's started intents and given 300 ms to prepare and start.
     */
    private ActivityController<VideoPlayerActivity> play(int repeat, int startIndex) {
        app.playVideo(repeat, 0, startIndex,
                new String[] {"http://127.0.0.1/12/101.mp4", "http://127.0.0.1/12/102.mp4", "http://127.0.0.1/12/103.mp4"},
                localPaths, new boolean[] {false, true, false}, new boolean[] {false, false, false});
        ActivityController<VideoPlayerActivity> player = ScreensTestSupport.opened(app, VideoPlayerActivity.class);
        idle(300);
        return player;
    }

    private static VideoViewFileDescriptor video(ActivityController<VideoPlayerActivity> player) {
        return (VideoViewFileDescriptor) player.get().findViewById(R.id.video_view);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything due by then, so playback time
        // passes only through this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The first bytes of the open file, read without moving its position. */
    private static String contentOf(java.io.FileDescriptor fd) {
        try {
            // A positional read at offset 0 leaves the descriptor's own position unchanged for the
            // media player; 64 bytes hold the short texts written in setup, and position() gives
            // the count read.
            ByteBuffer buffer = ByteBuffer.allocate(64);
            new FileInputStream(fd).getChannel().read(buffer, 0);
            return new String(buffer.array(), 0, buffer.position(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // An unreadable descriptor falls back to its toString as the key.
            return fd.toString();
        }
    }
}
