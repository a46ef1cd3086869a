package com.lornerio.workoutpal;

import android.content.Context;
import android.os.Build;

/**
 * The app's helper object: SFunction's helpers bound to the screen that made it. Ads and
 * analytics are outside services; their calls are plain stand-ins that show and send nothing.
 */
public class Function extends SFunction {
	private Context mCtx;

	/**
	 * Leaves mCtx null. The rotation helpers then pass null on, so only the SFunction helpers that
	 * need no context are meant to be used.
	 */
	public Function() {
	}

	public Function(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Uses the context given at construction.
	 */
	public void lockScreenRotation() {
		lockScreenRotation(mCtx);
	}

	public void unLockScreenRotation() {
		unLockScreenRotation(mCtx);
	}

	// Below Android 3.0 the action bar is drawn by the app itself, so rotation is locked there.
	public void lockPre_3_0_ScreenRotationForActionBar() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			lockScreenRotation();
	}

	// Stand-in: no analytics service is reached.
	public void startAnalytics(String screenName) {
	}

	// Stand-ins: no ad service is reached, so there is no banner to pause, resume or destroy.
	public void pauseADs() {
	}

	public void resumeADs() {
	}

	public void destoryAds() {
	}
}
