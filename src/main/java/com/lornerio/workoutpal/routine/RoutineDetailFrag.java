/*
 * Shows the details of one online workout routine in a list fragment and lets the user save it
 * locally. When the view is created it starts a background task that posts to the server for the
 * routine named in the launching intent. The task parses the JSON reply into parallel per-day and
 * per-exercise arrays, then fills a header view and a list. The list mixes day header rows and
 * exercise rows through mixedType and mixedIDs, which ItemAdapter reads to pick a layout and index
 * the arrays. The header's download button copies the parsed arrays into the local database
 * through a second task, but only while the stored routine count is below MAX.
 */
package com.lornerio.workoutpal.routine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;
import com.lornerio.workoutpal.SFunction;
import com.lornerio.workoutpal.exercises.Exercise;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutineDetailFrag  extends ListFragment implements View.OnClickListener {
	
	private View view, headerView;
	private Activity activity;
	private DbAdapter myDb;
	private ActionBar action;
	private ProgressDialog dialog;

	/**
	 * Copied from the host RoutineDetails activity. 1 selects the standard header layout and 2
	 * selects the user-shared layout with a submitter name and picture; zero or below is forced to
	 * 1.
	 */
	int FeaturedRoutinesTag;
	private TextView submitterTV;
	private String username;


	/**
	 * Routine-level values filled from the reply's routinePackage. When daytype is 0, days are
	 * shown as weekday names; any other value shows numbered days.
	 */
	private int routineID, routinetype, daytype, difficulty, focus, dayaweek;
	private String routineName;
	private Spanned routineDesc;
	/**
	 * Per-day arrays: index i is the i-th entry of workoutDayArray. dayIDs are matched against
	 * belongPlans to group exercises under their day.
	 */
	private String[] dayNames;
	private int[] dayIDs, days, dayIndexs;
	private String[] exerciseNames, targetReps;
	/**
	 * Per-exercise arrays indexed by position in workoutExerciseArray. mixedIDs and mixedType are
	 * instead indexed by list row, excluding the header view.
	 */
	private int[] dayItemIDs, exerciseIDs, belongPlans, setCounts,restTimers, mySorts, supersets, bodyParts, imageID,mixedIDs,mixedType;
	/**
	 * Number of list rows, days plus exercises; the adapter reports this as its count.
	 */
	private int arrayCount = 0;
	private int MAX;
	/**
	 * Kept so that onDestroy can cancel a request that is still running.
	 */
	private getRoutineDetailTask detailTask;

	private Function f;
	private Context mCtx;
	
	
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	         super.onCreate(savedInstanceState);  
	         mCtx = getActivity();
	         activity = (Activity) mCtx;
	         f = new Function(mCtx);
			 // The analytics name uses the enclosing class when this class is nested, and
			 // otherwise its own name.
			 f.startAnalytics(getClass().getEnclosingClass()!=null ? getClass().getEnclosingClass().getName() : getClass().getName());
	         setHasOptionsMenu(true);
	         FeaturedRoutinesTag = ((RoutineDetails) getActivity()).FeaturedRoutinesTag;
	         
	         if (FeaturedRoutinesTag <= 0 )FeaturedRoutinesTag=1;
	         
	         // Submitter picture URL, displayed only for tag 2 once details load.
	         picUrl = ((RoutineDetails) getActivity()).url;
	         
		     myDb = new DbAdapter(mCtx);
		 	 myDb.open();
	}
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 view = inflater.inflate(R.layout.routinedetailfrag, container, false);
		 
		 
		 	LinearLayout adsLY = (LinearLayout) view.findViewById(R.id.banner_adview);
			f.setADs(adsLY, 1);
		 
			action = ((ActionBarActivity) activity).getSupportActionBar();
			action.setDisplayHomeAsUpEnabled(true);
		 
			ListView lister = (ListView) view.findViewById(android.R.id.list);
			headerView = null;
			
			// The tag is expected to be 1 or 2 here, because the following lines use headerView.
			if (FeaturedRoutinesTag == 1)headerView = activity.getLayoutInflater().inflate(R.layout.routinedetailhead, lister, false);
			else if (FeaturedRoutinesTag == 2) headerView = activity.getLayoutInflater().inflate(R.layout.routinedetailheadnew, lister, false);
			lister.addHeaderView(headerView);
			headerView.findViewById(R.id.downloadButton).setOnClickListener(this);
			
			// Defaults to 0 when the extra is absent. The value goes into both the request URL and
			// the banner image URL.
			routineID = activity.getIntent().getIntExtra("onlineRoutineID", 0);
			routinetype = activity.getIntent().getIntExtra("routinetype", -1);
			
			if (FeaturedRoutinesTag == 2){
				
				  submitterTV = (TextView) headerView.findViewById(R.id.usernameTV);

				  
				  // The submitter name is also inserted into the sharing notice built in
				  // onPostExecute.
				  username = activity.getIntent().getStringExtra("routineSubmitter");
				  
				  submitterTV.setText(username);
				
				}
			
			// The limit checked by onClick before downloading; it matches the limit stated in the
			// toast text.
			MAX = 10;
			detailTask = new getRoutineDetailTask();
			detailTask.execute();
			
			return view;

	 }
	 
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
     }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
    	
    		super.onListItemClick(l, v, position, id); 
    		// ListView counts the header view as row 0, so row numbers are shifted down by one.
    		// For example, the first day header at ListView position 1 becomes index 0. The header
    		// itself (index -1) and day rows (type 0) do nothing.
    		position--;
    		if(position<0||mixedType[position]!=1)
				return;
    		// Looks up the exercise in the local database. The Exercise screen opens only when a
    		// row exists; otherwise the toast reports a custom exercise.
    		Cursor c = myDb.fetchExercise(exerciseIDs[mixedIDs[position]],1);
    		c.moveToFirst();
			if(c == null||c.getCount()<=0)
			{
				Toast.makeText(mCtx, R.string.this_is_a_custom_exercise, Toast.LENGTH_SHORT).show();
	    		c.close();
				return;
			}
			if(mixedType[position]==1){   
    			Intent intent = new Intent(mCtx, Exercise.class);
				intent.putExtra("SYSMODE", 1);
				intent.putExtra("droid.fit.exerID",exerciseIDs[mixedIDs[position]]);
				intent.putExtra("SINGLE_MODE",1);
				startActivity(intent);

    		}
    		c.close();

    }

	@Override
	public void onClick(View v) {
		// Only the download button registers this listener. The task starts when the local routine
		// count is below MAX, so with MAX 10 a user holding 9 routines can download one more.
		if (myDb.routineCount() < MAX)
			new downloadRoutineTask().execute();
		else
			Toast.makeText(mCtx, R.string.you_can_keep_at_most_10_routines_, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the host activity. Every item returns true, so all menu events are consumed
		// here.
		switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
        	getActivity().finish();
            return true;
	}
		return true;
	}	 
	/**
	 * The argument is not used; a plain new fragment is returned.
	 */
	public static Fragment newInstance(String string) {
		return new RoutineDetailFrag();
	}

	/**
	 * Bounds-checked lookup that returns an empty string for an out-of-range index. For example, a
	 * difficulty of 5 against a three-entry level array yields "".
	 */
	private static String itemAt(String[] items, int index) {
		return (index >= 0 && index < items.length) ? items[index] : "";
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
		if (detailTask != null) detailTask.cancel(true);
		if (myDb.isOpen()) 
			myDb.close();
		myDb = null;
	}
	
	
	/**
	 * Renders rows from mixedType and mixedIDs, inflating a row layout for each call. It is
	 * attached only after the parse has filled every array it reads.
	 */
	public class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayCount;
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
		public View getView(int position, View contentView, ViewGroup parent) {
						
			// Type 1 is an exercise row, and mixedIDs gives its index into the exercise arrays.
			// Any other type is a day header.
			if(mixedType[position]==1){
				LayoutInflater inflater = activity.getLayoutInflater();
				contentView = inflater.inflate(R.layout.routine_exercise_row, null);
				ViewHolder holder = new ViewHolder();
				
				holder.exerciseNameText = (TextView) contentView.findViewById(R.id.exerciseName);
				holder.exerciseSubText = (TextView) contentView.findViewById(R.id.exerciseSubText);
				holder.image = (ImageView) contentView.findViewById(R.id.exerciseIcon);
				
				holder.exerciseNameText.setText(exerciseNames[mixedIDs[position]]);
				
				// For body part 10 the timer value is shown as a duration in minutes instead of
				// sets, reps and rest. For example, a timer of 20 displays as a 20-minute
				// duration.
				if (bodyParts[mixedIDs[position]]==10) {
					holder.exerciseSubText.setText(getResources().getString(R.string.duration_)+ restTimers[mixedIDs[position]]+ getResources().getString(R.string._mins_));
				}
				else {
					holder.exerciseSubText.setText(setCounts[mixedIDs[position]]+ getResources().getString(R.string._set_s_of_)+targetReps[mixedIDs[position]] +
							getResources().getString(R.string._reps_)+getResources().getString(R.string._rest_)+ restTimers[mixedIDs[position]]+ getResources().getString(R.string._sec_));
				}
				try {
					boolean needsCustom=false;
					// For shared routines, the exercise's local name is compared
					// case-insensitively with the name in the reply. A mismatch, or a missing row,
					// marks it custom, so its icon comes from imageID by body part instead of the
					// exercise's own drawable.
					if (FeaturedRoutinesTag==2 ){
						Cursor c = myDb.fetchExercise(exerciseIDs[mixedIDs[position]],1);
						if(c.getCount()>0) 
						{
							c.moveToFirst();
							String setExname = c.getString(c.getColumnIndexOrThrow("name"));
							if(!setExname.equalsIgnoreCase(exerciseNames[mixedIDs[position]]))
								needsCustom = true;
							else
								needsCustom = false;
						}
						else
						{
							needsCustom = true;
						}
						
						c.close();	
					}
					

					
     		    	Class<R.drawable> res = R.drawable.class;					   
	     		    Field field = null;
	     		    int drawableid = 0;
     			    if(!needsCustom)
     			    {
     			    	// Builds a drawable field name from "a" plus the exercise id times 4 and
     			    	// reads it reflectively. For example, id 12 gives "a48". A missing field
     			    	// throws, and the catch below handles it.
     			    	field = res.getField("a"+exerciseIDs[mixedIDs[position]]*4);
     			    	drawableid=field.getInt(null);
     			    }
     			    else
     			    {
     			    	drawableid=imageID[bodyParts[mixedIDs[position]]];
     			    }
					holder.image.setImageResource(drawableid);

				}
				catch (Exception e) {
					// On any failure the row keeps the icon from its layout and only a log line is
					// written.
					Log.i("ImageName", "Failure to get drawable id.", e);					
				}
				
			}

			else{
				LayoutInflater inflater = activity.getLayoutInflater();
				contentView = inflater.inflate(R.layout.routine_exercise_row_header, null);
				HeaderHolder holder = new HeaderHolder();			 
				holder.dayInfoText = (TextView) contentView.findViewById(R.id.dayInfoText);
				holder.dayNameText = (TextView) contentView.findViewById(R.id.dayNameText);
				
				// With daytype 0, days[] indexes the weekday name array, giving an empty string
				// when out of range. Otherwise the row shows the day label followed by dayIndex.
				if(daytype==0){
					String[] weekdayNames = getResources().getStringArray(R.array.dayNames);
					holder.dayInfoText.setText(itemAt(weekdayNames, days[mixedIDs[position]]));
				}
					
				else
					holder.dayInfoText.setText(getResources().getString(R.string.day) + " "+ dayIndexs[mixedIDs[position]]);
				holder.dayNameText.setText(dayNames[mixedIDs[position]]);
				
			}
			
			return contentView;
		}

		public class ViewHolder{
			public TextView exerciseNameText;
			public TextView exerciseSubText;
			public ImageView image;
		}
		public class HeaderHolder{
			public TextView dayNameText;
			public TextView dayInfoText;
		}

	}
	
	  /**
	   * Fetches and parses the routine. The response fields are written in doInBackground and read
	   * in onPostExecute on the UI thread.
	   */
	  private class getRoutineDetailTask extends AsyncTask<String, Void, Void> {

		 private HttpResponse response = null;
		 private String responseText = "";
		 private int statusCode;
	
			protected void onPreExecute() {
				
				// Rotation stays locked and the dialog cannot be dismissed by an outside touch
				// while the request runs.
				f.lockScreenRotation();
				dialog = new ProgressDialog(mCtx);
				dialog.setTitle(mCtx.getResources().getString(R.string.loading_));
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage(mCtx.getResources().getString(R.string.loading_routines_from_server_));
				dialog.show();				
				 
			}	
			@Override
			protected Void doInBackground(String... args) {

		   		String url = "http://www.workouts.example/routines/routinedetailforapp.php?id="+routineID;
		   		response = SFunction.doPost(url, null);
		   		
		   		if (response != null) 
		   		{
		   			statusCode = response.getStatusLine().getStatusCode();
		   					   		
		   			// The body is read only on status 200. If reading fails, responseText stays
		   			// empty, so JSON parsing in onPostExecute throws and the data-error toast is
		   			// shown.
		   			if(statusCode==200) 
		   			{
			            try {
			                responseText = EntityUtils.toString(response.getEntity());

			            } catch (ParseException e) {
			            	e.printStackTrace();
			            	f.unLockScreenRotation();

			            } catch (IOException e) {
			            	e.printStackTrace();
			            	f.unLockScreenRotation();
			            }
			            responseText = responseText.trim();
		   			}
		   		}else{
		   			f.unLockScreenRotation();
		   		}
			
				
				return null;
				
			}
			
			@Override
		    protected void onPostExecute(Void unused) {	
				
				ImageView imageView = (ImageView) headerView.findViewById(R.id.featuredImage);
				ImageView UserPic = (ImageView) headerView.findViewById(R.id.UserPic);

				
				boolean nextTask = false;
		  			
				if (response==null){				
					f.unLockScreenRotation();
		  			Toast.makeText(mCtx, mCtx.getString(R.string.connection_timeout_please_check_your_connection_and_try_again_), Toast.LENGTH_LONG).show();
		  			
				}else if(statusCode==200){	
					
					JSONObject jObject;
					try {
						jObject = new JSONObject(responseText);
						// routinePackage holds a JSON array encoded as a string, and only its
						// first element is used.
						JSONArray routineArray = new JSONArray(jObject.getString("routinePackage"));
						JSONObject routinePackage = routineArray.getJSONObject(0);
						
						routineName = routinePackage.getString("name");
						// Line breaks are turned into br tags before Html.fromHtml, because HTML
						// parsing would otherwise collapse them into spaces.
						String routineDescString = routinePackage.getString("description").replaceAll("(\r\n|\r|\n)", "<br />");
						routineDesc = Html.fromHtml(routineDescString);
						difficulty = routinePackage.getInt("difficulty");
						focus = routinePackage.getInt("focus");
						dayaweek = routinePackage.getInt("dayaweek");		
						daytype = routinePackage.getInt("daytype");

						action.setTitle(routineName);
						TextView levelTV = (TextView) headerView.findViewById(R.id.levelText);
						TextView focusTV = (TextView) headerView.findViewById(R.id.focusText);
						TextView dayAWeekTV = (TextView) headerView.findViewById(R.id.dayAWeekText);
						TextView descriptionTV = (TextView) headerView.findViewById(R.id.descText);
						String[] levelString = getResources().getStringArray(R.array.routineLevels);
						String[] routineTypes = getResources().getStringArray(R.array.routineTypes);
						imageView.setContentDescription(routineName);
						levelTV.setText(itemAt(levelString, difficulty));
						focusTV.setText(itemAt(routineTypes, focus));
						// dayaweek is stored zero-based, so a value of 2 displays as 3 days a
						// week.
						dayAWeekTV.setText((dayaweek+1) + getResources().getString(R.string._days_week));
						
						
						
						if (FeaturedRoutinesTag == 1)descriptionTV.setText(routineDesc);
						else{
							// For shared routines, the notice built from the routine id and
							// submitter name is appended. Concatenating the Spanned with strings
							// yields plain text.
							String warningMessage = String.format(mCtx.getResources().getString(R.string.please_note_this_workout_plan_was_shared_by_user), routineID, username);
							descriptionTV.setText(routineDesc + "\n\n" +warningMessage +"\n\n");
						}
						
						JSONArray dayArray = new JSONArray(jObject.getString("workoutDayArray"));
						int totalDays = dayArray.length();
						dayNames = new String[totalDays];
						dayIDs = new int[totalDays];

						days = new int[totalDays];
						dayIndexs = new int[totalDays];

						
						for (int i=0;i<totalDays;i++){
							JSONObject thisDayObejct = dayArray.getJSONObject(i);
							dayNames[i] = thisDayObejct.getString("name");
							dayIDs[i] = thisDayObejct.getInt("_id");
							days[i] = thisDayObejct.getInt("day");
							dayIndexs[i] = thisDayObejct.getInt("dayIndex");
						}
						
						// Each exercise's belongplan holds the _id of the day it belongs to.
						JSONArray dayExerciseArray = new JSONArray(jObject.getString("workoutExerciseArray"));
						int totalExercise = dayExerciseArray.length();
						
						exerciseNames = new String[totalExercise];
						targetReps = new String[totalExercise];
						supersets = new int[totalExercise];
						dayItemIDs = new int[totalExercise];
						exerciseIDs = new int[totalExercise];
						belongPlans = new int[totalExercise];
						setCounts = new int[totalExercise];
						restTimers = new int[totalExercise];
						mySorts = new int[totalExercise];
						bodyParts = new int[totalExercise];
						
						for (int i=0;i<totalExercise;i++){
							JSONObject thisExerciseObejct = dayExerciseArray.getJSONObject(i);
							exerciseNames[i] = thisExerciseObejct.getString("exercisename");
							targetReps[i] = thisExerciseObejct.getString("targetrep");
							supersets[i] = thisExerciseObejct.getInt("superset");
							dayItemIDs[i] = thisExerciseObejct.getInt("_id");
							exerciseIDs[i] = thisExerciseObejct.getInt("exercise_id");
							belongPlans[i] = thisExerciseObejct.getInt("belongplan");
							setCounts[i] = thisExerciseObejct.getInt("setcount");
							restTimers[i] = thisExerciseObejct.getInt("timer");
							mySorts[i] = thisExerciseObejct.getInt("mysort");
							bodyParts[i] = thisExerciseObejct.getInt("bodypart");
						}
						
						// Each day contributes one header row and each exercise one row.
						arrayCount = totalExercise+totalDays;
						mixedIDs = new int[arrayCount];
						mixedType = new int[arrayCount];
						
						// Interleave each day header with the exercises that belong to it
						int arrayIndex = 0;
						int exerciseIndex = 0;
						for (int i =0;i<totalDays;i++){
							mixedType[arrayIndex] = 0;
							mixedIDs[arrayIndex] = i;
							arrayIndex++;
							// The inner loop expects exercises grouped by day in the same order as
							// the days. It stops at the first exercise of another day and the next
							// day resumes from there. For example, days 7 and 9 with exercises
							// belonging to 7, 7 and 9 give rows: day 0, exercise 0, exercise 1,
							// day 1, exercise 2.
							for (int j=exerciseIndex;j<totalExercise;j++){
								if (dayIDs[i]==belongPlans[j]){
									mixedType[arrayIndex] = 1;
									// exerciseIndex equals j here, because the loop breaks at the
									// first mismatch.
									mixedIDs[arrayIndex] = exerciseIndex;
									arrayIndex++;
									exerciseIndex++;
								}else{
									break;
								}
								
							}
						}
						// Gates the image loading and the adapter below, so both happen only after
						// a full parse.
						nextTask=true;
		  			} catch (JSONException e) {
		        	  e.printStackTrace();
					  Log.e("JSON_Error", "JSON_Error");	 
	      			  Toast.makeText(mCtx, mCtx.getString(R.string.data_error_please_contact_support_team_at_support_lornerio_com), Toast.LENGTH_LONG).show();
	      			  nextTask=false;
	      			  f.unLockScreenRotation();
					}
					
				}else if (statusCode==500){
	      				Toast.makeText(mCtx, mCtx.getString(R.string.server_error_)+ mCtx.getString(R.string.error_code_500_) + mCtx.getString(R.string.please_contact_) + mCtx.getString(R.string.support_team_at_support_lornerio_com), Toast.LENGTH_LONG).show();
	      				nextTask=false;
	      				f.unLockScreenRotation();
				}
				// The dialog is dismissed and rotation unlocked for every outcome, including
				// failures.
				if (dialog != null && dialog.isShowing())
		        {
					dialog.dismiss();
		        }
				f.unLockScreenRotation();
				

				if(nextTask){
					
					// The banner image is addressed by routineID.
					String imageUrl = "http://www.workouts.example/images/routineimages/banners/"+routineID+".jpg";
					
					imageLoader = ImageLoader.getInstance();
					
					imageLoader.init(ImageLoaderConfiguration.createDefault(mCtx));
					
					imageLoader.displayImage(imageUrl, imageView); 
					
					if (FeaturedRoutinesTag == 2){
						
						// Shows the app icon while loading, caches in memory and on disc, and
						// rounds the avatar with a large corner radius.
						options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.icon)
						.cacheInMemory()
						.cacheOnDisc()
						.displayer(new RoundedBitmapDisplayer(1000))
						.build();
						
						imageLoader.displayImage(picUrl, UserPic,options);
					}
					
					setListAdapter(new ItemAdapter());
					

				}
				// Hands orientation back to the sensor after the lock.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			}
	  }	
		
		  /**
		   * Copies the parsed routine into the local database: first the routine, then each day
		   * under it, then that day's exercises, linking each level by the id the previous insert
		   * returned.
		   */
		  private class downloadRoutineTask extends AsyncTask<String, Void, Void> { 
		    	
				private final ProgressDialog dialog = new ProgressDialog(mCtx);

		    	public downloadRoutineTask() {
		    		
				}
				protected void onPreExecute() {

					this.dialog.setMessage(mCtx.getString(R.string.downloading_routine_));
					this.dialog.show();  

				}	
				@Override
				protected Void doInBackground(String... args) {
					// The returned local routine id becomes the parent of every day inserted
					// below.
					int oldRoutineID = myDb.downloadRoutine(routineName, difficulty, focus, dayaweek, daytype, routineDesc);

					int j=0;
					for (int i=0;i<dayIDs.length;i++){
						int oldDayPlanID = myDb.downloadWorkOutDay(dayIndexs[i], oldRoutineID, dayNames[i], days[i]);
						
						// j is not reset between days; it walks the exercises in the same grouped
						// order used to build the list rows.
						for (;j<dayItemIDs.length;j++){
							if (dayIDs[i]==belongPlans[j]){
								myDb.downloadDayItem(exerciseNames[j], exerciseIDs[j], oldDayPlanID, bodyParts[j], restTimers[j], setCounts[j], targetReps[j] );
							}else{
								break;
							}	
						}

					}

					return null;
				}
				
				/**
				 * The success toast is shown once the background work ends, and the insert results
				 * are not checked.
				 */
				@Override
			    protected void onPostExecute(Void unused) {	         

					if (this.dialog.isShowing()){
						this.dialog.cancel();
		        	}			
					
					Toast.makeText(mCtx, mCtx.getString(R.string.routine_downloaded_), Toast.LENGTH_SHORT).show();


				}
			}	
		  
		/**
		 * Set from the host activity in onCreate.
		 */
		String picUrl;
	    /**
	     * Reassigned from the same singleton in onPostExecute, where it is initialized before use.
	     */
	    protected ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	    private DisplayImageOptions options;	


}
