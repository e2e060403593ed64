/*
 * Playback runs through playVideo: it closes the outgoing video's audience time and timed event,
 * moves index, and then open hands a file descriptor or stream URL to the player before the new
 * video's start is recorded. SetupPlayback and setMediaPlayer have to run before
 * startVideoPlayback or any button, since videos and player start out null. One Handler serves two
 * runnables: a progress loop that lives while the view is attached, and a single pending fade-out
 * that every interaction pushes back. Baby mode acts on the inner controls group and the fade-out
 * on the whole root, so neither overwrites the other's visibility.
 */
package com.pelsarel.br.DiisneyGogos.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.VideoPlayerActivity;
import com.pelsarel.br.DiisneyGogos.analytics.AnalyticsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The player's controls, laid over the video (video_controller.xml): back, previous, play/pause,
 * next, the seek bar and the options bar. It plays the playlist on a VideoViewFileDescriptor, one
 * video after the other, or the same one again in repeat mode. The controls hide a few seconds
 * after the last touch, and a touch brings them back. Baby mode locks the player: previous,
 * play/pause, next, the seek bar and the other options are out of reach until it is turned off.
 * What is watched goes to AnalyticsManager: the audience time per video, and a Flurry timed event.
 */
public class VideoControllerView extends FrameLayout {

    private static final String TAG = "VideoControllerView";
    private static final String PLAY_EVENT = "Videos - Assistiu video";
    private static final int FADE_OUT_MS = 3000;
    private static final int PROGRESS_UPDATE_MS = 500;
    /**
     * The seek bar works in thousandths of the video whatever its duration, so progress 250 is a
     * quarter of the way in.
     */
    private static final int SEEK_BAR_MAX = 1000;
    // play/pause button side at 720 px screen height
    private static final int PLAY_PAUSE_SIZE = 47 * 3;

    private final View mRoot;
    /**
     * This is the group that baby mode hides, while the rest of mRoot follows the fade-out only.
     */
    private final View controls;
    private final ImageButton pauseButton;
    private final SeekBar progressBar;
    private final Handler handler = new Handler();
    private VideoViewFileDescriptor player;
    /**
     * The playlist is null until SetupPlayback, and every navigation step indexes into it with
     * index.
     */
    private ArrayList<VideoPlayerActivity.VideoInfo> videos;
    private int index;
    private boolean babyMode;
    private boolean repeatMode;
    /**
     * Mirrors whether mRoot is visible, so a touch knows whether to hide it or show it.
     */
    private boolean showing = true;
    private ToggleButton repeatModeButton;
    private ToggleButton closedCaptionButton;
    /**
     * The stream of the local video now open; open closes it before opening the next one.
     */
    private FileInputStream fi;

    /**
     * Posted by restartFadeOutTime, with at most one pending at a time.
     */
    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // A zero duration, with no player or none prepared, skips the update instead of
            // dividing by zero.
            int duration = player == null ? 0 : player.getDuration();
            if (duration > 0) {
                // Long math keeps the product in range, since 1000 times a 3,000,000 ms position
                // would overflow int. A position of 30,000 in 120,000 gives 250.
                progressBar.setProgress((int) ((long) SEEK_BAR_MAX * player.getCurrentPosition() / duration));
            }
            // Reposts itself, running from onAttachedToWindow until onDetachedFromWindow removes
            // it.
            handler.postDelayed(this, PROGRESS_UPDATE_MS);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        // Inflated with attachToRoot false and then added by hand, so mRoot is this frame's single
        // child.
        mRoot = LayoutInflater.from(context).inflate(R.layout.video_controller, this, false);
        addView(mRoot);
        controls = mRoot.findViewById(R.id.video_player_controls);
        pauseButton = (ImageButton) mRoot.findViewById(R.id.pause);
        progressBar = (SeekBar) mRoot.findViewById(R.id.mediacontroller_progress);
        progressBar.setMax(SEEK_BAR_MAX);

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audience timer follows the button (pause stops it, start resumes it), and
                // updatePausePlay then swaps the icon to match.
                if (player.isPlaying()) {
                    player.pause();
                    registerAudiencePause();
                } else {
                    player.start();
                    registerAudienceResume();
                }
                updatePausePlay();
                restartFadeOutTime();
            }
        });
        mRoot.findViewById(R.id.prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps round: from index 0 of 5 videos it goes to (0 - 1 + 5) % 5 = 4. Adding the
                // size keeps the operand non-negative, since Java's % keeps the sign.
                playVideo((index - 1 + videos.size()) % videos.size(), 0);
            }
        });
        mRoot.findViewById(R.id.next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the last video this wraps to 0, unlike completion, which stops at the end
                // of the list.
                playVideo((index + 1) % videos.size(), 0);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from updateProgress also lands here with fromUser false, and seeking
                // then would move playback on every update.
                if (fromUser) {
                    // This is the inverse of updateProgress: progress 250 in a 120,000 ms video
                    // seeks to 30,000 ms.
                    player.seekTo((int) ((long) player.getDuration() * progress / SEEK_BAR_MAX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls up while the thumb is being dragged.
                handler.removeCallbacks(fadeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                restartFadeOutTime();
            }
        });
    }

    /**
     * Repeat mode starts as the "auto_repetir" default preference says.
     */
    public void SetupPlayback(ArrayList<VideoPlayerActivity.VideoInfo> videos, int startIndex, boolean babyModeOn) {
        this.videos = videos;
        this.index = startIndex;
        // Read once here; setRepeatModeOn changes only the field, not the preference.
        this.repeatMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("auto_repetir", false);
        this.babyMode = babyModeOn;
        // applyBabyMode runs here and in setSlideBarButtons, so whichever call comes second still
        // brings the option buttons in line.
        applyBabyMode();
    }

    public void setAnchorView(ViewGroup anchor) {
        // Fills the anchor, so a touch anywhere over the video that no child takes reaches
        // onTouchEvent.
        anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMediaPlayer(VideoViewFileDescriptor player) {
        this.player = player;
        // The player hands this listener to each MediaPlayer it creates, so one call covers every
        // video.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Repeat goes through playVideo, so each loop closes and reopens the audience time
                // and the timed event.
                if (repeatMode) {
                    playVideo(index, 0);
                } else if (index < videos.size() - 1) {
                    playVideo(index + 1, 0);
                } else {
                    // After the last video nothing new starts: only the end is recorded, the icon
                    // turns to play and the controls come back.
                    registerAudienceEnd();
                    playVideoLog(false);
                    updatePausePlay();
                    restartFadeOutTime();
                }
            }
        });
    }

    /**
     * Sizes the play/pause button for the screen; dh is the screen height over 720.
     */
    public void setDhPlayPauseButton(float dh) {
        // With dh 1.5, a 1080 px screen, the side is round(141 * 1.5) = 212 px.
        int size = Math.round(PLAY_PAUSE_SIZE * dh);
        pauseButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
    }

    public View getmRoot() {
        return mRoot;
    }

    public void setSlideBarButtons(ToggleButton babyModeButton, ToggleButton repeatModeButton, ToggleButton closedCaptionButton) {
        this.repeatModeButton = repeatModeButton;
        this.closedCaptionButton = closedCaptionButton;
        applyBabyMode();
    }

    public boolean isBabyModeOn() {
        return babyMode;
    }

    public void initBabyMode() {
        babyMode = true;
        applyBabyMode();
        // restartFadeOutTime makes mRoot visible, so the new state shows at once.
        restartFadeOutTime();
    }

    public void stopBabyMode() {
        babyMode = false;
        applyBabyMode();
        restartFadeOutTime();
    }

    private void applyBabyMode() {
        // INVISIBLE keeps the layout space and takes no clicks, so the rest of the bar doesn't
        // shift.
        controls.setVisibility(babyMode ? View.INVISIBLE : View.VISIBLE);
        // Both buttons arrive together from setSlideBarButtons, so one null check covers both;
        // before that call there is nothing to enable.
        if (repeatModeButton != null) {
            repeatModeButton.setEnabled(!babyMode);
            closedCaptionButton.setEnabled(!babyMode);
        }
    }

    public boolean isRepeatModeOn() {
        return repeatMode;
    }

    public void setRepeatModeOn(boolean on) {
        // Read at each completion, so the change applies from the end of the current video on.
        repeatMode = on;
    }

    public void setClosedCaptionOn(boolean on) {
        // Only the caption view's visibility changes; the player keeps updating its text either
        // way.
        player.setClosedCaptionOn(on);
        restartFadeOutTime();
    }

    /**
     * Shows the controls and hides them again FADE_OUT_MS from now.
     */
    public void restartFadeOutTime() {
        mRoot.setVisibility(View.VISIBLE);
        showing = true;
        // Removing first leaves a single pending fade-out, so each call pushes the hide back to
        // FADE_OUT_MS from now.
        handler.removeCallbacks(fadeOut);
        handler.postDelayed(fadeOut, FADE_OUT_MS);
    }

    private void hide() {
        // Drops a pending fade-out when a touch hides the controls early.
        handler.removeCallbacks(fadeOut);
        mRoot.setVisibility(View.INVISIBLE);
        showing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles, so a tap flips the controls once rather than on every move or
        // release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (showing) {
                hide();
            } else {
                restartFadeOutTime();
            }
        }
        // Consuming the down event sends the rest of the gesture here too.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the progress loop, which runs only while the view is attached.
        handler.post(updateProgress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both runnables are removed, so neither touches the views after detach.
        handler.removeCallbacks(updateProgress);
        handler.removeCallbacks(fadeOut);
    }

    /**
     * Plays the current video from the position saved for it in the "videoPlayerActivity"
     * preferences, or from the start.
     */
    public void startVideoPlayback() {
        // The key is the video's local path, and the default of 0 starts from the beginning.
        playVideo(index, getContext().getSharedPreferences("videoPlayerActivity", Context.MODE_PRIVATE).getInt(getVideoLocalPath(), 0));
    }

    /**
     * Plays the current video again from positionMs, as the same viewing.
     */
    public void playSameVideo(int positionMs) {
        // Skips playVideo's audience and timed-event calls, so the viewing isn't split in two.
        open(positionMs);
    }

    private void playVideo(int newIndex, int positionMs) {
        // The end calls read the path through index, so they must run before index moves to the
        // new video.
        registerAudienceEnd();
        playVideoLog(false);
        index = newIndex;
        open(positionMs);
        // The start is recorded after open, also when open failed and stopped the player.
        AnalyticsManager.RegisterAudienceStart();
        playVideoLog(true);
    }

    private void open(int positionMs) {
        VideoPlayerActivity.VideoInfo video = videos.get(index);
        String subtitlePath = video.hasSubtitle ? video.getSubtitleLocalPath() : null;
        try {
            // An IOException while closing the previous file lands in the catch below, the same as
            // a failed open.
            closeFile();
            if (video.isStream) {
                // A stream is played by videoPath; a local file by a descriptor opened on
                // videoLocalPath.
                player.play(video.videoPath, subtitlePath, positionMs);
            } else {
                fi = new FileInputStream(video.videoLocalPath);
                player.play(fi.getFD(), subtitlePath, positionMs);
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // what MediaPlayer throws for a file or stream it can't play
            Log.e(TAG, "Could not play " + video.videoLocalPath, e);
            // This leaves the player with no MediaPlayer, so isPlaying is false and the icon below
            // shows play.
            player.stopPlayback();
        }
        updatePausePlay();
        restartFadeOutTime();
    }

    private void closeFile() throws IOException {
        if (fi != null) {
            fi.close();
            fi = null;
        }
    }

    private void updatePausePlay() {
        pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public String getVideoLocalPath() {
        return videos.get(index).videoLocalPath;
    }

    public FileInputStream getFi() {
        return fi;
    }

    public void registerAudienceResume() {
        AnalyticsManager.RegisterAudienceResume();
    }

    public void registerAudiencePause() {
        AnalyticsManager.RegisterAudiencePause();
    }

    /**
     * The video's folder name is its character id and its file name, up to the first dot, its
     * video id: ".../12/345.mp4" is video 345 of character 12.
     */
    public void registerAudienceEnd() {
        File file = new File(getVideoLocalPath());
        String name = file.getName();
        // A path with no folder gives an empty character id.
        String characterId = file.getParentFile() == null ? "" : file.getParentFile().getName();
        // A name with no dot is the whole video id, and "a.b.mp4" gives "a".
        String videoId = name.indexOf('.') < 0 ? name : name.substring(0, name.indexOf('.'));
        AnalyticsManager.RegisterAudienceEnd(characterId, videoId);
    }

    /**
     * Starts (true) or ends (false) the Flurry timed event of the current video.
     */
    public void playVideoLog(boolean start) {
        // The current product's mask and the two accepted flags go with both the start and the end
        // event.
        int currentProduct = AnalyticsManager.getCurrentProductMask(getContext().getString(R.string.PRODUCT));
        int products = AnalyticsManager.PRODUCT_PLAYKIDS | AnalyticsManager.PRODUCT_IDEAS_KIDS;
        if (start) {
            Map<String, String> params = new HashMap<String, String>();
            // The local path names the video in the event, also for streams.
            params.put("video", getVideoLocalPath());
            AnalyticsManager.logFlurryTimedEvent(PLAY_EVENT, params, products, currentProduct);
        } else {
            // The end passes only the event name and the flags, with no params.
            AnalyticsManager.logFlurryEndTimedEvent(PLAY_EVENT, products, currentProduct);
        }
    }
}
