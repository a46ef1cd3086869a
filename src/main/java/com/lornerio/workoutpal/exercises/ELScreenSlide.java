/*
 * Shows the exercise lists in a two-page swipeable pager with a title strip, plus an ad banner.
 * Both pages are list fragments built from their page index and a fixed mode, and the static
 * currentPage follows the page the user selects. A database adapter is opened in onCreate and
 * closed in onDestroy, while the ad helper follows pause, resume and destroy. When a result comes
 * back that is not a search success, the pager is told its data changed so the pages are rebuilt.
 */
package com.lornerio.workoutpal.exercises;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;

public class ELScreenSlide extends ActionBarActivity {
	private Context mCtx;
	/**
	 * Static, so one value is shared by every instance; onCreate resets it to 1, so each new
	 * screen opens on the second page.
	 */
	private static int currentPage;
	public static final int PAGE_COUNT = 2;
	private PageListener pageListener;
	private ViewPager pager;
	private MyPagerAdapter pAdapter; 
	private DbAdapter myDB;
	private int SYSMODE = 1;
	private String[] titleArray;
	public boolean tutorialMode;
	private Function f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar action = getSupportActionBar();
		action.setDisplayShowHomeEnabled(true);
		action.setDisplayShowTitleEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setTitle(R.string.exercise_list);
		this.setContentView(R.layout.el_screenslide);
		mCtx = this;
		// Titles are indexed by page, so their order must match the positions used in getItem.
		this.titleArray = new String[PAGE_COUNT];
		this.titleArray[0] = getString(R.string.exercise_list);
		this.titleArray[1] = getString(R.string.most_popular);
		currentPage = 1;
		myDB = new DbAdapter(this);
		myDB.open();
		f = new Function(this.mCtx);
	

		pager = (ViewPager) findViewById(R.id.viewPager);
		pAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pAdapter);
		pager.setCurrentItem(currentPage);
		
		pageListener = new PageListener();
		pager.setOnPageChangeListener(pageListener);

		// show the page title strip
		PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		tabStrip.setVisibility(View.VISIBLE);
		LinearLayout adsLY = (LinearLayout)findViewById(R.id.banner_adview);
		// The ad helper fills this layout; the meaning of the second argument is not shown here.
		f.setADs(adsLY, 1);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myDB != null && myDB.isOpen()) {
            myDB.close();
        }
        myDB = null;
        f.destoryAds();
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than a search success refreshes the pager, including a cancelled
        // result.
        if(resultCode != SearchFragment.RESUTL_SEARCHOK) {
			pAdapter.notifyDataSetChanged();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}


	private class MyPagerAdapter extends FragmentPagerAdapter
	{
		public MyPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		// Returns the total number of pages
		@Override
		public int getCount()
		{
			return PAGE_COUNT;
		}

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as no longer present makes notifyDataSetChanged drop and re-add
            // each page instead of keeping its current view.
            return POSITION_NONE;
        }

		// Returns the fragment to display for that page
		@Override
		public Fragment getItem(int position)
		{
            // Positions 0 and 1 pass their own index to the fragment; any other position falls
            // back to index 0.
            ExerciseListFragment fragment = null;
			switch(position)
			{
				case 0 :
				case 1 :
                fragment = ExerciseListFragment.init(position, SYSMODE);
                break;
				default:
                fragment = ExerciseListFragment.init(0, SYSMODE);
				break;
			}
			return fragment;
		}
		 
		// Returns the page title for the top indicator
		@Override
		public CharSequence getPageTitle(int position)
		{
			// No bounds check, so position must stay below PAGE_COUNT, which getCount guarantees
			// for the pager.
			return titleArray[position];
		}
	}


	private class PageListener extends ViewPager.SimpleOnPageChangeListener
	{
		public void onPageSelected(int position)
		{
			ELScreenSlide.currentPage = position;
		}

	}
}
