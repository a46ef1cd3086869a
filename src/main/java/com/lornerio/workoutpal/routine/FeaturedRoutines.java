/*
 * Shows a list of workout routines fetched from a web service, either featured routines with a
 * clickable banner header (tag 1) or other routines with submitter avatars that load more pages on
 * scroll. A background task posts the current filters, sort order and page index, then parses the
 * JSON array into routineList, which the inner adapter renders. The search dialog toggles the
 * outer fragment's routineType and routineLevel arrays, and on confirmation doPositiveClick copies
 * them into the filters and restarts loading from page 0. startOver, pageCount and the progress
 * bar's visibility are shared between the scroll listener, the task and the dialog, and coordinate
 * when a load may start and whether results replace or extend the list.
 */
package com.lornerio.workoutpal.routine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.QustomDialogBuilder;
import com.lornerio.workoutpal.R;
import com.lornerio.workoutpal.SFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedRoutines extends ListFragment implements View.OnClickListener, AbsListView.OnScrollListener{

	/**
	 * Static, so every instance shares the context last set in onCreate; the task, dialog and
	 * click handlers all read it.
	 */
	private static Context mCtx;
	public static final int MENU_SEARCH		 = Menu.FIRST;

	private ImageView imageView;


	public class RoutineItem {
		public int routineID;
		public int routineType;
		public int routineLevel;
		public int routineDayCount;
		public int isEliteRoutine;
		public String routineName;
		public String imageUrl;
		public int user_id;
		public int avatarRev;
		public String username;
		public RoutineItem(String rn, String imgUrl, int rid, int rtype, int rlvl, int rdayCount,int uid,int isE,int avarev,String userName) {
			this.routineName = rn;
			this.imageUrl = imgUrl;
			this.routineID = rid;
			this.routineType = rtype;
			this.routineLevel = rlvl;
			this.routineDayCount = rdayCount;
			this.isEliteRoutine = isE;
			this.user_id=uid;
			this.avatarRev=avarev;
			this.username=userName;
		}

	}


	/**
	 * Backing data for ItemAdapter; rows are only ever appended, except when a startOver response
	 * clears it first.
	 */
	private ArrayList<RoutineItem> routineList = new ArrayList<RoutineItem>();
	/**
	 * Sort index sent as "mysorting"; it starts at 4 until a search supplies the spinner position.
	 */
	private int sorting = 4;
	private Function function;
	private LayoutInflater myInflater;
	/**
	 * 1 selects featured mode with the banner header; 2 sends featured=0; the no-argument
	 * constructor leaves 0, which sends no "featured" field but still pages on scroll like any
	 * value other than 1.
	 */
	private int FeaturedRoutinesTag;
	private getFeaturedRoutineTask myTask = null;
	protected ImageLoader imageLoader;
	/**
	 * focusArray and diffArray are the filters actually sent, while routineType and routineLevel
	 * hold the dialog's live checkbox state.
	 */
	private boolean[] focusArray;
	private boolean[] diffArray;
	private boolean[] routineType;
	private boolean[] routineLevel;
	/**
	 * Filled from the search dialog, which always passes false.
	 */
	private boolean includeEliteRoutines;
	/**
	 * routineID of the randomly chosen banner routine, opened when the banner image is clicked.
	 */
	private int featuredID;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private ProgressBar pb;
	private View view;
	private ProgressBar myProgressBar;
	private ListView lister;
	private TextView tv_more;

	private ItemAdapter mAdapter;
	/**
	 * The first visible position from the previous onScroll call, compared with the current one to
	 * set scrollDown.
	 */
	private int mLastFirstVisibleItem;
	private boolean scrollDown;
	private int lastItem;
	private int startIndex = 0;
	/**
	 * Used only in onScroll's paging test, as the expected number of rows per page.
	 */
	private int requestSize = 30;
	private int pageCount = 0;		// page index sent with each request; parsed rows are appended to routineList
	/**
	 * Set by doPositiveClick; it stays true until a successful 200 response clears the list, so a
	 * failed search makes the next load restart too.
	 */
	private boolean startOver=false;

	public FeaturedRoutines(int FeaturedRoutinesTag) {
		this.FeaturedRoutinesTag = FeaturedRoutinesTag;
	}

	public FeaturedRoutines() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs an attached activity, so the fragment must be created through a host.
		mCtx = getActivity();
		function = new Function(mCtx);
		function.startAnalytics(getClass().getEnclosingClass() != null ? getClass().getEnclosingClass().getName() : getClass().getName());
		setHasOptionsMenu(true);

		//initiate boolean arrays
		focusArray = new boolean[4];
		diffArray = new boolean[3];
		// Every focus and difficulty filter starts enabled, so the first request asks for all
		// routines.
		focusArray[0] = true;
		focusArray[1] = true;
		focusArray[2] = true;
		focusArray[3] = true;
		diffArray[0] = true;
		diffArray[1] = true;
		diffArray[2] = true;
		
		// initiate type and level search variables
		routineType = new boolean[]{true,true,true,true};
		// The dialog starts with only the first level checked, unlike diffArray, so opening and
		// confirming without changes narrows the level filter.
		routineLevel = new boolean[]{true,false,false};
		
		// initiate elite routine checking variable
		includeEliteRoutines = false;



		// The image loader is a process-wide singleton and is initialised only on first use with
		// the default configuration.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance(); 
		}
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mCtx));
		}

		// Rows show the app icon until their image arrives and are cached in memory and on disc;
		// the displayer rounds corners with radius 1000.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(1000))
		.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myInflater = inflater;


		view = myInflater.inflate(R.layout.featuredlist, container, false);
		myProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		lister = (ListView) view.findViewById(android.R.id.list);

		// Only tag 1 keeps a reference to the banner image and makes it clickable; the other
		// header is inert.
		if(FeaturedRoutinesTag == 1){
			View headerView = inflater.inflate(R.layout.featuredimage, lister, false);
			lister.addHeaderView(headerView);
			imageView = (ImageView) headerView.findViewById(R.id.featuredImage);
			imageView.setOnClickListener(this);

		}
		else {
			View headerView = inflater.inflate(R.layout.featuredimage2, lister, false);
			lister.addHeaderView(headerView);
		}
		// Header and footer both count in the list's positions, which onListItemClick and onScroll
		// must allow for.
		View footerView = inflater.inflate(R.layout.routine_row_last, lister, false);
		lister.addFooterView(footerView);

		mAdapter = new ItemAdapter();
		setListAdapter(mAdapter);
		// The first page loads as soon as the view exists; later pages come from onScroll and
		// searches from doPositiveClick.
		myTask = new getFeaturedRoutineTask();
		myTask.execute();
		lister.setOnScrollListener(this);

		return view;
	}

	@Override   
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
		// Paging is disabled in featured mode, so tag 1 shows only page 0.
		if(FeaturedRoutinesTag != 1){
			// Index of the last visible row, counting the header.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			if(firstVisibleItem > mLastFirstVisibleItem)
				scrollDown = true;
			else if(mLastFirstVisibleItem > firstVisibleItem)
				scrollDown = false;

			// Example with requestSize 30: one full page gives 30 rows plus header and footer, so
			// totalItemCount is 32; 30 <= 32 passes and a load starts once lastItem reaches 28. A
			// short page of 20 rows gives 22, and 30 <= 22 fails, so paging stops.
			if (scrollDown && (totalItemCount-lastItem < 5) && ((pageCount +1)*requestSize <= totalItemCount)) {
				// A visible progress bar means a load is in flight, which keeps fast scrolling
				// from requesting the same page twice.
				if (myProgressBar.getVisibility() != View.VISIBLE) {
					pageCount += 1;
					myProgressBar.setVisibility(View.VISIBLE);
					myTask = new getFeaturedRoutineTask();
					myTask.execute();
				}
			}
			mLastFirstVisibleItem = firstVisibleItem;
		}
	}
	@Override   
	public void onScrollStateChanged(AbsListView view, int scrollState) { }


	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return routineList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the RoutineItem; callers here read routineList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;


			// Recycled rows reuse their ViewHolder, so findViewById runs only once per inflated
			// row.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.routine_row_featured, parent, false);
				holder = new ViewHolder();

				holder.routineNameText  	= (TextView)  convertView.findViewById(R.id.routineName);
				holder.routineInfo      	= (TextView)  convertView.findViewById(R.id.routineInfo);
				holder.image   		= (ImageView) convertView.findViewById(R.id.routineIcon);
				convertView.setTag(holder); 
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position < routineList.size()) {
				String levelString[] = getResources().getStringArray(R.array.routineLevels);
				String[] routineTypes = getResources().getStringArray(R.array.routineTypes);

				holder.routineNameText.setText(routineList.get(position).routineName);
				// The stored day count is shown one higher: a stored 2 is shown as 3 followed by
				// the d_week string.
				int rDayCount = routineList.get(position).routineDayCount + 1;
				// routineLevel and routineType index the string arrays directly, so a value past
				// either array's end throws.
				holder.routineInfo.setText(levelString[routineList.get(position).routineLevel] + " " + routineTypes[routineList.get(position).routineType] + ", " + rDayCount + getResources().getString(R.string.d_week));

				// Image loading is asynchronous; a recycled view may briefly show its old image
				// until the new one loads.
				imageLoader.displayImage(routineList.get(position).imageUrl, holder.image, options);



			}
			return convertView;
		}
		public void clear() {
			routineList.clear();
		}

		private class ViewHolder {
			public TextView routineNameText;
			public TextView routineInfo;

			public ImageView image;
		}
	}


	/**
	 * Runs one page request: onPreExecute on the UI thread, doInBackground off it, and
	 * onPostExecute back on the UI thread unless cancelled.
	 */
	private class getFeaturedRoutineTask extends AsyncTask<String, Void, Void> {
		private HttpResponse response = null;
		private String responseText = null;
		/**
		 * Stays 0 when no response arrives, which matches neither the 200 nor the 500 branch in
		 * onPostExecute.
		 */
		private int statusCode;

		@Override
		protected void onPreExecute() {
			// Rotation stays locked while a request runs; each failure path and onPostExecute
			// unlock it again.
			function.lockScreenRotation();
			myProgressBar.setVisibility(View.VISIBLE);
			// A new search fetches page 0 while the list is still shown; rows are replaced only
			// when the response succeeds.
			if (startOver){
				pageCount = 0;
			}
		}
		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(String... urls) {
			if (isCancelled()==false)
			{
				// do api call in doInBackground
				String url = "http://www.fitapp.example/sync/routineforapp.php";

				Map<String, String> kvPairs = new HashMap<String, String>();//Init a key-value pairs class for HTTPPost params.
				// Filters travel as one JSON string inside the "parameters" form field, with keys
				// such as "myfocus1" through "myfocus4" holding the boolean flags.
				JSONObject obj = new JSONObject();
				String parameters;
				try {
					obj.put("myfocus1", focusArray[0]);
					obj.put("myfocus2", focusArray[1]);
					obj.put("myfocus3", focusArray[2]);
					obj.put("myfocus4", focusArray[3]);
					obj.put("mydifficulty1", diffArray[0]);
					obj.put("mydifficulty2", diffArray[1]);
					obj.put("mydifficulty3", diffArray[2]);
					obj.put("mysorting", sorting);	
					obj.put("myeliteCheck", includeEliteRoutines);
				} catch (JSONException e1) {
					Log.e("* Featured Routines *", "doInBackground > " + e1.toString());
					e1.printStackTrace();

				}
				parameters = obj.toString();

				kvPairs.put("parameters", parameters);
				// Any tag other than 1 or 2 sends no "featured" field at all.
				if(FeaturedRoutinesTag==1)
				{
					kvPairs.put("featured", "1");
				}
				else if(FeaturedRoutinesTag==2)
				{
					kvPairs.put("featured", "0");
				}
				kvPairs.put("pageCount", ""+pageCount);

				// A null result is treated as a connection failure in onPostExecute.
				response = SFunction.doPost(url, kvPairs);
				if(response != null){
					statusCode = response.getStatusLine().getStatusCode();

					// For non-200 codes responseText stays null and is never parsed.
					if(statusCode == 200){
						try {
							responseText = EntityUtils.toString(response.getEntity());
							// Reached only with status 200, after the entity was read into
							// responseText. A failed read counts as no response.
							responseText = responseText.trim();
						} catch (ParseException e) {
							response = null;
							e.printStackTrace();
							function.unLockScreenRotation();
						} catch (IOException e) {
							response = null;
							function.unLockScreenRotation();

							e.printStackTrace();
						}

					}
					else
					{
						function.unLockScreenRotation();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Set only after a full, error-free parse, so the banner and adapter refresh only
			// then.
			boolean nextTask = false;
			if(isCancelled() == false)
			{
				// A null response shows a timeout toast; the list is left unchanged.
				if(response == null){
					function.unLockScreenRotation();
					Toast.makeText(mCtx, mCtx.getString(R.string.connection_timeout_please_check_your_connection_and_try_again_), Toast.LENGTH_LONG).show();
				} else if(statusCode == 200){
					JSONArray jArray;
					// Old rows are cleared only now, so a failed search leaves the previous
					// results visible.
					if(startOver){
						startOver=false;
						routineList.clear();
						mAdapter.clear();

					}
					try {
						// On a JSONException partway through, the rows parsed before it stay in
						// routineList, but the adapter is not notified.
						jArray = new JSONArray(responseText);
						for(int i=0; i<jArray.length(); i++){
							
							JSONObject jObject = jArray.getJSONObject(i);
							String imageURL;
							int userid=0 ;
							int avatarRev=0;
							String u_name="";
							// Featured rows use an icon named by row_id; others use the
							// submitter's avatar, so userid 42 with avatarrevision 3 gives
							// avatar42_3.gif.
							if(FeaturedRoutinesTag==1){
								imageURL = "http://www.fitapp.example/images/routineimages/icons/" + jObject.getInt("row_id") + ".jpg";
							}
							else{
								userid=jObject.getInt("userid");
								avatarRev=jObject.getInt("avatarrevision");
								imageURL = "http://www.fitapp.example/forum/customavatars/avatar" + userid + "_" + avatarRev +".gif";
								u_name=jObject.getString("username");
							}
							// Field mapping by position: "focus" fills routineType, "difficulty"
							// routineLevel, "dayaweek" the day count and "routinetype"
							// isEliteRoutine.
							routineList.add(new RoutineItem(
									jObject.getString("name"), 
									imageURL, 
									jObject.getInt("row_id"), 
									jObject.getInt("focus"), 
									jObject.getInt("difficulty"), 
									jObject.getInt("dayaweek"),
									userid,
									jObject.getInt("routinetype"),
									avatarRev,
									u_name));
						}
						nextTask = true;
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("JSON_Error","JSON_Error");
						nextTask = false;
					}
				} else if(statusCode == 500){
					// Other non-200 codes reach no branch and fail silently except for the hidden
					// progress bar.
					Toast.makeText(
							mCtx, 
							mCtx.getString(R.string.server_error_) + 
							mCtx.getString(R.string.error_code_500_) + 
							mCtx.getString(R.string.please_contact_) + 
							mCtx.getString(R.string.support_team_at_support_lornerio_com), 
							Toast.LENGTH_LONG
							).show();
					nextTask = false;
					function.unLockScreenRotation();
				}
				// function is nulled in onDestroy, hence the check here.
				if(function != null){
					function.unLockScreenRotation();
				}
				if(nextTask){
					if (!routineList.isEmpty()) {
						// Math.random() is below 1, so the index stays in [0, size-1]; with 30
						// rows and 0.5 it picks row 15.
						int randomNum = (int) (Math.random() * routineList.size());

						featuredID = routineList.get(randomNum).routineID;
						String imageUrl = "http://www.fitapp.example/images/routineimages/banners/" + featuredID + ".jpg";

						// The banner is chosen in every mode but shown only in featured mode,
						// where imageView exists.
						if(FeaturedRoutinesTag==1)
						{
							imageLoader.displayImage(imageUrl, imageView);
						}
					}


					if(mAdapter != null){                  	
						mAdapter.notifyDataSetChanged();

					}
				}
			}
			
			// Hidden on every outcome, which re-enables onScroll's next page load.
			myProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List positions count the header view as row 0, so a data row at index k arrives here as
		// k+1. Subtracting one maps it back; the header at 0 and the footer at routineList.size()+1
		// fail the bounds below.
		if (position>0 && position<=routineList.size())
		{
			if (position>0)
				position-=1;
			// isEliteRoutine holds the "routinetype" value; 1 blocks opening the details screen.
			if(routineList.get(position).isEliteRoutine != 1){
				Intent i = new Intent(mCtx, RoutineDetails.class);
				// RoutineDetails receives the mode, the online ID, type, row image URL and
				// submitter name, which is empty in featured mode.
				i.putExtra("FeaturedRoutinesTag", FeaturedRoutinesTag);
				i.putExtra("onlineRoutineID", routineList.get(position).routineID);
				i.putExtra("routinetype", routineList.get(position).routineType);
				i.putExtra("imageUrls", routineList.get(position).imageUrl);
				i.putExtra("routineSubmitter", routineList.get(position).username);
				startActivity(i);
			}
			else{
				Toast.makeText(mCtx, mCtx.getString(R.string.elite_routines_can_only_be_viewed_by_elite_members), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (function != null) {
			function.destoryAds();
			function = null;
		}

		// Cancelling keeps onPostExecute from running against a destroyed fragment.
		if (myTask != null) myTask.cancel(true);
	}

	@Override
	public void onClick(View v) {
		// featuredID stays 0 until a successful load picks a banner routine.
		Intent i = new Intent(mCtx, RoutineDetails.class);
		i.putExtra("onlineRoutineID", featuredID);
		startActivity(i);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so that the search item is the only entry.
		menu.clear();

		MenuItem menuitem;

		menuitem = menu.add(0, MENU_SEARCH, 0, getResources().getString(R.string.SEARCH));
		menuitem.setIcon(R.drawable.routinesearch);
		MenuItemCompat.setShowAsAction(menuitem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);


		super.onCreateOptionsMenu(menu, inflater);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {




		switch (item.getItemId()) {


			case MENU_SEARCH:
				SearchRoutineDialog dialog = new SearchRoutineDialog();
				dialog.show(getFragmentManager(), "fragment_measure_info");


				break;

		}
		// Returns true for every item, so the host never handles a selection.
		return true;
	}

	/**
	 * The argument is ignored and the no-argument constructor leaves the tag at 0.
	 */
	public static Fragment newInstance(String string) {
		return new FeaturedRoutines();
	}
	
	/**
	 * Copies of the dialog's routineType and routineLevel arrays become focusArray and diffArray,
	 * so later toggles in the dialog change no filter until a search is confirmed. Setting
	 * startOver makes the next request fetch page 0 and replace the list.
	 */
	public void doPositiveClick(boolean[] _focusArray, boolean[] _diffArray, int sortMethod, boolean eliteCheck) {
		startOver = true;
		focusArray = _focusArray.clone();
		diffArray = _diffArray.clone();
		sorting = sortMethod;
		includeEliteRoutines = eliteCheck;

		// Each search starts a fresh task. An earlier task still running is cancelled, so its
		// rows for the old filters never reach the list.
		if (myTask != null) myTask.cancel(true);
		// Because startOver is already set, this task's onPreExecute resets pageCount to 0.
		myTask = new getFeaturedRoutineTask();
		myTask.execute();
	}

	/**
	 * An inner, non-static fragment: it reads and writes the outer routineType and routineLevel
	 * arrays directly, which is why doPositiveClick copies them.
	 */
	@SuppressLint("ValidFragment")
	public class SearchRoutineDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{
		private ImageView[] imageTypeChecks;
		private ImageView[] imageLevelChecks;
		private Spinner spinner;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			QustomDialogBuilder builder = new QustomDialogBuilder(mCtx)
			.setTitle(getActivity().getString(R.string.routine_search))
			.setCustomView(R.layout.routine_search, mCtx);
			// These empty listeners only create the buttons; onStart replaces the positive one's
			// click handling.
			builder.setPositiveButton(R.string.find, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}

			});

			View view=builder.getView();

			spinner = (Spinner) view.findViewById(R.id.spinner_routine_search_sort);
			
			imageTypeChecks = new ImageView[]{
					(ImageView) view.findViewById(R.id.check_routine_search_general),
					(ImageView) view.findViewById(R.id.check_routine_search_bulking),
					(ImageView) view.findViewById(R.id.check_routine_search_cutting),
					(ImageView) view.findViewById(R.id.check_routine_search_sport)
			};
			imageLevelChecks = new ImageView[]{
					(ImageView) view.findViewById(R.id.check_routine_search_beginner),
					(ImageView) view.findViewById(R.id.check_routine_search_intermmediate),
					(ImageView) view.findViewById(R.id.check_routine_search_advanced)
			};
			LinearLayout[] llType = {
					(LinearLayout) view.findViewById(R.id.ll_routine_search_type0),
					(LinearLayout) view.findViewById(R.id.ll_routine_search_type1),
					(LinearLayout) view.findViewById(R.id.ll_routine_search_type2),
					(LinearLayout) view.findViewById(R.id.ll_routine_search_type3)
			};
			// Clicks on each type row and level frame go to this dialog's onClick, which toggles
			// the matching entry.
			for (LinearLayout ll : llType)
				ll.setOnClickListener(this);
			
			FrameLayout[] flLevel = {
					(FrameLayout) view.findViewById(R.id.fl_routine_search_level0),
					(FrameLayout) view.findViewById(R.id.fl_routine_search_level1),
					(FrameLayout) view.findViewById(R.id.fl_routine_search_level2)
			};
			for (FrameLayout fl : flLevel)
				fl.setOnClickListener(this);
		
			
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mCtx, R.array.routine_search_sort_by_array, R.layout.spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			
			spinner.setOnItemSelectedListener(this);
			
			// Cancel does not undo toggles, since they are written straight into the outer arrays,
			// so reopening shows the last toggled state.
			initChecks();
			
			return builder.create();
		}




		/**
		 * The loop bounds of 4 and 3 match the lengths of routineType and routineLevel set in
		 * onCreate.
		 */
		private void initChecks() {
			int i;
			for (i = 0; i < 4; i++) {
				imageTypeChecks[i].setVisibility(routineType[i] ? View.VISIBLE : View.INVISIBLE);
			}
			
			for (i = 0; i < 3; i++) {
				imageLevelChecks[i].setVisibility(routineLevel[i] ? View.VISIBLE : View.INVISIBLE);
				
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// getDialog is null before the dialog is created, so the button can only be reached
			// here.
			AlertDialog dialog = (AlertDialog) getDialog();
			if (dialog != null) {
				Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				// Setting the button's own click listener means the dialog closes only through the
				// explicit dismiss, so it stays open when validation fails.
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {


						// Requires at least one type and one level; the type check runs first, so
						// with both empty only the type message appears.
						boolean typeCheck = false, levelCheck = false;
						for (boolean check : routineType) {
							if (check) {
								typeCheck = true;
								break;
							}
						}
						if (typeCheck) {
							for (boolean check : routineLevel) {
								if (check) {
									levelCheck = true;
									break;
								}
							}
							if (levelCheck) {
								SearchRoutineDialog.this.dismiss();

								// The spinner position becomes the sort index, and elite routines
								// are always excluded from here.
								doPositiveClick(routineType, routineLevel, spinner.getSelectedItemPosition(),false);


							} else {
								Toast.makeText(mCtx, mCtx.getString(R.string.please_check_at_least_one_routine_level), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mCtx, mCtx.getString(R.string.please_check_at_least_one_routine_type), Toast.LENGTH_SHORT).show();
						}

					}
				});
			}
		}


		// routine level and type check/uncheck feature
		@Override
		public void onClick(View v) {
			int index;
			index = -1;
			// A view ID matches at most one of the two chains, so each click toggles one entry.
			if (v.getId() == R.id.ll_routine_search_type0) index = 0;
			else if (v.getId() == R.id.ll_routine_search_type1) index = 1;
			else if (v.getId() == R.id.ll_routine_search_type2) index = 2;
			else if (v.getId() == R.id.ll_routine_search_type3) index = 3;
			if (index >= 0) {
				if (imageTypeChecks[index].getVisibility() == View.VISIBLE) {
					imageTypeChecks[index].setVisibility(View.INVISIBLE);
				} else {
					imageTypeChecks[index].setVisibility(View.VISIBLE);
				}
				// The checkmark and the array entry flip together, so visibility always mirrors
				// the stored flag.
				routineType[index] = !routineType[index];
			}
			index = -1;
			if (v.getId() == R.id.fl_routine_search_level0) index = 0;
			else if (v.getId() == R.id.fl_routine_search_level1) index = 1;
			else if (v.getId() == R.id.fl_routine_search_level2) index = 2;
			
			if (index >= 0) {
				if (imageLevelChecks[index].getVisibility() == View.VISIBLE) {
					imageLevelChecks[index].setVisibility(View.INVISIBLE);
				} else {
					imageLevelChecks[index].setVisibility(View.VISIBLE);
				}
				routineLevel[index] = !routineLevel[index];
			}

		}
		/**
		 * Selection changes are ignored here; the spinner is read only when Find is pressed.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
