/*
 * Runs a full-screen video player that reads a playlist from the intent extras, hands it to a
 * VideoControllerView, and sizes the player's controls against a 1196x720 reference screen.
 * onCreate builds the VideoInfo list, scales the button and seek-thumb images through ImageFetcher
 * processors, and places a sliding options bar. The lifecycle methods share state through the
 * "videoPlayerActivity" preferences: onPause saves the playback position under the current local
 * path unless backExit is set, and onResume resumes from that position on every resume after the
 * first. A wake lock is held from resume to pause, and every exit goes through exitVideoPlayer.
 */
package com.pelsarel.br.DiisneyGogos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelsarel.br.DiisneyGogos.enums.Product;
import com.pelsarel.br.DiisneyGogos.listeners.FreeTimeEndedListener;
import com.pelsarel.br.DiisneyGogos.utils.IImagePosProcessor;
import com.pelsarel.br.DiisneyGogos.utils.ImageCache;
import com.pelsarel.br.DiisneyGogos.utils.ImageFetcher;
import com.pelsarel.br.DiisneyGogos.utils.ScalingImagePosProcessor;
import com.pelsarel.br.DiisneyGogos.views.SlidingPanelHorizontalAnimated;
import com.pelsarel.br.DiisneyGogos.views.VideoControllerView;
import com.pelsarel.br.DiisneyGogos.views.VideoViewFileDescriptor;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerActivity extends FragmentActivity{


	/**
	 * Loads and caches the scaled button images built in onCreate; its cache is passed to every
	 * getDrawableFromResource call.
	 */
	protected ImageFetcher imageFetcher;
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Keys read in onCreate: the four arrays are indexed in parallel, and the int flags count as
	 * on only when equal to 1.
	 */
	public static final String EXTRA_START_INDEX   = "com.drabeza.playkids.startIndex";
	public static final String EXTRA_BABY_MODE     = "com.drabeza.playkids.babyMode";
	public static final String EXTRA_IS_STREAMING  = "com.drabeza.playkids.isStreaming";
	public static final String EXTRA_HAS_SUBTITLE  = "com.drabeza.playkids.hasSubtitle";
	public static final String EXTRA_VIDEOS_PATHS  = "com.drabeza.playkids.videosPaths";
	public static final String EXTRA_LOCAL_PATHS  = "com.drabeza.playkids.localPaths";
	public static final String EXTRA_AUTO_REPEAT   = "com.drabeza.playkids.repeat";

	// file extensions
	public static final String SUBTITLE_EXTENSION = ".srt";
	/**
	 * Used by VideoInfo to derive subtitle paths from video paths.
	 */
	public static final String UNENCRPYTED_VIDEO_EXTENSION = ".mp4";
	public static final String ENCRPYTED_VIDEO_EXTENSION = ".enc";

	private VideoViewFileDescriptor videoView;
	private VideoControllerView videoControllerView;
	private SlidingPanelHorizontalAnimated slidingPanelOptions;
	private ViewGroup videoPlayer;
	/**
	 * Created in onCreate but only acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock wl;
	private Handler handler; 
	/**
	 * Sound played by exitVideoPlayer; released in onDestroy.
	 */
	private MediaPlayer mpBack;

	// is this the first resume of the activity, or is the user coming back from another activity
	private boolean firstTime = true;

	// exiting video player by pressing back button?
	private boolean backExit = false;

	@Override
	protected void onStart(){
		super.onStart();
		// Analytics sessions opened here are closed in onStop, so each visible period is one
		// session.
		FlurryAgent.onStartSession(this,getString(R.string.FLURRY_KEY));
		KiwiPlugin.instance().startSession(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		KiwiPlugin.instance().stopSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		setContentView(R.layout.activity_video_player);

		// Setup of ImageFetcher for images reuse purposes
		ImageCache.ImageCacheParams cacheParams =
				new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of app memory

		mpBack = MediaPlayer.create(this, R.raw.back);
		imageFetcher = new ImageFetcher(this, Integer.MAX_VALUE);
		imageFetcher.setImageFadeIn(false);
		imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		KiwiPlugin.instance().initSDK(this);

		// a handler variable for doing delayed actions on the UI thread
		handler = new Handler();

		// wake lock to do not let user's screen to turn off
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but not acquired until onResume.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock");

		videoView = (VideoViewFileDescriptor)findViewById(R.id.video_view);
		videoPlayer = (ViewGroup) findViewById(R.id.video_player);	
		
		//Setting closed caption layout
		videoView.setClosedCaptionTextView((TextView) findViewById(R.id.closed_caption_text));

		Bundle bundle=getIntent().getExtras();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = preferences.edit();		
		// A missing extra reads as 0 from getInt, so auto repeat is stored as false unless the
		// caller passes exactly 1.
		edit.putBoolean("auto_repetir", bundle.getInt(EXTRA_AUTO_REPEAT) == 1);
		edit.commit();

		// getting intent extras
		int startIndex = bundle.getInt(EXTRA_START_INDEX);
		// Same rule as auto repeat: only the value 1 turns baby mode on.
		boolean babyModeOn = bundle.getInt(EXTRA_BABY_MODE) == 1;
		String[] videosPaths = bundle.getStringArray(EXTRA_VIDEOS_PATHS);
		String[] localPaths = bundle.getStringArray(EXTRA_LOCAL_PATHS);
		boolean[] hasSubtitles = bundle.getBooleanArray(EXTRA_HAS_SUBTITLE);
		boolean[] isStream = bundle.getBooleanArray(EXTRA_IS_STREAMING);
		
		ArrayList<VideoInfo> videosInfo = new ArrayList<VideoInfo>();

		if(videosInfo == null){
			Log.i("VideoPlayerActivity", "VIDEOS INFO NULL");
		}

		// constructing a list with all videos informations
		for(int i=0; i< videosPaths.length ; i++){			
			// localPaths, hasSubtitles and isStream must each have at least videosPaths.length
			// entries, or this loop throws.
			videosInfo.add(new VideoInfo(videosPaths[i], localPaths[i], hasSubtitles[i], isStream[i]));
		}
		
		videoControllerView = new VideoControllerView(this);		
		videoControllerView.SetupPlayback(videosInfo,startIndex,babyModeOn);
		videoControllerView.setAnchorView(videoPlayer);				
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int height = display.getHeight();
		int width = display.getWidth();

		// make sure width is the longer side (landscape)
		if(width < height){
			int temp = width;
			width = height;
			height = temp;
		}

		// on Honeycomb we need to subtract the height of the softbuttons for the real height of the app
		if(Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12){
			// Takes a 48 dp bar off the height; at density 1.5 that is 72 px.
			int softbuttonsbarsize = Math.round(48 * metrics.density);
			height -= softbuttonsbarsize;
		}

		final float REFERENCE_HEIGHT = 720f;
		final float REFERENCE_WIDTH = 1196f;

		// Scale factor applied to most sizes below: a 1080-pixel height gives dh = 1.5, a 720
		// height gives 1.0.
		final float dh = height / REFERENCE_HEIGHT;	// ratio of height
		final float dw = width / REFERENCE_WIDTH;	// ratio of width

		videoControllerView.setDhPlayPauseButton(dh);
		
		ImageButton back = (ImageButton) videoControllerView.getmRoot().findViewById(R.id.video_player_back_button);
		// Margins of 20 and 15 at reference size; with dh 1.5 they round to 30 and 23 (22.5 rounds
		// up).
		final float LEFT_PADDING_BACK = 20 * dh;
		final float TOP_PADDING_BACK = 15 * dh;
		int leftBack = Math.round(LEFT_PADDING_BACK);
		int topBack = Math.round(TOP_PADDING_BACK);
		final int BACK_BUTTON_HEIGHT = 56;
		int BACK_BUTTON_WIDTH = 56;
		// Width 56 when the PRODUCT string matches PLAY_KIDS ignoring case, 96 otherwise.
		if(!Product.PLAY_KIDS.name().equalsIgnoreCase(getResources().getString(R.string.PRODUCT)))
			BACK_BUTTON_WIDTH = 96;
		final int SCREEN_HEIGHT_DEFAULT = 720;
		// Uses metrics.heightPixels, not the swapped and adjusted height behind dh, with integer
		// division: 1080 px gives 1080*56/720 = 84, and the width becomes 84 or 84*96/56 = 144.
		int back_button_height = (metrics.heightPixels * BACK_BUTTON_HEIGHT) / SCREEN_HEIGHT_DEFAULT;
		
		int back_button_width = (back_button_height * BACK_BUTTON_WIDTH) / BACK_BUTTON_HEIGHT;
		
		// Doubled, so at 1080 px the button area is 168x168 or 288x168.
		RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams((back_button_width*2),(back_button_height*2));
		
		paramsBack.setMargins(leftBack, topBack, 0, 0);
		back.setLayoutParams(paramsBack);
		// Click sounds are off because exitVideoPlayer plays mpBack itself.
		back.setSoundEffectsEnabled(false);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				exitVideoPlayer();	
			}
		});
		
		// A timer end leaves through the same path as the back button, so the saved position is
		// cleared there too.
		FreeTimePlugin.instance().registerFinishedCallBack(new FreeTimeEndedListener() {			
			@Override
			public void timerEnded() {
				exitVideoPlayer();				
			}
		});

		// Reference image size 208x88, scaled by dh: 312x132 at dh 1.5.
		final int BACK_WIDTH = 52 * 4;
		final int BACK_HEIGHT = 22 * 4;
		
		List<IImagePosProcessor> processors;

		// Creating a processor to scale the image
		final ScalingImagePosProcessor backButtonScaler = new ScalingImagePosProcessor((int)(BACK_WIDTH * dh), (int)(BACK_HEIGHT * dh));
		processors = new ArrayList<IImagePosProcessor>();
		processors.add(backButtonScaler);

		// Creating a stateDraw for the button
		Drawable buttonOff, buttonOn;

		// getting back off button
		buttonOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.button_back, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());
		// getting back on button
		buttonOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.button_back_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());

		// StateListDrawable uses the first state that matches, so pressed must come before the
		// empty array, which acts as the default; focused shows the off image.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonOn);
		stateListDrawable.addState(new int[] {android.R.attr.state_focused}, buttonOff);
		stateListDrawable.addState(new int[] {}, buttonOff);
		back.setBackgroundDrawable(stateListDrawable);
		
		//Placing slide bar with settings
		placeSlidingBar(dh, metrics.heightPixels);

		//creating background on bottom
		LinearLayout videoPlayerControlsLayout = (LinearLayout)videoControllerView.getmRoot().findViewById(R.id.video_player_controls);
		ShapeDrawable controlsBackground = new ShapeDrawable(new RectShape());
		controlsBackground.getPaint().setColor(Color.BLACK); //Black
		// 75*255/100 is 191 in integer math.
		controlsBackground.getPaint().setAlpha(75*255/100); //Alpha = 75%
		controlsBackground.getPaint().setStyle(Paint.Style.FILL);	
		videoPlayerControlsLayout.setBackgroundDrawable(controlsBackground);	

		//placing previous, play/pause, next
		LinearLayout video_player_prev_play_nextLayout = (LinearLayout)videoControllerView.getmRoot().findViewById(R.id.video_player_prev_play_next);

		// 15 reference pixels scaled by dh and rounded: 23 at dh 1.5.
		final float TOP_PADDING_video_player_prev_play_next = 5 + 10;
		int topvideo_player_prev_play_next = Math.round(TOP_PADDING_video_player_prev_play_next * dh);
		// Changes the view's existing params object in place instead of assigning a new one.
		LinearLayout.LayoutParams video_player_prev_play_nextLp = (LinearLayout.LayoutParams)video_player_prev_play_nextLayout.getLayoutParams();
		video_player_prev_play_nextLp.setMargins(0, topvideo_player_prev_play_next, 0, 0);
		
		// A 136x141 reference size; one scaler and one processors list are shared by prev and
		// next.
		final float PREV_NEXT_WIDTH = 34 * 4;
		final float PREV_NEXT_HEIGHT = 47 * 3;
		
		// Creating a processor to scale the image
		final ScalingImagePosProcessor prevNextButtonScaler = new ScalingImagePosProcessor((int)(PREV_NEXT_WIDTH * dh), (int)(PREV_NEXT_HEIGHT * dh));
		processors = new ArrayList<IImagePosProcessor>();
		processors.add(prevNextButtonScaler);

		// previous
		ImageButton prev = (ImageButton) videoControllerView.getmRoot().findViewById(R.id.prev);
		// Creating a stateDraw for the button
		// getting prev off button
		buttonOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_previous, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());
		// getting prev on button
		buttonOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_previous_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());

		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonOn);
		stateListDrawable.addState(new int[] {android.R.attr.state_focused}, buttonOff);
		stateListDrawable.addState(new int[] {}, buttonOff);
		prev.setBackgroundDrawable(stateListDrawable);		

		// next
		ImageButton next = (ImageButton) videoControllerView.getmRoot().findViewById(R.id.next);
		// Creating a stateDraw for the button
		// getting next off button
		buttonOff = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_next, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());
		// getting next on button
		buttonOn = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_controls_next_on, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());

		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonOn);
		stateListDrawable.addState(new int[] {android.R.attr.state_focused}, buttonOff);
		stateListDrawable.addState(new int[] {}, buttonOff);
		next.setBackgroundDrawable(stateListDrawable);
		
		//changing dragPin
		
		SeekBar seekBar = (SeekBar) videoControllerView.getmRoot().findViewById(R.id.mediacontroller_progress);
		
		// Reference thumb size 67x86, scaled by dh like the other controls.
		final float DRAG_PIN_WIDTH = 67;
		final float DRAG_PIN_HEIGHT = 86;
		// Creating a processor to scale the image
		final ScalingImagePosProcessor dragPinScaler = new ScalingImagePosProcessor((int)(DRAG_PIN_WIDTH * dh), (int)(DRAG_PIN_HEIGHT * dh));
		processors = new ArrayList<IImagePosProcessor>();
		processors.add(dragPinScaler);
		
		Drawable dragPin = ImageFetcher.getDrawableFromResource(getResources(), R.drawable.player_timeline_dragpin, Integer.MAX_VALUE, Integer.MAX_VALUE, processors, imageFetcher.getImageCache());
		
		seekBar.setThumb(dragPin);

		// starting videoView in video controller
		videoControllerView.setMediaPlayer(videoView);
	}

	/**
	 * Single exit path for the on-screen back button, the hardware back key-up and the timer
	 * callback. It sets backExit so onPause does not save the position, plays the back sound,
	 * writes 0 as the saved position for the current local path, finishes, and then logs a Flurry
	 * event.
	 */
	private void exitVideoPlayer() {
		// user is backing by back button, set variable to true in order to not keep video position at preferences
		backExit = true;
		
		mpBack.start();

		// resetting the saved play position of this video
		SharedPreferences prefs = getSharedPreferences("videoPlayerActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Writing 0 makes a later onResume read the same value as for a video that was never
		// saved.
		editor.putInt(videoControllerView.getVideoLocalPath(), 0);
		editor.commit();

		// finish() does not return from this method, so the Flurry logging below still runs.
		finish();

		Map<String, String> flurryParameters = new HashMap<String, String>();

		flurryParameters.put("controle", "back");

		FlurryAgent.logEvent("Videos - Usou controles do player", flurryParameters);
	}

	/**
	 * Inflates the options bar, sizes its head and body from heightPixels, wraps it in an animated
	 * sliding panel aligned to the right, and wires three toggles to the controller.
	 */
	private void placeSlidingBar(float dh, int heightPixels){
		RelativeLayout slidingContainer = (RelativeLayout) videoControllerView.getmRoot().findViewById(R.id.video_player_slideBar);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		LinearLayout slidingBar = (LinearLayout)mInflater.inflate(R.layout.slidebar_videoplayer,slidingContainer, false);

		LinearLayout slidingBarHead = (LinearLayout)slidingBar.findViewById(R.id.slidingbar_videoplayer_head);
		LinearLayout slidingBarBody = (LinearLayout)slidingBar.findViewById(R.id.slidingbar_videoplayer_body);

		final int SLIDE_BAR_HEIGHT = 55;
		final int SCREEN_HEIGHT_DEFAULT = 720;
		// Integer math truncates: 1080 px gives 1080*55/720 = 82, so the head is 164*78/100 = 127
		// wide and 164 tall, and the body is 164 tall.
		int slide_bar_height = (heightPixels * SLIDE_BAR_HEIGHT) / SCREEN_HEIGHT_DEFAULT;

		LinearLayout.LayoutParams lpbody = null;
		LinearLayout.LayoutParams lphead = null;

		lpbody = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		slidingBar.setLayoutParams(lpbody);
		lphead = new LinearLayout.LayoutParams((slide_bar_height * 2 ) * 78 / 100,(slide_bar_height * 2));
		slidingBarHead.setLayoutParams(lphead);
		lpbody = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(slide_bar_height *2));
		slidingBarBody.setLayoutParams(lpbody);

		final float TOP_PADDING_SP = 8 + 12;
		float topSP = TOP_PADDING_SP * dh;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		// Top margin of 20 reference pixels times dh, rounded.
		params.setMargins(0, Math.round(topSP), 0,0);

		slidingPanelOptions = new SlidingPanelHorizontalAnimated(this, slidingBar,300,true);				
		slidingContainer.addView(slidingPanelOptions, params);
		
		// One params object is reused for all three toggles, making each a square of twice
		// slide_bar_height (164x164 at 1080 px).
		lphead = new LinearLayout.LayoutParams((slide_bar_height * 2 ),(slide_bar_height * 2));

		// Baby mode button
		ToggleButton babymode = (ToggleButton)slidingBar.findViewById(R.id.babymode);
		babymode.setLayoutParams(lphead);
		// Starts from the controller's state, so a baby mode passed in the intent shows as
		// checked.
		babymode.setChecked(videoControllerView.isBabyModeOn());

		babymode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = ((ToggleButton) v).isChecked();    	                
				// isChecked already holds the new state when onClick runs.
				if (on) videoControllerView.initBabyMode();
				else videoControllerView.stopBabyMode();
			}
		});

		// Repeat mode button
		ToggleButton repeatmode = (ToggleButton)slidingBar.findViewById(R.id.repeatmode);
		repeatmode.setLayoutParams(lphead); 
		repeatmode.setChecked(videoControllerView.isRepeatModeOn());

		repeatmode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = ((ToggleButton) v).isChecked();    	                
				if (on) {
					videoControllerView.setRepeatModeOn(true);
					// The fade-out timer restarts for both states, so the controls stay visible
					// after the tap.
					videoControllerView.restartFadeOutTime();
				}
				else {
					videoControllerView.setRepeatModeOn(false);
					videoControllerView.restartFadeOutTime();
				}
			}
		});
		
		//Closed Captions button
		ToggleButton cc = (ToggleButton)slidingBar.findViewById(R.id.closedCaption);
		cc.setLayoutParams(lphead); 
		// Closed captions start off, and the button is hidden below while still wired to the
		// controller.
		cc.setChecked(false);
		cc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean on = ((ToggleButton) v).isChecked();    	                
						videoControllerView.setClosedCaptionOn(on);
			}
		});
		
		cc.setVisibility(View.GONE);
		cc.setClickable(true);

		// Gives the controller references to the three toggles.
		videoControllerView.setSlideBarButtons(babymode, repeatmode, cc);
	}

	/**
	 * Per-video data built in onCreate from the parallel intent arrays; the boolean flags are
	 * boxed into Boolean fields.
	 */
	public class VideoInfo{

		public String videoPath, videoLocalPath;
		public Boolean hasSubtitle;
		public Boolean isStream;

		public VideoInfo(String videoPath, String videoLocalPath, Boolean hasSubtitle, Boolean isStream){
			this.videoPath = videoPath;
			this.videoLocalPath = videoLocalPath;
			this.hasSubtitle = hasSubtitle;
			this.isStream = isStream;
		}

		/**
		 * replace changes every occurrence, not only the suffix: "a/b.mp4" and "a/b.enc" both
		 * become "a/b.srt", and a path with neither extension comes back unchanged.
		 */
		private String ChangeVideoToSubtitleExtension(String videoURL)
		{
			String subtitleURL = videoURL;
			subtitleURL = subtitleURL.replace(UNENCRPYTED_VIDEO_EXTENSION, SUBTITLE_EXTENSION);
			subtitleURL = subtitleURL.replace(ENCRPYTED_VIDEO_EXTENSION, SUBTITLE_EXTENSION);

			return subtitleURL;
		}

		public String getSubtitleURL()
		{
			return ChangeVideoToSubtitleExtension(this.videoPath);
		}

		public String getSubtitleLocalPath()
		{
			return ChangeVideoToSubtitleExtension(this.videoLocalPath);
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume(){
		videoControllerView.registerAudienceResume();

		PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if (powermanager.isScreenOn())
		{
			// check if it's the first time this activity is resumed
			if(firstTime){

				// wait a moment before running so we would not rase exceptions on surface creation cause it's values changes while running smoothly
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						videoControllerView.startVideoPlayback();

					}
				}, 300);
			}
			else
			{
				SharedPreferences prefs = getSharedPreferences("videoPlayerActivity", Context.MODE_PRIVATE);
				// Read before posting so the Runnable captures a final value.
				final int progress = prefs.getInt(videoControllerView.getVideoLocalPath(), 0);

				// wait a moment before running so we would not rase exceptions on surface creation cause it's values changes while running smoothly
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						videoControllerView.playSameVideo(progress);

					}
				}, 300);
			}

		}

		// nulifying variables to it can back without saving user's video play position
		backExit = false;

		// wake lock to do not let user's screen to turn off
		if (wl != null) {
			// Wake locks count references by default, so the isHeld check keeps repeated resumes
			// from stacking acquires.
			if (!wl.isHeld()) wl.acquire();
		}
		// Cleared even when the screen was off, so that resume starts no playback and the next one
		// takes the playSameVideo branch.
		firstTime = false;
		super.onResume();
	}

	@Override
	protected void onPause(){
		videoControllerView.registerAudiencePause();

		int progress = videoView.getCurrentPosition();

		// check if user isn't backing and if video play position is not 0
		if(progress != 0 && !backExit){

			// writing video position to saved preferences
			SharedPreferences prefs = getSharedPreferences("videoPlayerActivity", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(videoControllerView.getVideoLocalPath(), progress);
			editor.commit();
		}

		PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if (!powermanager.isScreenOn()){
			videoView.pause();
		}

		// freeing wake lock
		if (wl != null) {
			// Release matches the guarded acquire in onResume.
			if (wl.isHeld()) wl.release();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		videoControllerView.registerAudienceEnd();
		videoControllerView.playVideoLog(false);

		// closing fi in videoControllerView if it exists
		FileInputStream fi = videoControllerView.getFi();
		if (fi !=null) {
			try {
				fi.close();
			} catch (IOException e) {
				// A failure to close is only printed; teardown continues.
				e.printStackTrace();
			}
		}

		if (mpBack != null) {
			mpBack.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// workaround to disable back button
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:

			handled = false;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:

			handled = false; 
			break;

		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back key-up leaves through the same path as the on-screen back button.
			exitVideoPlayer();
			handled = true;
			break;
		default:

			break;
		}
		return handled;
	}
}
