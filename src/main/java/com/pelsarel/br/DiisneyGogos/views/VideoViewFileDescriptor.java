/*
 * A MediaPlayer is created anew for each play call and released by stopPlayback, which every play
 * runs first, so at most one is alive. start sets the surface, prepares synchronously, loads the
 * subtitle cues into a time-keyed map, and then seeks and starts. While a subtitle is loaded, a
 * runnable on the handler looks up the cue for the current position every 200 ms. The surface
 * callbacks attach or detach the display as the surface comes and goes, so play may run before the
 * surface exists. The caption TextView must be set before the first play or detach, as
 * stopPlayback clears it without a check.
 */
package com.pelsarel.br.DiisneyGogos.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A video surface that plays a local file through its FileDescriptor (or a stream through its
 * URL), showing the SubRip subtitle of the video in the closed caption TextView.
 */
public class VideoViewFileDescriptor extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoViewFileDescriptor";
    private static final int CAPTION_UPDATE_MS = 200;
    /**
     * Groups 1-4 give the start's hours, minutes, seconds and milliseconds, and groups 5-8 give
     * the end's; text after the end time is allowed.
     */
    private static final Pattern CUE_TIMES = Pattern.compile("(\\d+):(\\d+):(\\d+),(\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+),(\\d+).*");

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private TextView closedCaptionTextView;
    private boolean closedCaptionOn = false;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private final Handler handler = new Handler();
    // the caption text from each cue's start on, and "" from its end on
    private final TreeMap<Integer, String> captions = new TreeMap<Integer, String>();

    private final Runnable showCaption = new Runnable() {
        @Override
        public void run() {
            // floorEntry gives the latest key at or before now: with a cue from 1000 to 3000 "Hi",
            // 2000 shows "Hi", 3500 shows the end's "", and 500 finds no entry and also shows "".
            Map.Entry<Integer, String> cue = captions.floorEntry(getCurrentPosition());
            closedCaptionTextView.setText(cue == null ? "" : cue.getValue());
            handler.postDelayed(this, CAPTION_UPDATE_MS);
        }
    };

    public VideoViewFileDescriptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setClosedCaptionTextView(TextView textView) {
        closedCaptionTextView = textView;
        // Applies the visibility chosen before the view was set.
        setClosedCaptionOn(closedCaptionOn);
    }

    public void setClosedCaptionOn(boolean on) {
        closedCaptionOn = on;
        if (closedCaptionTextView != null) {
            closedCaptionTextView.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Plays the file from positionMs. subtitlePath, when not null, is the video's .srt file.
     */
    public void play(FileDescriptor fd, String subtitlePath, int positionMs) throws IOException {
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(fd);
        start(subtitlePath, positionMs);
    }

    public void play(String url, String subtitlePath, int positionMs) throws IOException {
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        start(subtitlePath, positionMs);
    }

    private void start(String subtitlePath, int positionMs) throws IOException {
        // surfaceHolder is null until surfaceCreated, which then sets the display on this player.
        mediaPlayer.setDisplay(surfaceHolder);
        // Set on each MediaPlayer, so a listener set later reaches only players created after it.
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        // prepare blocks until the file or stream is ready, and seekTo and start need a prepared
        // player.
        mediaPlayer.prepare();
        if (subtitlePath != null) {
            readSubtitle(subtitlePath);
            // Posted only when there is a subtitle; stopPlayback in the next play removes it, so
            // one loop runs at a time.
            handler.post(showCaption);
        }
        mediaPlayer.seekTo(positionMs);
        mediaPlayer.start();
    }

    /**
     * Reads the SubRip cues: an index line, "hh:mm:ss,mmm --> hh:mm:ss,mmm", then text lines up
     * to a blank line.
     */
    private void readSubtitle(String subtitlePath) {
        try (BufferedReader reader = new BufferedReader(new FileReader(subtitlePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher times = CUE_TIMES.matcher(line);
                if (times.matches()) {
                    StringBuilder text = new StringBuilder();
                    // Text lines are joined with newlines up to a blank line or the end of the
                    // file; the next cue's index line is then read by the outer loop and skipped,
                    // since it doesn't match.
                    while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                        text.append(text.length() > 0 ? "\n" : "").append(line);
                    }
                    captions.put(millis(times, 1), text.toString());
                    // On equal keys the later put wins, so a cue that starts exactly where the
                    // last one ended overwrites that "" and its text shows.
                    captions.put(millis(times, 5), "");
                }
            }
        } catch (IOException | RuntimeException e) {
            // the video plays on without captions
            Log.e(TAG, "Could not load the subtitle " + subtitlePath, e);
        }
    }

    private static int millis(Matcher times, int group) {
        // 00:01:02,500 gives ((0 * 60 + 1) * 60 + 2) * 1000 + 500 = 62,500 ms, with the fourth
        // group added as written.
        return ((Integer.parseInt(times.group(group)) * 60 + Integer.parseInt(times.group(group + 1))) * 60
                + Integer.parseInt(times.group(group + 2))) * 1000 + Integer.parseInt(times.group(group + 3));
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // Only a playing player is paused, so a missing or released one is left alone.
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public void stopPlayback() {
        // The loop, the cues and the shown text are cleared, so a video without a subtitle doesn't
        // show the last one's captions.
        handler.removeCallbacks(showCaption);
        captions.clear();
        closedCaptionTextView.setText("");
        if (mediaPlayer != null) {
            // The field goes null after release, so the getters return 0 or false.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player when the view leaves the window.
        stopPlayback();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // Detaches the display, so the player holds no surface that is gone until
            // surfaceCreated gives a new one.
            mediaPlayer.setDisplay(null);
        }
    }
}
