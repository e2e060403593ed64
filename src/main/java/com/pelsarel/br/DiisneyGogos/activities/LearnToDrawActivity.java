/*
 * Plays a numbered sequence of drawing-lesson videos described by a JSON extra, with arrow buttons
 * to step between them. Taps go through OnButtonClickListener to backwardClicked or
 * forwardClicked, which move currentVideoIndex, fade arrows in or out and load the next video via
 * getVideoPath. Forward stays available only for steps whose video was watched to the end, as
 * recorded by VideoCompletedListener. canClick and clickCount, shared with animation listeners and
 * a timer thread, keep taps from stacking during transitions.
 */
package com.pelsarel.br.DiisneyGogos.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelsarel.br.DiisneyGogos.KiwiPlugin;
import com.pelsarel.br.DiisneyGogos.R;
import com.pelsarel.br.DiisneyGogos.to.LearnToDrawInfo;
import com.pelsarel.br.DiisneyGogos.utils.LogUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

public class LearnToDrawActivity extends Activity {

	/**
	 * Sizes are pixels at a 720-pixel-tall reference screen and are scaled by the real screen
	 * height over SCREEN_HEIGHT_DEFAULT.
	 */
	private static final int ARROW_BUTTON_WIDTH = 60;
	private static final int ARROW_BUTTON_HEIGHT = 65;
	private static final int BACK_BUTTON_WIDTH = 53;
	private static final int BACK_BUTTON_HEIGHT = 53;
	private static final int BACK_BUTTON_MARGIN = 10;
	private static final int BACK_BUTTON_LEFT_MARGIN = 24;
	private static final int TITLE_TEXT_SIZE = 60;
	private static final int NOTE_TEXT_SIZE = 32;
	private static final int SCREEN_HEIGHT_DEFAULT = 720;

	public static final String EXTRA_KEY = "LEARN_TO_DRAW_INFO";

	/**
	 * Gate against stacked taps during transitions. An arrow click clears it. It opens again when
	 * the forward fade-in ends, one second after an arrow hides if no arrow was clicked since, or
	 * at once when forward is already visible.
	 */
	private volatile boolean canClick = true;
	/**
	 * Counts arrow clicks that got past the gate; the one-second timer in HideAnimationListener
	 * compares it to tell whether a click came in meanwhile, so it is read off the UI thread.
	 */
	private volatile int clickCount = 0;

	private Button btForward;
	private Button btBackward;
	private ImageView ivForwardOn;
	private Button btBack;
	private VideoView videoView;

	private MediaPlayer mpBack;
	private MediaPlayer mpSelect;

	private Animation pulseAnimation;
	private Animation hideForwardAnimation;
	private Animation showForwardAnimation;
	private Animation hideBackwardAnimation;
	private Animation showBackwardAnimation;
	private ShowAnimationListener showForwardAnimationListener;

	/**
	 * Zero-based index of the step video now loaded; it ranges over the indexes of
	 * videoIndexViewed.
	 */
	private int currentVideoIndex = 0;
	private LinearLayout linearLayout;
	private LearnToDrawInfo learnToDrawInfo;

	private TextView tvTitle;
	private TextView tvNote;

	/**
	 * One flag per frame, set once that step's video has played to the end; forwardClicked uses it
	 * to decide whether forward stays shown.
	 */
	private boolean[] videoIndexViewed;
	private SparseArray<String> videoPathArray = new SparseArray<String>();

	private boolean paused;

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.learn_to_draw_activity_layout);

		// Set in onPause and cleared in onResume. The delayed autostart checks it so that
		// playback does not begin after the screen has paused.
		this.paused = false;

		Intent intent = getIntent();

		// Without a parseable, valid lesson description the screen closes before any view or
		// animation is set up.
		if (intent != null && intent.hasExtra(EXTRA_KEY)) {
			String learnToDrawInfoJson = intent.getStringExtra(EXTRA_KEY);
			this.learnToDrawInfo = new Gson().fromJson(learnToDrawInfoJson,
					LearnToDrawInfo.class);
			if (this.learnToDrawInfo != null && this.learnToDrawInfo.isValid()) {
				setView();
				setAnimations();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		KiwiPlugin.instance().startSession(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		KiwiPlugin.instance().stopSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.paused = true;
		videoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.paused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both sound players are created in setView, so they stay null when the screen closed
		// early from onCreate.
		if (mpBack != null) {
			mpBack.release();
		}
		if (mpSelect != null) {
			mpSelect.release();
		}
	}

	private void setView() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		GradientDrawable background = getBackground(metrics.widthPixels);

		linearLayout = (LinearLayout) findViewById(R.id.learn_to_draw_linear_layout);
		linearLayout.setBackgroundDrawable(background);

		final OnButtonClickListener onButtonClickListener = new OnButtonClickListener();

		// Example at 1080 pixels tall: height 53*1080/720 = 79 after integer division, width
		// 53*79/53 = 79, margin (10*1080/720)*2 = 30, left margin (24*1080/720)*2 = 72.
		int height = BACK_BUTTON_HEIGHT * metrics.heightPixels
				/ SCREEN_HEIGHT_DEFAULT;
		int width = BACK_BUTTON_WIDTH * height / BACK_BUTTON_HEIGHT;
		int margin = (BACK_BUTTON_MARGIN * metrics.heightPixels
				/ SCREEN_HEIGHT_DEFAULT) * 2;
		int leftMargin = (BACK_BUTTON_LEFT_MARGIN * metrics.heightPixels
				/ SCREEN_HEIGHT_DEFAULT) * 2;

		// The button is laid out at twice the scaled size, so 158 by 158 pixels in the 1080
		// example.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width * 2,
				height * 2);
		layoutParams.setMargins(leftMargin, margin, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		btBack = (Button) findViewById(R.id.learn_to_draw_back);
		btBack.setOnClickListener(onButtonClickListener);
		btBack.setLayoutParams(layoutParams);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"weebairn.ttf");

		int titleTextSize = TITLE_TEXT_SIZE * metrics.heightPixels
				/ SCREEN_HEIGHT_DEFAULT;

		tvTitle = (TextView) findViewById(R.id.learn_to_draw_title);
		tvTitle.setTypeface(typeFace);
		tvTitle.setText(this.learnToDrawInfo.getTitle().toUpperCase());
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

		// 4:3 video area, 60% of the screen height
		Double videoHeight = metrics.heightPixels * 0.6;
		Double videoWidth = videoHeight * 1.333333333333333;

		layoutParams = new RelativeLayout.LayoutParams(videoWidth.intValue(),
				videoHeight.intValue());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView = (VideoView) findViewById(R.id.learn_to_draw_video_view);
		// Step 0 is loaded here; later steps are loaded by playCurrentVideo.
		videoView.setVideoURI(Uri.parse(getVideoPath(0)));
		videoView.setLayoutParams(layoutParams);
		videoView.setZOrderOnTop(true);

		final Context activity = this;
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// The configured delay runs off the UI thread, then the video starts on it
						// only if onPause has not run meanwhile.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The delay is an integer resource taken as milliseconds; an
									// interrupt or other error skips the start altogether.
									Thread.sleep(activity
											.getResources()
											.getInteger(
													R.integer.delay_start_learn_to_draw_vide));
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!paused) {
												videoView.start();
											}
										}
									});
								} catch (Exception ex) {
								}
							}
						}).start();
					}
				});
		videoView.setOnCompletionListener(new VideoCompletedListener());

		// Example at 1080 pixels tall: height 65*1080/720 = 97, width 60*97/65 = 89, each doubled
		// to a 178 by 194 pixel button.
		height = ARROW_BUTTON_HEIGHT * metrics.heightPixels
				/ SCREEN_HEIGHT_DEFAULT;
		width = ARROW_BUTTON_WIDTH * height / ARROW_BUTTON_HEIGHT;

		layoutParams = new RelativeLayout.LayoutParams(width * 2, height * 2);
		layoutParams.setMargins(margin, 0, 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		btBackward = (Button) findViewById(R.id.learn_to_draw_backward);
		btBackward.setOnClickListener(onButtonClickListener);
		btBackward.setLayoutParams(layoutParams);
		btBackward.setSoundEffectsEnabled(false);

		layoutParams = new RelativeLayout.LayoutParams(width * 2, height * 2);
		layoutParams.setMargins(0, 0, margin, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		btForward = (Button) findViewById(R.id.learn_to_draw_forward);
		btForward.setOnClickListener(onButtonClickListener);
		btForward.setLayoutParams(layoutParams);
		btForward.setSoundEffectsEnabled(false);

		ivForwardOn = (ImageView) findViewById(R.id.learn_to_draw_forward_on);
		// The highlight image shares the forward button's layout params object, so both sit in the
		// same spot.
		ivForwardOn.setLayoutParams(layoutParams);

		int noteTextSize = NOTE_TEXT_SIZE * metrics.heightPixels
				/ SCREEN_HEIGHT_DEFAULT;

		tvNote = (TextView) findViewById(R.id.learn_to_draw_note);
		tvNote.setText(this.learnToDrawInfo.getNote());
		tvNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteTextSize);

		// The frame count fixes the number of steps and this array's length.
		this.videoIndexViewed = new boolean[this.learnToDrawInfo
				.getFrameCount()];

		mpBack = MediaPlayer.create(this, R.raw.back);
		mpSelect = MediaPlayer.create(this, R.raw.select);
	}

	/**
	 * Radial gradient from white to #D3C48B, centred at half width and 55% height, with a radius
	 * of three quarters of the screen width, so 1440 pixels on a 1920-pixel-wide screen.
	 */
	private GradientDrawable getBackground(float screenWidth) {

		final int colors[] = new int[3];
		colors[0] = Color.parseColor("#FFFFFF");
		colors[1] = Color.parseColor("#FFFFFF");
		colors[2] = Color.parseColor("#D3C48B");

		GradientDrawable background = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, colors);
		background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		background.setGradientRadius(screenWidth * 0.75f);
		background.setGradientCenter(0.5f, 0.55f);
		return background;
	}

	private void setAnimations() {

		// Pulse fades the forward arrow out and back in every 500 ms, forever, until cleared.
		this.pulseAnimation = new AlphaAnimation(1.0f, 0.0f);
		this.pulseAnimation.setDuration(500);
		this.pulseAnimation.setInterpolator(new LinearInterpolator());
		this.pulseAnimation.setRepeatCount(Animation.INFINITE);
		this.pulseAnimation.setRepeatMode(Animation.REVERSE);

		// Hide and show fades each take 350 ms; only the hide fades and the forward show carry
		// listeners that change visibility and the click gate.
		this.hideBackwardAnimation = new AlphaAnimation(1.0f, 0.0f);
		this.hideBackwardAnimation.setDuration(350);
		this.hideBackwardAnimation.setRepeatCount(0);
		this.hideBackwardAnimation
				.setAnimationListener(new HideAnimationListener(false));

		this.hideForwardAnimation = new AlphaAnimation(1.0f, 0.0f);
		this.hideForwardAnimation.setDuration(350);
		this.hideForwardAnimation.setRepeatCount(0);
		this.hideForwardAnimation
				.setAnimationListener(new HideAnimationListener(true));

		this.showBackwardAnimation = new AlphaAnimation(0.0f, 1.0f);
		this.showBackwardAnimation.setDuration(350);
		this.showBackwardAnimation.setRepeatCount(0);

		this.showForwardAnimationListener = new ShowAnimationListener();
		this.showForwardAnimation = new AlphaAnimation(0.0f, 1.0f);
		this.showForwardAnimation.setDuration(350);
		this.showForwardAnimation.setRepeatCount(0);
		this.showForwardAnimation.setAnimationListener(this.showForwardAnimationListener);
	}

	/**
	 * Going back always leaves a later step, so forward returns without a pulse and the end note
	 * is hidden; reaching step 0 fades backward out.
	 */
	private void backwardClicked() {
		if (this.currentVideoIndex > 0) {
			playSelectSound();
			if (this.tvNote.getVisibility() == View.VISIBLE) {
				tvNote.setVisibility(View.GONE);
			}
			showForward(false);
			currentVideoIndex--;
			if (currentVideoIndex == 0) {
				hideBackward();
			}
			playCurrentVideo();
		}
	}

	private void forwardClicked() {
		if (this.currentVideoIndex < this.videoIndexViewed.length - 1) {
			playSelectSound();
			showBackward();
			currentVideoIndex++;
			// Example with 3 steps: moving to an unwatched step 1 hides forward until its video
			// ends, moving to step 2 hides it and shows the note, and moving to a watched step
			// keeps forward, stops its pulse and reopens clicks at once.
			if ((currentVideoIndex == this.videoIndexViewed.length - 1)
					|| (!this.videoIndexViewed[currentVideoIndex])) {
				hideForward();
				if (currentVideoIndex == this.videoIndexViewed.length - 1) {
					tvNote.setVisibility(View.VISIBLE);
				}
			} else if (this.videoIndexViewed[currentVideoIndex]) {
				btForward.clearAnimation();
				this.canClick = true;
			}
			playCurrentVideo();
		}
	}

	/**
	 * Reloads the select sound from its raw resource on each tap so that a quick repeat plays from
	 * the start; any error is ignored and the tap goes on silently.
	 */
	private void playSelectSound() {
		try {
			mpSelect.reset();
			AssetFileDescriptor afd = getResources().openRawResourceFd(
					R.raw.select);
			mpSelect.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mpSelect.prepare();
			mpSelect.start();
		} catch (Exception e) {
		}
	}

	/**
	 * start is called right after the new source is set; the prepared listener set in setView also
	 * runs for the new source and schedules its delayed start.
	 */
	private void playCurrentVideo() {
		String videoPath = getVideoPath(currentVideoIndex);
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.start();
	}

	private void hideBackward() {
		btBackward.startAnimation(this.hideBackwardAnimation);
	}

	private void showBackward() {
		if (btBackward.getVisibility() != View.VISIBLE) {
			btBackward.setVisibility(View.VISIBLE);
			btBackward.startAnimation(this.showBackwardAnimation);
		}
	}

	/**
	 * The pulse and the highlight image are removed before the fade; the button becomes invisible
	 * only when HideAnimationListener sees the fade end.
	 */
	private void hideForward() {
		btForward.clearAnimation();
		ivForwardOn.setVisibility(View.INVISIBLE);
		btForward.startAnimation(this.hideForwardAnimation);
	}

	/**
	 * A hidden arrow fades in and reopens clicks when the fade ends; a visible one reopens clicks
	 * and changes its pulse at once.
	 */
	private void showForward(boolean pulse) {
		
		if (btForward.getVisibility() != View.VISIBLE) {
			btForward.setVisibility(View.VISIBLE);
			this.showForwardAnimationListener.setPulse(pulse);
			btForward.startAnimation(this.showForwardAnimation);
		} else {
			this.canClick = true;
			buttonAnimation(pulse);
		}
	}

	private void buttonAnimation(boolean pulse) {
		btForward.setVisibility(View.VISIBLE);
		if (pulse) {
			this.pulseAnimation.start();
			btForward.startAnimation(this.pulseAnimation);
		} else {
			btForward.clearAnimation();
		}
	}

	/**
	 * Also reached from onBackPressed. The exit uses no enter animation and the fade_out resource
	 * as exit animation.
	 */
	private void backClicked() {
		mpBack.start();
		videoView.setVisibility(View.GONE);
		this.finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	private class OnButtonClickListener implements View.OnClickListener {
		/**
		 * Back is always served; arrow taps pass only while canClick is set, and each one that
		 * passes closes the gate and bumps clickCount before the step changes.
		 */
		@Override
		public void onClick(View view) {
			if (view.getId() == btBack.getId()) {
				backClicked();
			} else if (canClick) {
				canClick = false;
				clickCount++;

				if (view.getId() == btBackward.getId()) {
					backwardClicked();
				} else if (view.getId() == btForward.getId()) {
					forwardClicked();
				}
			}
		}
	}

	/**
	 * Listens for the forward fade-in; it shows the highlight image, applies the pulse choice set
	 * by showForward and reopens clicks.
	 */
	private class ShowAnimationListener implements Animation.AnimationListener {

		private boolean pulse;

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ivForwardOn.setVisibility(View.VISIBLE);
			buttonAnimation(this.pulse);
			canClick = true;
		}

		public void setPulse(boolean pulse) {
			this.pulse = pulse;
		}
	}

	private class HideAnimationListener implements Animation.AnimationListener {

		private boolean isForward;

		public HideAnimationListener(boolean isForward) {
			this.isForward = isForward;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (isForward) {
				btForward.setVisibility(View.INVISIBLE);
			} else {
				btBackward.setVisibility(View.INVISIBLE);
			}

			// Clicks stay blocked for one more second after an arrow has hidden. An arrow clicked
			// meanwhile leaves the reopening to its own transition.
			final int clicks = clickCount;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
					if (clicks == clickCount) {
						canClick = true;
					}
				}
			}).start();
		}
	}

	private class VideoCompletedListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// The step just finished counts as viewed; forward comes back pulsing unless this is
			// the last step.
			videoIndexViewed[currentVideoIndex] = true;
			if (currentVideoIndex < videoIndexViewed.length - 1) {
				showForward(true);
			}
		}
	}

	/**
	 * Returns path prefix plus file name with "#STEP#" replaced by the one-based step in two
	 * digits, so index 2 turns "draw_#STEP#.mp4" into "draw_03.mp4"; on an exception it logs and
	 * returns the text built so far, uncached.
	 */
	private String getVideoPath(int index) {
		String path = "";
		if (StringUtils.isNotBlank(videoPathArray.get(index))) {
			path = videoPathArray.get(index);
		} else {
			try {
				path = this.learnToDrawInfo.getPath();
				path += this.learnToDrawInfo.getFileName().replace("#STEP#",
						String.format("%02d", index + 1));
				videoPathArray.put(index, path);
			} catch (Exception e) {
				LogUtils.e(this, "Error on getVideoPath", e);
			}
		}
		return path;
	}

	@Override
	public void onBackPressed() {
		backClicked();
		super.onBackPressed();
	}
}
