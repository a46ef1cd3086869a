/*
 * Shows a list of exercises read from the local SQLite database and opens detail or search screens
 * from it. onCreate reads the fragment arguments and intent extras and opens the database adapter,
 * and onCreateView builds the list with a footer row and calls fillData, which binds a
 * SimpleCursorAdapter and starts loader 1. onCreateLoader builds the SQL for loader 1 from
 * SYSMODE, modePage and partID, or for loader 2 from a search bundle. onLoadFinished swaps the
 * cursor in and records the row count that onListItemClick uses to skip the footer. Search
 * criteria come back through onActivityResult, which rebinds the list to loader 2.
 */
package com.lornerio.workoutpal.exercises;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;

public class ExerciseListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder {

	/**
	 * Set to this in onCreateView and passed as the callbacks to every restartLoader call.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> cBack;
	private Context mCtx;
	private View view;

	private DbAdapter myDB;
	private Function function;

	private SimpleCursorAdapter exerciseAdapter;

	private static final int LOADER_ID1 = 1;
	private static final int LOADER_ID2 = 2;
	private LayoutInflater myInflater;
	private ProgressBar pBar;
	/**
	 * Row count of the last loaded cursor; the footer sits at position itemCount, so clicks at
	 * that position are ignored.
	 */
	private int itemCount;

	private ActionBarActivity activity;
	private ActionBar action;

	public static final String KEY_RESULT_TAG = "keepResult";

	/**
	 * Read from the launching intent; when true, onResume reopens the database if myDB is null.
	 */
	private boolean FLY_MODE;

	/**
	 * Extras returned by the search screen; once set, item clicks forward them to the detail
	 * screen.
	 */
	private Bundle searchBundle;

	/**
	 * partID 11 means all body parts; any other value filters the bodypart column and indexes the
	 * bodyParts title array.
	 */
	private int partID, planID;

	private String[] enameArray;

	private int[] imageArray;

	/**
	 * SYSMODE 1 reads the sysExercises table, adds the " (B.E.)" labels and blanks the count text;
	 * other values read the exercise table and show the count. With MODE 0, the frontimage view is
	 * hidden and item clicks open the detail screen.
	 */
	private int SYSMODE = 1, MODE = 0;
	/**
	 * Chooses the loader 1 query: 0 lists rows alphabetically, 1 lists the 50 most popular system
	 * exercises.
	 */
	private int modePage;

	/**
	 * Upper limit shown after the custom exercise count; set to 250 in onCreateView.
	 */
	private int MAX;

	private int RoutineMode = 0;

	public static int REQUEST_CODE_SEARCH = 778;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments both values default to 1; if arguments exist but lack a key, getInt
		// returns 0.
		modePage = (getArguments() != null) ? getArguments().getInt("val") : 1;
		SYSMODE = (getArguments() != null) ? getArguments().getInt("sysMode")
				: 1;

		mCtx = getActivity();
		// The host must be an ActionBarActivity, because the support action bar is taken from it
		// later.
		activity = (ActionBarActivity) mCtx;
		function = new Function(mCtx);
		function.startAnalytics(getClass().getEnclosingClass() != null ? getClass()
				.getEnclosingClass().getName() : getClass().getName());

		myDB = new DbAdapter(mCtx);
		// Opened here and closed in onDestroy.
		myDB.open();

		setHasOptionsMenu(true);

		FLY_MODE = activity.getIntent().getBooleanExtra("FLY_MODE", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myInflater = inflater;
		view = myInflater.inflate(R.layout.exerciselistfragment, container, false);

		cBack = this;

		function.lockPre_3_0_ScreenRotationForActionBar();

		MAX = 250;

		action = activity.getSupportActionBar();
		action.setDisplayHomeAsUpEnabled(true);

		pBar = (ProgressBar) view.findViewById(R.id.loadingIcon);

		ListView lister = (ListView) view.findViewById(android.R.id.list);
		// Added before any adapter is set, so the footer follows the cursor rows and its position
		// equals the row count.
		View footerView = inflater.inflate(R.layout.routine_row_last2, lister, false);
		lister.addFooterView(footerView);

		// A missing "parts" extra gives 11 (all parts); a missing plan id gives -1, which leaves
		// RoutineMode at 0.
		partID = activity.getIntent().getIntExtra("parts", 11);
		planID = activity.getIntent().getIntExtra("droid.fit.workOutID", -1);

		if (planID != -1) {
			RoutineMode = 1;
		}

		// open the search screen right away when requested
		boolean directSearch = activity.getIntent().getBooleanExtra(
				"directSearch", false);
		// The search screen starts before fillData; its result later replaces this list through
		// onActivityResult.
		if (directSearch) {
			Intent intent = new Intent(mCtx, SearchExercise.class);
			intent.putExtra("SYSMODE", SYSMODE);
			intent.putExtra("partID", partID);
			startActivityForResult(intent, REQUEST_CODE_SEARCH);
		}

		fillData();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (FLY_MODE) {
			if (myDB == null) {
				myDB = new DbAdapter(getActivity());
				myDB.open();
			}
		}
	}

	/**
	 * In custom mode the text is the label plus "count / MAX"; for example, 37 custom exercises
	 * shows "...37 / 250".
	 */
	private void updateCount() {
		TextView countText = (TextView) view.findViewById(R.id.limitText);
		if (this.SYSMODE == 1) {
			countText.setText("");
		} else {
			if (!myDB.isOpen()) {
				myDB.open();
			}
			int currentCount = myDB.getCustomExerciseCount();
			countText.setText(getResources()
					.getString(R.string.all_custom_exercise_)
					+ currentCount + " / " + MAX);
		}
	}

	@Override
	public void onDestroy() {
		// Closed only when open, because onResume can create a fresh adapter in fly mode.
		if (myDB != null && myDB.isOpen()) {
			myDB.close();
		}
		if(function!=null)function.destoryAds();
		super.onDestroy();
	}

	private void fillData() {

		if (!myDB.isOpen())
			myDB.open();

		// "_id" is mapped twice so that the ViewBinder is called for both text1 and frontimage;
		// setViewValue then reads the name column itself.
		String[] from = new String[] { "image1", "_id", "_id" };
		int[] to = new int[] { R.id.thumbImage, R.id.text1, R.id.frontimage };

		// Starts without a cursor; onLoadFinished supplies one through swapCursor.
		exerciseAdapter = new SimpleCursorAdapter(mCtx, R.layout.exerciselist_row, null, from,
				to, 0);
		exerciseAdapter.setViewBinder(this);
		setListAdapter(exerciseAdapter);

		pBar.setVisibility(View.VISIBLE);

		LoaderManager lm = getLoaderManager();
		// When fillData runs again after SYSMODE changes, the loader already exists; restarting it
		// makes onCreateLoader rebuild the query from the current fields, whereas initLoader would
		// keep the old one.
		Loader<Cursor> loader = lm.<Cursor>getLoader(LOADER_ID1);
		if (loader == null) {
			lm.initLoader(LOADER_ID1, null, this);
		} else {
			lm.restartLoader(LOADER_ID1, null, cBack);
		}

		if (partID == 11) {
			action.setTitle(R.string.all_exercises);
		} else {
			String[] partNames = getResources().getStringArray(R.array.bodyParts);
			// partID must be a valid index into bodyParts, or this lookup throws.
			action.setTitle(partNames[partID]);
		}

		updateCount();

		exerciseAdapter.notifyDataSetChanged();
	}

	public void search(Bundle bundle) {
		action.setTitle(R.string.search_results);

		String[] from = new String[] { "image1", "name" };
		int[] to = new int[] { R.id.thumbImage, R.id.text1 };

		// A new adapter replaces the list one; setViewValue still overrides text1 with the name
		// column.
		exerciseAdapter = new SimpleCursorAdapter(mCtx, R.layout.exerciselist_row, null, from,
				to, 0);
		exerciseAdapter.setViewBinder(this);
		setListAdapter(exerciseAdapter);

		LoaderManager lm = getLoaderManager();
		// Restarting an existing loader 2 makes it use the new bundle; initLoader would ignore the
		// new arguments.
		Loader<Cursor> loader = lm.<Cursor>getLoader(LOADER_ID2);
		if (loader == null) {
			lm.initLoader(LOADER_ID2, bundle, this);
		} else {
			lm.restartLoader(LOADER_ID2, bundle, cBack);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // positions past the loaded rows belong to the footer
        if (position < itemCount) {

            // id is the row's _id column, cast to int for the extra.
            int my_id = (int) id;

            if (MODE == 0) {
                Intent intent = new Intent(mCtx, Exercise.class);
                intent.putExtra("droid.fit.exerID", my_id);
                intent.putExtra("SYSMODE", SYSMODE);
                intent.putExtra("partID", partID);
                intent.putExtra("modePage", modePage);
                // With REQUEST_CODE_SEARCH, a RESUTL_SEARCHOK result from the detail screen reruns
                // a search in onActivityResult; with request code 1, onActivityResult ignores the
                // result.
                if (searchBundle != null) {
                    intent.putExtra("searchMode", true);
                    intent.putExtra("searchBundle", searchBundle);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH);
                } else {
                    startActivityForResult(intent, 1);

                }
            }

        }
	}

	/**
	 * Called for each mapped view in a row; returning true stops SimpleCursorAdapter from doing
	 * its own binding for that view.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean handle = true;
		if (view.getId() == R.id.frontimage) {
			ImageView iv = (ImageView) view;

			switch (MODE) {
			case 0:
				iv.setVisibility(View.GONE);
                break;
			}
		} else if (view.getId() == R.id.text1) {
			TextView tv = (TextView) view;

			String eName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

			tv.setText(eName);

			int sysExercise = cursor.getInt(cursor
					.getColumnIndexOrThrow("_id"));
			// For example, a system row with _id 12 shows "Name (B.E.)"; rows from the custom
			// table never get the suffix.
			if (this.SYSMODE == 1
					&& new ArrayList<Integer>(Arrays.asList(2, 12, 93, 112, 55, 10)).contains(sysExercise)) {
				tv.setText(eName + " (B.E.)");
			}

		} else if (view.getId() == R.id.thumbImage) {
			ImageView image = (ImageView) view;

			try {
				int imageRes = 0;
				Class<R.drawable> res = R.drawable.class;
				// An image1 value of 7 looks up the drawable field "a7"; if that field is absent,
				// the error is logged and the view keeps its current image.
				Field field = res.getField("a"
						+ cursor.getInt(cursor.getColumnIndexOrThrow("image1")));
				imageRes = field.getInt(null);
				image.setImageResource(imageRes);
			} catch (Exception e) {
				Log.e("ImageName", "Failure to get drawable id.", e);
			}
		} else {
			// Unhandled views fall back to the adapter's default binding.
			handle = false;
		}

		return handle;
	}

	/**
	 * Serves itemCount rows from enameArray and imageArray by position, so both arrays must hold
	 * at least itemCount entries; items and ids are the positions themselves.
	 */
	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows reuse the cached child views from the tag instead of calling
			// findViewById again.
			if (convertView == null) {

				convertView = myInflater.inflate(R.layout.exerciselist_row, null);

				holder = new ViewHolder();
				holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text1.setText(enameArray[position]);

			try {
				int imageRes = 0;
				Class<R.drawable> res = R.drawable.class;
				// Uses the same "a" plus number drawable lookup as setViewValue.
				Field field = res.getField("a" + imageArray[position]);
				imageRes = field.getInt(null);
				holder.thumbImage.setImageResource(imageRes);
			} catch (Exception e) {
				Log.e("ImageName", "Failure to get drawable id.", e);
			}

			return convertView;
		}

		private class ViewHolder {
			public ImageView thumbImage;
			public TextView text1;
		}
	}

	/**
	 * Restarting loader 1 makes onCreateLoader rebuild the query with the new partID, then the
	 * count text is refreshed.
	 */
	public void changeBodyPart(int pID) {
		partID = pID;
		LoaderManager lm = getLoaderManager();
		lm.restartLoader(LOADER_ID1, null, cBack);
		updateCount();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, so results from the plain detail request (code 1) are ignored,
		// and so is a null data intent.
		if (resultCode == SearchFragment.RESUTL_SEARCHOK
				&& requestCode == REQUEST_CODE_SEARCH) {
			if (data != null) {
				searchBundle = data.getExtras();
				search(searchBundle);
			}
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String query = null;
		String[] searchString = null;
		SQLiteCursorLoader loader;
		// searchString stays null, so the queries take no bind arguments.
		if (id == LOADER_ID1) {
			String exerciseTable;
			// The table choice applies only to modePage 0; modePage 1 always reads sysexercises.
			if (this.SYSMODE == 1) {
				exerciseTable = "sysExercises";
			} else {
				exerciseTable = "exercise";
			}

			switch (modePage) {
			case 0:
				// For example, modePage 0, SYSMODE 0 and partID 3 give "SELECT ... FROM exercise
				// where bodypart=3 ORDER BY UPPER(name) ASC", a case-insensitive sort.
				if (partID == 11) {
					query = "SELECT _id,name,image1,bodypart FROM " + exerciseTable + " ORDER BY UPPER("
							+ "name" + ") " + "ASC";
				} else {
					query = "SELECT _id,name,image1,bodypart FROM "+exerciseTable
							+" where "
							+"bodypart="+partID
							+" ORDER BY UPPER(name)"+" ASC";
				}
				break;
			case 1:
				if (partID == 11) {
					query = "SELECT _id,name,image1,bodypart FROM sysexercises ORDER BY popularity desc limit 50";
				} else {
					query = "SELECT _id,name,image1,bodypart FROM sysexercises"
							+" where "
							+"bodypart="+partID
							+" ORDER BY popularity desc limit 50";
				}
				break;

			// Any other modePage leaves query null when the loader is built.
			default:
				break;
			}

			loader = new SQLiteCursorLoader(mCtx, myDB.getDBHelper(), query,
					searchString);
		}

		else {
			// Reads the extras that SearchFragment puts in its result; args must be non-null here.
			String keyWord = args.getString("keyWord");
			int bodypartSearch = args.getInt("bodypartSearch");
			int[] disableEquipList = args.getIntArray("disableEquipList");

			query = myDB.getSearchExerciseString(keyWord, bodypartSearch, disableEquipList);
			loader = new SQLiteCursorLoader(mCtx, myDB.getDBHelper(), query,
					searchString);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Recorded before the swap so onListItemClick can tell cursor rows from the footer.
		itemCount = cursor.getCount();
		exerciseAdapter.swapCursor(cursor);
		pBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		exerciseAdapter.swapCursor(null);
	}

	/**
	 * val becomes modePage and sysMode becomes SYSMODE in onCreate.
	 */
	static ExerciseListFragment init(int val, int sysMode) {
		ExerciseListFragment frag = new ExerciseListFragment();

		Bundle args = new Bundle();
		args.putInt("val", val);
		args.putInt("sysMode", sysMode);
		frag.setArguments(args);

		return frag;
	}

	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare; the search item (id 2) appears only in modePage 0
		// with SYSMODE 1.
		menu.clear();

		switch (modePage) {
		case 0:
			if (this.SYSMODE == 1) {
				MenuItem miRefresh = menu.add(1, 2, 1, R.string.SEARCH)
						.setIcon(R.drawable.ic_ab_search);
				MenuItemCompat.setShowAsAction(miRefresh,
						MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

			}
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			activity.finish();
		} else {

			switch (item.getItemId()) {
			// Ids 1 and 3 switch tables and reload through fillData, then invalidate the menu so
			// onPrepareOptionsMenu runs again.
			case 1:
				SYSMODE = 0;
				fillData();
				activity.supportInvalidateOptionsMenu();
				break;
			case 2:
				Intent intent = new Intent(mCtx, SearchExercise.class);
				intent.putExtra("SYSMODE", SYSMODE);
				intent.putExtra("partID", partID);
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
				break;

			case 3:
				SYSMODE = 1;

				fillData();
				activity.supportInvalidateOptionsMenu();
				break;

			case 5:
				// Any MODE other than 0 keeps frontimage visible and stops item clicks from
				// opening the detail screen.
				MODE = 2;
				LoaderManager lm = getLoaderManager();
				lm.restartLoader(LOADER_ID1, null, cBack);
				break;
			case 6:
				MODE = 1;
				break;

			}
		}
		// Every item counts as handled, including ids with no case.
		return true;
	}

}
