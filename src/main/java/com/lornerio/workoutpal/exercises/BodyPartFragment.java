/*
 * Shows a grid of twelve body-part buttons and opens the exercise list for the part tapped.
 * onCreateView reads a routine ID from the host activity's intent, and onClick passes the chosen
 * part number, that ID when present, and a mode flag on to the list screen. The same fragment can
 * be built with a mode flag, in which case onResume opens a database adapter that onDestroy
 * closes. onCreate records an analytics screen name and declares an options menu, which
 * onCreateOptionsMenu empties.
 */
package com.lornerio.workoutpal.exercises;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.Function;
import com.lornerio.workoutpal.R;

public class BodyPartFragment extends Fragment implements View.OnClickListener {

	private Context mCtx; 
	private DbAdapter myDB;
	private int planID;
	private int RoutineMode = 0; // 1 when opened with a routine ID
	private Function f;
	private String activityClassName;
	private boolean tutorialMode;
	/**
	 * Set only through the one-argument constructor; the no-argument constructor leaves it false.
	 */
	private boolean FLY_MODE = false;

	private View view;
	private Button[] btns;
	private Activity activity;
	
	public BodyPartFragment() {}
	
	public BodyPartFragment(boolean fMode) {
		FLY_MODE = fMode;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCtx = this.getActivity();
		activityClassName = mCtx.getClass().getName();
		activity = (Activity)mCtx;
		setHasOptionsMenu(true);
		f = new Function(mCtx);
		// Reports the enclosing class name when this class is nested, otherwise its own name.
		Class<?> enclosingClass = getClass().getEnclosingClass();
		if (enclosingClass != null) {
		    f.startAnalytics(enclosingClass.getName());
		} else {
		    f.startAnalytics(getClass().getName());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		this.view = inflater.inflate(R.layout.bodyparts, container, false);
		// The order of this array fixes which view each btns slot holds; all twelve must exist in
		// the layout, or setOnClickListener fails on a null view.
		int[] btnIDs = {R.id.Button01,R.id.Button02,R.id.Button03,R.id.Button04,R.id.Button05,R.id.Button06,R.id.Button07,R.id.Button08,R.id.Button09,R.id.Button10,R.id.Button11,R.id.Button12};
		btns = new Button[12];
		for(int i=0;i<12;i++) {
			btns[i]=(Button)view.findViewById(btnIDs[i]);
			btns[i].setOnClickListener(this);
		}
		
		// -1 means the host activity was started without a routine ID.
		planID = activity.getIntent().getIntExtra("droid.fit.workOutID", -1);
        
		if (planID != -1)
		{
			RoutineMode = 1;
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Opens the adapter only in this mode and only once, because later resumes find myDB
		// already set.
		if(FLY_MODE && myDB==null) {
			myDB = new DbAdapter(getActivity());
			myDB.open();
		}
	}
	
	public void onClick(View v) {
    	// 12 is kept only when the clicked view matches none of the twelve buttons; each button
    	// maps to a fixed number, for example Button01 gives 6 and Button04 gives 0.
    	int partSelect = 12;	
		
		if(v.getId()==R.id.Button01) partSelect = 6;
		else if(v.getId()==R.id.Button02) partSelect = 2;
		else if(v.getId()==R.id.Button03) partSelect = 3;
		else if(v.getId()==R.id.Button04) partSelect = 0;
		else if(v.getId()==R.id.Button05) partSelect = 1;
		else if(v.getId()==R.id.Button06) partSelect = 7;
		else if(v.getId()==R.id.Button07) partSelect = 4;
		else if(v.getId()==R.id.Button08) partSelect = 5;
		else if(v.getId()==R.id.Button09) partSelect = 10;
		else if(v.getId()==R.id.Button10) partSelect = 11;
		else if(v.getId()==R.id.Button11) partSelect = 8;
		else if(v.getId()==R.id.Button12) partSelect = 9;
		

		Intent theIntent = new Intent(mCtx, ELScreenSlide.class);
		theIntent.putExtra("parts", partSelect);
		// The routine ID is forwarded only when one arrived, so the list screen also sees no extra
		// when none was given.
		if (RoutineMode == 1)
		{
			theIntent.putExtra("droid.fit.workOutID", planID);
		}
		// The mode flag is sent only when the host activity's class name matches this exact name;
		// from any other host the extra is absent.
		if(activityClassName.equals("je.fit.library.menu.MainActivity")) {
			theIntent.putExtra("FLY_MODE", FLY_MODE);
		}
		theIntent.putExtra("showTutorial", tutorialMode);
		startActivity(theIntent);
	}
	
		@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        // Clearing first removes all items already in the menu before the superclass call.
	        menu.clear();
	        super.onCreateOptionsMenu(menu, inflater);
	    }

		@Override
		public void onDestroy() {
			super.onDestroy();
			// myDB is null unless onResume opened it in mode, so both checks are needed.
			if(myDB!=null && myDB.isOpen()) {
				myDB.close();
			}
		}

}
