/*
 * Shows the exercise detail screen: an action bar with an up arrow and title, over the exercise
 * layout.
 */
package com.lornerio.workoutpal.exercises;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;

public class Exercise extends ActionBarActivity {
    private Function f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        f = new Function(this);
        // Called before the action bar is set up and before the layout is inflated.
        f.lockPre_3_0_ScreenRotationForActionBar();

		ActionBar action = getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(true);
        action.setTitle(R.string.exercise_detail);
		setContentView(R.layout.exercise);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
