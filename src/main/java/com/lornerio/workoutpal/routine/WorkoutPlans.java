/*
 * Fills the main layout's ViewPager with two FeaturedRoutines pages through an inner
 * FragmentPagerAdapter, and opens BodyParts when the body-parts button is clicked. Page 0 is
 * titled featured_routines and page 1 shared_routines, and each page's fragment is built with its
 * position plus one.
 */
package com.lornerio.workoutpal.routine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.lornerio.workoutpal.R;
import com.lornerio.workoutpal.exercises.BodyParts;

/**
 * The main screen: the featured and the user-shared routine lists as two pages, and a button
 * to the exercise database.
 */
public class WorkoutPlans extends ActionBarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workoutplans);
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new RoutinePagerAdapter(getSupportFragmentManager()));
		findViewById(R.id.bodyPartsButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the body-parts button registers this listener, so the clicked view is not checked.
		startActivity(new Intent(this, BodyParts.class));
	}

	private class RoutinePagerAdapter extends FragmentPagerAdapter {
		public RoutinePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 gets 1 and page 1 gets 2. FragmentPagerAdapter asks for a new fragment only
			// when the fragment manager holds none for that position.
			return new FeaturedRoutines(position + 1);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.featured_routines : R.string.shared_routines);
		}
	}
}
