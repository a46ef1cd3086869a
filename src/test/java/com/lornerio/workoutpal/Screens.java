package com.lornerio.workoutpal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Drives the app as its host does: runs the main looper while background tasks finish. */
public final class Screens {
	private Screens() {}

	/** Runs the main looper until the condition answers non-null and true, for at most 20 s. */
	public static <T> T idleUntil(Callable<T> condition) throws Exception {
		// A 20 s wall-clock limit. The 20 ms sleep gives background threads time between passes.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Boolean.FALSE keeps waiting; any other non-null value, such as an Intent, is
			// returned.
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Launches the splash screen and returns the intent it starts once the database is ready. */
	public static Intent start() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		return idleUntil(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(splash).getNextStartedActivity();
			}
		});
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view, INVISIBLE or GONE, is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
