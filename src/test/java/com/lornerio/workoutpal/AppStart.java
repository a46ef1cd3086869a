/*
 * Starts RoutineServer and points HTTP traffic at it through the http.proxyHost and http.proxyPort
 * system properties, then builds WorkoutPlans from the intent the splash screen starts. It waits
 * until every view with id progressBar1 is hidden and prints the screen's visible texts. The
 * server is stopped in finally, including after a timeout.
 */
package com.lornerio.workoutpal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lornerio.routineserver.RoutineServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): runs the routine server stand-in, launches SplashScreenActivity as
 * the launcher does, follows it to WorkoutPlans and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		RoutineServer server = RoutineServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			// setup() takes the activity through create, start and resume, so its pages can begin
			// loading before the wait.
			Activity plans = Robolectric.buildActivity(com.lornerio.workoutpal.routine.WorkoutPlans.class, Screens.start()).setup().get();
			final List<View> bars = new ArrayList<View>();
			find(plans.getWindow().getDecorView(), R.id.progressBar1, bars);
			// idleUntil runs the main looper between checks and gives up after 20 s; if no bar was
			// found, the check passes at once.
			Screens.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					for (View bar : bars) if (bar.getVisibility() == View.VISIBLE) return false;
					return true;
				}
			});
			System.out.println("== " + plans.getClass().getSimpleName() + " ==");
			System.out.print(Screens.texts(plans.getWindow().getDecorView()));
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first walk that also tests the root and collects every match, not just the first.
	 */
	private static void find(View view, int id, List<View> out) {
		if (view.getId() == id) out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, out);
	}
}
