/*
 * Hosts the search screen: it turns on up navigation, sets the search title and inflates the
 * searchcontainer layout.
 */
package com.lornerio.workoutpal.exercises;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lornerio.workoutpal.R;

public class SearchExercise extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar action = getActionBar();
		action.setDisplayHomeAsUpEnabled(true);
		action.setTitle(R.string.search_exercise);

		setContentView(R.layout.searchcontainer);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
