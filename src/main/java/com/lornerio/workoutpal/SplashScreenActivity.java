/*
 * Shows the splash layout with rotation locked and asks DbManager to set up the database. When the
 * DatabaseCheckDone callback runs, it opens WorkoutPlans and finishes, so Back does not return to
 * the splash.
 */
package com.lornerio.workoutpal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lornerio.workoutpal.routine.WorkoutPlans;

public class SplashScreenActivity extends FragmentActivity implements DbManager.DatabBaseCheckDoneListener {

    private SharedPreferences settings;
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new Function(this).lockScreenRotation();

        DbManager mDbHelper = new DbManager(this);
        mDbHelper.setUpDatabase();
    }
    public void DatabaseCheckDone(){

        startActivity(new Intent(this, WorkoutPlans.class));
        finish();
    }
}
