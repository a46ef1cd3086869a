/*
 * Shows one exercise's details from the local database and lets the user step through a list of
 * related exercises and set a goal for the current one. onCreateView reads intent extras, opens
 * DbAdapter, fills the screen through fillExercise and loads recordArray, an ordered list of
 * exercise IDs, for the previous and next buttons. fillExercise is the single path that loads a
 * row into the shared fields and views, so each move through the list goes through it. The goal
 * dialog saves a value back to the database. onDestroy releases the database, images, ads and
 * dialogs.
 */
package com.lornerio.workoutpal.exercises;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.ExerciseImageHandler;
import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;
import com.lornerio.workoutpal.SFunction;

public class ExerciseFragment extends Fragment implements android.view.View.OnClickListener{

	/**
	 * arrayPosition indexes recordArray and is the only link between the shown exercise and the
	 * prev/next buttons, so it must stay in sync with exerciseID.
	 */
	private int exerciseID,SYSMODE = 1,partID=11,modeVal,arrayPosition = 0,bodypart1, bodypart2, bodypart3,recordtype;
	private String exerName;
	private int[] recordArray;
	private AlertDialog aDialog;
	private Dialog dialog;
	private Function f;
	private Context mCtx;
	private View view;
	private ActionBarActivity activity;
	private String [] parts, exerciseTypes;
	private DbAdapter myDB;
	private ExerciseImageHandler eImgHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = getActivity();
		activity = (ActionBarActivity) mCtx;
		f = new Function(mCtx);

		// Start to track this screen in analytics
		Class<?> enclosingClass = getClass().getEnclosingClass();
		// When this fragment is nested, the enclosing class name is reported, so the screen is
		// tracked under the outer class.
		f.startAnalytics(enclosingClass != null ? enclosingClass.getName() : getClass().getName());
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.exercise_frag, container, false);

		// Each extra has a default, so a caller that passes only the exercise ID gets SYSMODE 1,
		// partID 11 and modeVal 1.
		exerciseID=activity.getIntent().getIntExtra("droid.fit.exerID",-1);
		SYSMODE=activity.getIntent().getIntExtra("SYSMODE",1);
		partID=activity.getIntent().getIntExtra("partID",11);
		int SINGLE_MODE=activity.getIntent().getIntExtra("SINGLE_MODE",0);
		modeVal =activity.getIntent().getIntExtra("modeVal",1);

		parts = getResources().getStringArray(R.array.bodyParts2);
		exerciseTypes = getResources().getStringArray(R.array.exerciseTypes);

		//Check to see if we have search result to keep
		Bundle searchBundle = activity.getIntent().getBundleExtra("searchBundle");
		// The search extras are handed back as the activity result so the caller can restore its
		// search; the result code is replaced with 444 below when KeepSearchResult is set.
		if(searchBundle !=null){
			Intent data = new Intent();
			data.putExtra("keyWord", activity.getIntent().getBundleExtra("searchBundle").getString("keyWord"));
			data.putExtra("bodypartSearch", activity.getIntent().getBundleExtra("searchBundle").getInt("bodypartSearch",11));
			data.putExtra("disableEquipList",activity.getIntent().getBundleExtra("searchBundle").getIntArray("disableEquipList"));
			activity.setResult(SearchFragment.RESUTL_SEARCHOK, data);
		}
		//If we have search result to keep, change result code to 444
		if(activity.getIntent().getBooleanExtra("KeepSearchResult", false)){
			activity.setResult(444);
		}

		// An adapter that reports open is closed and reopened, so this fragment always starts from
		// a fresh connection before any query runs.
		myDB = new DbAdapter(mCtx);
		if(!myDB.isOpen())
			myDB.open();
		else{
			myDB.close();
			myDB.open();
		}
		LinearLayout adsLY = (LinearLayout)view.findViewById(R.id.banner_adview);
		f.setADs(adsLY, 1);
		
		fillExercise(exerciseID);

		// modeVal picks the source of the browse list: 0 uses favorites, 1 and 2 share the same
		// query, and 3 queries with SYSMODE forced to 1 whatever the intent passed.
		switch(modeVal){ 
		case 0: recordArray=myDB.fetchFavoriteExerciseID(partID,SYSMODE);
				break;
		case 1://do not break here, it is for normal cases
		case 2:
			recordArray=myDB.fetchExerciseID(partID,SYSMODE);
			break;
		case 3:
			recordArray=myDB.fetchExerciseID(partID,1);
			break;
		default:
			break;
		}
		// Found the position in the recordArray which matches our exercise ID
		for(int i=0;i<recordArray.length;i++){
			if(recordArray[i]==exerciseID)
			{	arrayPosition=i;
			i=recordArray.length;
			}
		}
		view.findViewById(R.id.button1).setOnClickListener(this);
		// In single mode the navigation panel is hidden, so the prev/next listeners are registered
		// only when that panel is shown.
		if(SINGLE_MODE==1){
			LinearLayout singlePanel  = (LinearLayout)view.findViewById(R.id.part2);
			singlePanel.setVisibility(android.view.View.GONE);
		}else{
			Button prevButton = (Button)view.findViewById(R.id.prevExercise);
			Button nextButton = (Button)view.findViewById(R.id.nextExercise);
			prevButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
		}
		return view;
	}

	private void loadProgressBar(int recordtype){
		// The ratio is last weight over goal, for example 80 over 100 gives 0.8, and it falls back
		// to 0.5 when a weight exists but no goal is set.
		double last1RM = myDB.getLastWeight(exerciseID, SYSMODE);
		double goal1RM = myDB.get1RMGoal(SYSMODE,exerciseID);
		float barLengthRatio;
		if(last1RM > 0){
			if(goal1RM >0){ // Has 1RM Record AND Goal been set
				barLengthRatio = (float)(last1RM/goal1RM);
			}else
				barLengthRatio = 0.5f;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		// The database is closed before images are recycled, ads destroyed and dialogs dismissed;
		// each reference is nulled so a repeated call skips its work.
		if(myDB!= null && myDB.isOpen())
			myDB.close();

		if(eImgHandler != null)
			eImgHandler.recycleImages();
		eImgHandler = null;
		
		if(f!= null){
			f.destoryAds();
			f=null;
		}
		
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
		
		if(aDialog != null && aDialog.isShowing())
			aDialog.dismiss();
		aDialog = null;
	}

	@Override
	public void onPause() {
		// Ads are paused before the superclass pause and resumed after the superclass resume in
		// onResume.
		f.pauseADs();
		super.onPause();
	}
	
	/**
	 * Replaces exerciseID and the body part and record type fields with the given row, then
	 * rebuilds every text view and the image, so it can be called again for each navigation step.
	 * The stored body part and equipment numbers are used directly as indexes into the resource
	 * string arrays.
	 */
	public void fillExercise(int myExeId)
	{
		exerciseID=myExeId;
		Cursor c=myDB.fetchExercise(exerciseID,SYSMODE);
		exerName=c.getString(c.getColumnIndexOrThrow("name"));
		bodypart1=c.getInt(c.getColumnIndexOrThrow("bodypart"));
		bodypart2=c.getInt(c.getColumnIndexOrThrow("bodypart2"));
		bodypart3=c.getInt(c.getColumnIndexOrThrow("bodypart3"));
		int equip1 = c.getInt(c.getColumnIndexOrThrow("equip1"));
		int equip2 = c.getInt(c.getColumnIndexOrThrow("equip2"));
		int eType = 0;
		if(SYSMODE == 1)
			eType = c.getInt(c.getColumnIndexOrThrow("etype"));
		String desc= c.getString(c.getColumnIndexOrThrow("description"));
		recordtype = c.getInt(c.getColumnIndexOrThrow("recordtype"));

		// The options menu is rebuilt each time, because the exercise it belongs to has just
		// changed.
		activity.supportInvalidateOptionsMenu();

		// A description stored as the literal text "null" is treated the same as a missing one.
		if(desc==null || desc.equalsIgnoreCase("null"))
			desc="No Description";
		TextView Tname= (TextView) view.findViewById(R.id.exercisename);
		Tname.setText(exerName);

		TextView TtypeDesc=(TextView)view.findViewById(R.id.TextView01);
		TextView TpartDesc2=(TextView)view.findViewById(R.id.TextView02);
		TextView Tdesc=(TextView)view.findViewById(R.id.description);
		TextView Tequip=(TextView)view.findViewById(R.id.equipment);
		TextView exerciseTypeTxt = (TextView)view.findViewById(R.id.exerciseType);

		String text = getResources().getString(R.string.main_muscle_);
		int len = text.length();
		TtypeDesc.setText(text + parts[bodypart1]);

		// Only the label prefix is bolded: len is the label's length, so a 13-character label
		// makes characters 0 to 12 bold and leaves the muscle name plain.
		Spannable s = (Spannable)TtypeDesc.getText();
		StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
		s.setSpan(bold, 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		Tdesc.setText(desc);
		// The headings are found inside the description, and the span widths 7 and 6 match the
		// lengths of "Steps :" and "Tips :".
		int start=SFunction.indexOfString("Steps :", desc);
		int start2=SFunction.indexOfString("Tips :", desc);
		if(start>-1)
		{
			s = (Spannable)Tdesc.getText();
			s.setSpan(bold, start, start+7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if(start2>-1)
		{
			s = (Spannable)Tdesc.getText();
			// A separate span object is needed here, because setting the same span again on one
			// text would move it off "Steps :" instead of adding a second bold range.
			StyleSpan bold2 = new StyleSpan(android.graphics.Typeface.BOLD);
			s.setSpan(bold2, start2, start2+6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}



		String[] equipNames=getResources().getStringArray(R.array.EquipmentList);
		String equipString=equipNames[equip1];
		// An equip2 of 0 means no second item, while equip1 is always shown, even at index 0.
		if(equip2 != 0)
			equipString += ", " +equipNames[equip2];

		text = getResources().getString(R.string.equipment_);
		len = text.length();

		Tequip.setText(text + equipString);
		s = (Spannable)Tequip.getText();
		s.setSpan(bold, 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		if(SYSMODE == 1){
			text = getResources().getString(R.string.exercise_type_);
			len = text.length();

			exerciseTypeTxt.setText(text + exerciseTypes[eType]);
			s = (Spannable)exerciseTypeTxt.getText();
			s.setSpan(bold, 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}


		// A bodypart2 of 11 hides the other-muscle line, and a bodypart3 of 11 lists only the
		// second part.
		if(bodypart2==11) TpartDesc2.setVisibility(android.view.View.GONE);
		else
		{
			TpartDesc2.setVisibility(android.view.View.VISIBLE);
			text = getResources().getString(R.string.other_muscle_);
			len = text.length();
			if(bodypart3==11)
				TpartDesc2.setText(text + parts[bodypart2]);
			else
				TpartDesc2.setText(text + parts[bodypart2] + ", " +parts[bodypart3]);


			s = (Spannable)TpartDesc2.getText();
			s.setSpan(bold, 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		ImageView imgView = (ImageView)view.findViewById(R.id.ImageView01);
		// The handler is created once and reused; its earlier images are recycled before the new
		// exercise's images are loaded into the same view.
		if(eImgHandler != null)
			eImgHandler.recycleImages();
		else
			eImgHandler = new ExerciseImageHandler(mCtx);
		eImgHandler.handleExerciseImages(imgView, myDB, exerciseID, SYSMODE, true, 300);

		c.close();

	}



	@Override
	public void onClick(View v) {
		// Pre-decrement and pre-increment move the position before the lookup, and the bounds
		// checks make prev at 0 and next at the last index do nothing.
		if(v.getId() == R.id.prevExercise){
			if(arrayPosition != 0)
				fillExercise(recordArray[--arrayPosition]);
		}else if(v.getId() == R.id.nextExercise){
			if(arrayPosition < (recordArray.length-1))
				fillExercise(recordArray[++arrayPosition]);	
		}else if(v.getId() == R.id.button1){
			// A new dialog is built on every tap, with its header chosen by recordtype and its
			// field filled with the stored goal.
			if(dialog !=null)
				dialog= null;

			dialog = new Dialog(mCtx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.exercise_goal);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
				
			TextView headerTxt = (TextView)dialog.findViewById(R.id.headerTxt);
			if(recordtype == 0)
				headerTxt.setText(getResources().getString(R.string.please_enter_your_1rm_goal));
			else
				headerTxt.setText(getResources().getString(R.string.please_enter_your_rep_max_goal));
				// Search for the "Goal" Button and register listener to it
			Button saveGoal = (Button) dialog.findViewById(R.id.Button09);
			// The save button reports to this same onClick, which is why the Button09 branch reads
			// its field from the dialog field.
			saveGoal.setOnClickListener(this);	
			
			EditText et =(EditText)dialog.findViewById(R.id.editgoal);
			et.setText(Double.toString(myDB.get1RMGoal(SYSMODE,exerciseID)));
			dialog.show();
		}else if(v.getId() == R.id.Button09){

			EditText et =(EditText)dialog.findViewById(R.id.editgoal);
			String temp = et.getText().toString();
			// Text that is not a number becomes "0", so input such as "abc" is turned away with
			// the zero-goal message instead of failing in parseDouble.
			if(!SFunction.isStringNumber(temp))
				temp="0";
			if(temp.equals("")){
				Toast.makeText(mCtx, R.string.please_enter_your_goal_1rm,
						Toast.LENGTH_SHORT).show();
			}
			else if(!f.checkInputDec(temp)){
				Toast.makeText(mCtx, R.string.invaild_input_number_only_,
						Toast.LENGTH_SHORT).show();
			}
			else if(Double.parseDouble(temp) == 0){
				Toast.makeText(mCtx, R.string.goal_has_to_be_0_,
						Toast.LENGTH_SHORT).show();

			}else{
				// Only a nonzero value that passes both checks is stored; the dialog then closes
				// and the progress ratio is worked out again.
				myDB.set1RMGoal(exerciseID,SYSMODE,Double.parseDouble(temp));

				dialog.dismiss();
				loadProgressBar(recordtype);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		f.resumeADs();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button finishes the activity, so the result codes set in onCreateView go back
        // to the caller; other items go to the superclass.
        boolean handled =true;
        int id = item.getItemId();
		
		if(id == android.R.id.home){
			activity.finish();
		}else
			handled=super.onOptionsItemSelected(item);

        return handled;
    }
	
	
}
