package com.pelsarel.br.DiisneyGogos.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A video surface that plays a local file through its FileDescriptor (or a stream through its
 * URL), showing the SubRip subtitle of the video in the closed caption TextView.
 */
public class VideoViewFileDescriptor extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoViewFileDescriptor";

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private TextView closedCaptionTextView;
    private boolean closedCaptionOn = false;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public VideoViewFileDescriptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setClosedCaptionTextView(TextView textView) {
        closedCaptionTextView = textView;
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
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.prepare();
        if (subtitlePath != null) {
            addSubtitle(subtitlePath);
        }
        mediaPlayer.seekTo(positionMs);
        mediaPlayer.start();
    }

    private void addSubtitle(String subtitlePath) {
        try {
            mediaPlayer.addTimedTextSource(subtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    mediaPlayer.selectTrack(i);
                }
            }
            mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    if (closedCaptionTextView != null) {
                        closedCaptionTextView.setText(text == null ? "" : text.getText());
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            // the video plays on without captions
            Log.e(TAG, "Could not load the subtitle " + subtitlePath, e);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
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
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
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
            mediaPlayer.setDisplay(null);
        }
    }
}
