/*
 * Counts down one free-time period on a background thread and tells one registered listener when
 * it ends. setTimer stops any earlier countdown thread and starts a new one. Each second it lowers
 * the shared remainingSeconds by one unless pauseTimer has set the paused flag; resumeTimer clears
 * that flag. getRemainingSeconds reads the same field the thread lowers.
 */
package com.pelsarel.br.DiisneyGogos;

import com.pelsarel.br.DiisneyGogos.listeners.FreeTimeEndedListener;

import java.util.Date;

public class FreeTimePlugin {
	
	
	private static FreeTimePlugin instance;
	float remainingSeconds;
	Date lastVisitedTimer;
	Thread timer;
	private boolean paused = false;
	 
	private FreeTimeEndedListener finishedCallBack;
	
	public static FreeTimePlugin instance(){
		if (instance == null){
			instance = new FreeTimePlugin();
		}
		return instance;	
	}
	

	
	public static void pauseTimer () {
		instance().paused = true;
	}
	
	public static void resumeTimer () {
		instance().paused = false;
	}

	public static void setTimer (float timerSeconds) {
		if (instance().timer != null){
			// Interrupting the old thread makes its sleep throw, so it returns without firing the
			// callback; without this, two threads would lower the same field.
			instance().timer.interrupt();
			instance().timer = null;
		}
				
		instance().remainingSeconds = timerSeconds;
		Runnable task = new Runnable() {
			public synchronized void run() {
				// Ticks go on while paused and only the decrement is skipped; a start of 2.5 runs
				// 2.5, 1.5, 0.5, -0.5 and then stops, so the callback fires after three unpaused
				// ticks.
				while (instance().remainingSeconds>0) {
					try {
						Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// replaced by a newer timer
							return;
						}
					
					if (!instance().paused) {
						instance().remainingSeconds--;
					}
							
				}
				if(instance().finishedCallBack!=null){
					instance().finishedCallBack.timerEnded();
				}		
			}
		};
		// count down on a background thread
		instance().timer = new Thread(task);
		instance().timer.start();
	}

	public static float getRemainingSeconds() {
		return instance().remainingSeconds;
	}
	
	public void registerFinishedCallBack(FreeTimeEndedListener listener){
		finishedCallBack = listener;
	}
	
	public synchronized void UnregisterFinishedCallBack(FreeTimeEndedListener listener){
		finishedCallBack = null;
	}
	
	
}
