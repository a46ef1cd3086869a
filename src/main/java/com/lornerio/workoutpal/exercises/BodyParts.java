/*
 * Hosts the body-part screen: sets up an action bar with an up arrow and title, then inflates the
 * container layout. The ad helper is paused, resumed and destroyed in step with the activity
 * lifecycle.
 */
package com.lornerio.workoutpal.exercises;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;

public class BodyParts extends FragmentActivity {
	private Function f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar action = getActionBar();
		action.setDisplayShowHomeEnabled(true);
		action.setDisplayShowTitleEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setTitle(R.string.select_bodypart);
		f = new Function(this);
		setContentView(R.layout.bodypartcontainer);
	}
	
	@Override
	public void onPause() {
		f.pauseADs();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		f.resumeADs();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		f.destoryAds();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the up arrow, closes this screen.
		finish();
		return false;
	}
	
}
