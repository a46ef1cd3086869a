package com.lornerio.workoutpal.routine;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.lornerio.workoutpal.R;

/**
 * Hosts RoutineDetailFrag, which reads the list tag and the picture url set here.
 */
public class RoutineDetails extends ActionBarActivity {
	public int FeaturedRoutinesTag;
	public String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras give tag 0 and a null url. Both are set before setContentView, so the
		// fragment inflated there can read them.
		FeaturedRoutinesTag = getIntent().getIntExtra("FeaturedRoutinesTag", 0);
		url = getIntent().getStringExtra("imageUrls");
		setContentView(R.layout.routinedetails);
	}
}
