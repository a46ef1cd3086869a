/*
 * Prepares the app's SQLite database "data" before it is used. setUpDatabase either copies the
 * bundled raw resource over a missing or undersized file, or upgrades an existing file in place.
 * Each path runs in an AsyncTask that shows a progress dialog and then calls the hosting
 * Activity's DatabaseCheckDone. The upgrade reads the stored version from the setting table, turns
 * it into a tenths number and enters a chain of updateTo methods: each rebuilds or alters tables,
 * writes its own version and calls the next, ending in updateTo5_4. All steps share the mDb
 * connection and the single transaction opened in updateDatabaseTask.doInBackground, while
 * updateSysExercises refreshes the built-in exercise table from a temporary copy of the bundled
 * database.
 */
package com.lornerio.workoutpal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Calendar;

public class DbManager implements Runnable {
	/**
	 * Stream over the bundled raw database; both copyDataBase and copyTempDataBase reassign and
	 * close it.
	 */
	private InputStream myInput;
	private SQLiteDatabase mDb = null;
	/**
	 * Directory that holds the database, with a trailing slash. DB_PATH + DATABASE_NAME is the
	 * database file, and DB_PATH + DATABASE_NAME + "temp" is the temporary copy beside it.
	 */
	public String DB_PATH;
	/**
	 * Timestamped progress lines, one per appendLogs call.
	 */
	private String INSTALLATION_LOGS = "";
	/**
	 * Cleared by copyDataBase when the copy throws.
	 */
	private boolean INSTALLATION_PASS = true;
	/**
	 * Set by updateSysExercises only after a successful refresh, so the guarded calls in later
	 * steps skip it. A failed refresh leaves it false, and the next guarded step tries again.
	 */
	private boolean SysExercisesAlreadyCopied = false;
	/**
	 * Set only in updateTo5_4, after the upgrade transaction has committed.
	 */
	private boolean isUpadtedTo5_4 = false;

	private static final String DATABASE_NAME = "data";
	/**
	 * Version handed to SQLiteOpenHelper. Its empty onCreate and onUpgrade leave all schema work
	 * to the copy and the updateTo chain, which keep their own version in setting.dbversion.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Static, so shared by every instance. It is set to 2 after a failed SQL step in updateTo3_0
	 * or updateSysExercises, 3 for a version the switch does not list, and 4 when the stored
	 * version is above 5.4.
	 */
	private static int MESSAGE = 0;
	private final Context mCtx;

	/**
	 * Used only to get a connection to the "data" file. Its callbacks do nothing, so a newly
	 * created file gets no tables from it.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	private DatabBaseCheckDoneListener checkDone;
	/**
	 * The context must be an Activity that implements DatabBaseCheckDoneListener; otherwise the
	 * cast below throws ClassCastException.
	 */
	public DbManager(Context ctx) {
		mCtx = ctx;
		DB_PATH = mCtx.getDatabasePath(DATABASE_NAME).getParent() + "/";
		checkDone = (DatabBaseCheckDoneListener)((Activity) ctx);
	}

	/**
	 * Installs the bundled database on the copy task's worker thread by streaming the raw resource
	 * byte for byte over the database file, logging each stage. Failures set INSTALLATION_PASS to
	 * false and are logged rather than thrown.
	 */
	private void copyDataBase() {
		OutputStream myOutput = null;
		try {
			// Open your local db as the input stream
			myInput = mCtx.getResources().openRawResource(R.raw.data);
			appendLogs("Get database from asset...");
			// Path to the just created empty db
			String outFileName = DB_PATH + DATABASE_NAME;
			// Opening and then closing a writable helper makes SQLiteOpenHelper create the
			// database at this path, so the stream below overwrites an existing file. The
			// connection is closed before writing so it does not hold the file.
			DatabaseHelper mDbHelper = new DatabaseHelper(mCtx);
			SQLiteDatabase sdb= mDbHelper.getWritableDatabase();
			sdb.close();
			mDbHelper.close();
			// Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);
			appendLogs("Prepare to copy...");
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			appendLogs("Start copying...");
			// read returns -1 at end of stream, which ends the loop. With the 1024-byte buffer, a
			// 2500-byte resource is written as 1024, 1024 and 452 bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			appendLogs("Database copied.");
			myOutput.flush();
			appendLogs("Close buffer.");
		} catch (FileNotFoundException e) {
			INSTALLATION_PASS = false;
			e.printStackTrace();
			appendLogs("Can not find database");
			appendLogs(e.getMessage());
		} catch (IOException e) {
			INSTALLATION_PASS = false;
			e.printStackTrace();
			appendLogs("IOEcecption");
			appendLogs(e.getMessage());
		} finally {
			// Close the streams
			try {
				// Either stream can still be null here if opening the resource or the output file
				// threw first.
				if (myOutput != null)
					myOutput.close();
				if (myInput != null)
					myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each entry ends with the current time and a newline, for example "Start copying... | Time: "
	 * followed by the timestamp.
	 */
	public void appendLogs(String log) {
		INSTALLATION_LOGS += log +" | Time: "+ new Timestamp(Calendar.getInstance().getTime().getTime())+"\n";
	}

	/**
	 * Removes only the main database file; the temporary copy is removed by deleteTempData.
	 */
	public void deleteDatabase() {
		File dbFile = new File(DB_PATH + DATABASE_NAME);
		if (dbFile.exists()) dbFile.delete();
	}

	@Override
	public void run() {
	}

	/**
	 * Fresh-install path, chosen by setUpDatabase when no usable file exists.
	 */
	private class copyDatabaseTask extends AsyncTask<String, Void, Void> {
		/**
		 * Built when the task object is constructed, so setUpDatabase must run on a thread that
		 * can create dialogs.
		 */
		private final ProgressDialog dialog = new ProgressDialog(mCtx);

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			dialog.setMessage(mCtx.getResources().getString(
					R.string.initializing_database_));
			dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(final String... args) {
			// Runs off the UI thread, so the byte copy does not block the dialog shown in
			// onPreExecute.
			copyDataBase();
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The listener is told even when the copy failed; the outcome is kept only in
			// INSTALLATION_PASS and INSTALLATION_LOGS.
			if(checkDone!=null){
				checkDone.DatabaseCheckDone();
			}
		}
	}

	/**
	 * Chooses between installing and upgrading. A file that is present but smaller than 100 KB is
	 * deleted first, so it is reinstalled instead of upgraded.
	 */
	public void setUpDatabase() {
		File dbFile = new File(DB_PATH + DATABASE_NAME);
		if (dbFile.exists()){
			Log.d("DB SIZE", dbFile.length() + " bytes");
			System.out.print(dbFile);
			// a database file this small is treated as broken
			if (dbFile.length() < 100*1024) {
				// Example: a 20 KB file is below the 102,400-byte threshold, so it is deleted, and
				// the second exists check then sends setup to copyDatabaseTask.
				appendLogs("Database exists, but it has error in it. Deleted!");
				dbFile.delete();
			}
		}
		// The file is checked again so that a file deleted just above takes the copy path.
		if (dbFile.exists()){
			new updateDatabaseTask().execute();
		} else {
			new copyDatabaseTask().execute();
		}
	}

	/**
	 * Upgrade path for an existing database. The version is read on the UI thread, then the chain
	 * of schema steps runs on the worker thread.
	 */
	private class updateDatabaseTask extends AsyncTask<String, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(mCtx);
		/**
		 * DBversion is the stored version and stays 0.0 when the setting table has none. DBtoNum
		 * is that version times ten, used as the switch key.
		 */
		private double DBversion;
		private int DBtoNum;

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			// Lock screen orientation while the database is checked
			new Function(mCtx).lockScreenRotation();

			// Reads the version through a DbAdapter, which is closed before the background work
			// opens its own connection.
			DbAdapter myDB = new DbAdapter(mCtx);
			myDB.open();
			if (myDB.settingExist()) {
				Log.w("*dse*", "TRUE");
				DBversion = myDB.getDbVersion();
				// The tenths value is truncated to an int, so a stored 3.0 becomes 30. When
				// settingExist is false both stay 0, so doInBackground still runs and takes the
				// default branch.
				if (DBversion == 0)
					DBtoNum = 0;
				else
					DBtoNum = (int) (DBversion * 10);
				// The dialog appears only when the background work will do something. At exactly
				// 5.4 the task just unlocks rotation and notifies the listener.
				if (5.4!=DBversion) {
					dialog.setMessage(mCtx
							.getResources()
							.getString(R.string.updating_database_it_may_take_a_few_minutes_));
					dialog.show();
				}
			} else {
				Log.w("*dse*", "FALSE");
			}
			myDB.close();

		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(final String... args) {
			// This is an exact double comparison: only a stored value equal to the literal 5.4
			// skips the work.
			if (5.4!=DBversion) {

				DatabaseHelper mDbHelper = new DatabaseHelper(mCtx);
				// mDb is the shared field that every updateTo method and updateSysExercises write
				// through, so it must be set before the chain starts.
				mDb = mDbHelper.getWritableDatabase();
				// A version above 5.4 is left untouched: MESSAGE becomes 4 and no transaction is
				// started.
				if(5.4<DBversion){
					MESSAGE = 4;
				}else{
				// The whole chain runs in one transaction, committed in updateTo5_4, so a step that
				// fails or is killed leaves the old tables and the old version for the next start.
				mDb.beginTransaction();
				// Each case enters the chain at the step after the stored version, and every step
				// calls the next, so one entry runs all later steps through updateTo5_4. For
				// example, a stored 4.2 gives 42, which calls updateTo4_3; that forwards to
				// updateTo4_6, then 4_8, 4_9, 5_0 and on to 5_4.
				switch (DBtoNum) {
				case 29:
					updateTo3_0();
					break;
				case 30:
					updateTo3_3();
					break;
				case 31:
					updateTo3_3();
					break;
				case 32:
					updateTo3_3();
					break;
				case 33:
					updateTo3_4();
					break;
				case 34:
					updateTo3_5();
					break;
				case 35:
					updateTo3_6();
					break;
				case 36:
					updateTo3_7();
					break;
				case 37:
					updateTo3_8();
					break;
				case 38:
					updateTo3_9();
					break;
				case 39:
					updateTo4_0();
					break;
				case 40:
					updateTo4_1();
					break;
				case 41:
					updateTo4_2();
					break;
				case 42:
					updateTo4_3();
					break;
				case 43:
					updateTo4_4();
					break;
				case 44:
					updateTo4_6();
					break;
				case 46:
					updateTo4_7();
					break;
				case 47:
					updateTo4_8();
					break;
				case 48:
					updateTo4_9();
					break;
				case 49:
					updateTo5_0();
					break;
				case 50:
					updateTo5_1();
					break;
				case 51:
					updateTo5_2();
					break;
				case 52:
					updateTo5_3();
					break;
				case 53:
					updateTo5_4();
					break;
				default:
					// Keys not listed here, such as 0 or 45, start no step. The transaction is
					// ended without being marked successful, and nothing was run inside it.
					MESSAGE = 3;
					mDb.endTransaction();
					break;
				}
				}
				// On the paths that reach updateTo5_4, the transaction has already been committed
				// and ended before this close.
				mDb.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Releases the rotation lock taken in onPreExecute. This runs on every path, including
			// the 5.4 path with no dialog.
			new Function(mCtx).unLockScreenRotation();
			if(checkDone!=null){
				checkDone.DatabaseCheckDone();
			}
		}
	}

	/**
	 * Removes datatemp, the file copyTempDataBase writes; updateTo3_0 and updateSysExercises also
	 * delete it after use.
	 */
	public void deleteTempData() {
		String tempdata = DB_PATH + DATABASE_NAME + "temp";
		File tempFile = new File(tempdata);
		// Delete the temporary database copy
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	// update from version 2.9
	private void updateTo3_0() {
		// update sysExercises
		try {
			// Moves a 2.9 schema forward. Most tables are rebuilt by creating a new table, copying
			// rows, dropping the old one and renaming. The bundled copy is attached as userdb to
			// supply sysExercises and routinePackage.
			mDb.execSQL("DROP TABLE IF EXISTS sysExercises");
			copyTempDataBase();
			// getDatabasePath("datatemp") names the same file copyTempDataBase writes, DB_PATH +
			// "data" + "temp".
			String tempDBPath = mCtx.getDatabasePath("datatemp").toString();
			mDb.execSQL("attach  database '" + tempDBPath + "' as userdb");
			mDb.execSQL("CREATE TABLE sysExercises (rating REAL, description TEXT, image2 INT, image1 INT, bodypart3 INT, bodypart2 INT, _id INTEGER PRIMARY KEY, name VARCHAR, bodypart INT);");
			mDb.execSQL("INSERT INTO sysExercises(description,_id,name,bodypart,bodypart2,bodypart3,image1,image2) select description,_id,name,bodypart,bodypart2,bodypart3,image1,image2 FROM userdb.sysExercises;");
			// update workOut
			mDb.execSQL("CREATE TABLE workOut2 (_id integer primary key autoincrement,package INT(1),name VARCHAR,day INT(1));");
			mDb.execSQL("INSERT INTO workOut2(_id,name,day) SELECT _id,name,day FROM workOut;");
			// Every existing workout gets package 1, since the old workOut table had no package
			// column.
			mDb.execSQL("update workOut2 set package=1");
			mDb.execSQL("DROP TABLE workOut");
			mDb.execSQL("ALTER TABLE workOut2 RENAME TO workOut");
			// update profile
			mDb.execSQL("CREATE TABLE profile2 (_id integer PRIMARY KEY, mydate DATE, weight REAL, fatpercent REAL, chest REAL, arms REAL, waist REAL, calves REAL, height REAL, hips REAL, thighs REAL, shoulders REAL, neck REAL, forearms REAL);");
			mDb.execSQL("INSERT INTO profile2(_id,mydate,weight,fatpercent,chest,arms,waist,calves,forearms,height,hips,thighs,shoulders,neck) select _id,mydate,weight,fatpercent,chest,arms,waist,calves,forearms,height,hips,thighs,shoulders,neck FROM profile;");
			// The old profile is kept as profile3 instead of being dropped, because the setting
			// rebuild below reads name and gender from it; it is dropped only after that.
			mDb.execSQL("ALTER TABLE profile RENAME TO profile3");
			mDb.execSQL("ALTER TABLE profile2 RENAME TO profile");
			// update setting
			mDb.execSQL("CREATE TABLE setting2 (Legal_Note TEXT, gender VARCHAR, currentRoutine INT(10), phone_sync_time INT(10), server_sync_time INT(10), DOB VARCHAR(10), name VARCHAR(30), _id integer PRIMARY KEY, length VARCHAR, mass VARCHAR, dbversion VARCHAR, vibration INT(1), alarm INT(1), edit_time INT(10));");
			// setting2 starts with only these four columns. Name and gender come from the first
			// profile3 row, and dbversion is written at the end of this method.
			mDb.execSQL("INSERT INTO setting2(length,mass,vibration,alarm) SELECT length,mass,vibration,alarm FROM setting;");
			mDb.execSQL("update setting2 set name = (select name from profile3 limit 1);");
			mDb.execSQL("update setting2 set gender = (select gender from profile3 limit 1);");
			mDb.execSQL("DROP TABLE setting");
			mDb.execSQL("DROP TABLE profile3");
			mDb.execSQL("ALTER TABLE setting2 RENAME TO setting");
			// update routinePackage
			mDb.execSQL("CREATE TABLE routinePackage (_id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), difficulty INT(1), focus INT(1), dayaweek INT(1), description TEXT, edit_time INT(10));");
			// routinePackage is filled from the bundled copy, not from the user's existing table.
			mDb.execSQL("INSERT INTO routinePackage(_id,name,difficulty,focus,dayaweek,description) SELECT _id,name,difficulty,focus,dayaweek,description FROM userdb.routinePackage;");
			// update exerciseLogs
			mDb.execSQL("CREATE TABLE exerciseLogs2 (belongSys INT(1), _id integer PRIMARY KEY, mydate DATE, eid INTEGER, ename VARCHAR, logs VARCHAR, record REAL);");
			mDb.execSQL("INSERT INTO exerciseLogs2(_id,mydate,eid,ename,logs,record) select _id,mydate,eid,ename,logs,record FROM exerciseLogs;");
			// exercises with id <= 161 are treated as built-in exercises
			mDb.execSQL("update exerciseLogs2 set belongSys=1 where eid<= 161;");
			// The old exerciseLogs is dropped only after belongSys has been set on the new table.
			mDb.execSQL("DROP TABLE exerciseLogs");
			mDb.execSQL("ALTER TABLE exerciseLogs2 RENAME TO exerciseLogs");
			// update exercise
			mDb.execSQL("CREATE TABLE exercise2 (rating REAL, description TEXT, image2 INT, image1 INT, bodypart3 INT, bodypart2 INT, _id INTEGER PRIMARY KEY, name VARCHAR, bodypart INT);");
			// Only rows whose belongsys is null are carried into the new exercise table.
			mDb.execSQL("INSERT INTO exercise2(_id,name,bodypart,bodypart2,bodypart3) select _id,name,bodypart,bodypart2,bodypart3 FROM exercise where belongsys is null;");
			mDb.execSQL("DROP TABLE exercise");
			mDb.execSQL("ALTER TABLE exercise2 RENAME TO exercise");
			// Order matters here: 8 moves to 10 before 5 moves to 8. If reversed, a 5 would become
			// 8 and then 10. Traced through: 5 ends as 8, 8 ends as 10, and 9 ends as 11.
			mDb.execSQL("update exercise set bodypart2=11 where bodypart2=9;");
			mDb.execSQL("update exercise set bodypart3=11 where bodypart3=9;");
			mDb.execSQL("update exercise set bodypart=10 where bodypart=8;");
			mDb.execSQL("update exercise set bodypart2=10 where bodypart2=8;");
			mDb.execSQL("update exercise set bodypart3=10 where bodypart3=8;");
			mDb.execSQL("update exercise set bodypart=8 where bodypart=5;");
			mDb.execSQL("update exercise set bodypart2=8 where bodypart2=5;");
			mDb.execSQL("update exercise set bodypart3=8 where bodypart3=5;");
			// update workOutExerciseList
			mDb.execSQL("CREATE TABLE workOutExerciseList2 (belongSys INT(1), superset INT, _id integer PRIMARY KEY, exercise_id integer, belongplan integer, exercisename VARCHAR, setcount integer, timer INT(3), logs VARCHAR, bodypart INT);");
			mDb.execSQL("INSERT INTO workOutExerciseList2(_id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart) select _id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart FROM workOutExerciseList;");
			mDb.execSQL("update workOutExerciseList2 set belongSys=1 where exercise_id<= 161;");
			// The old list is kept as workOutExerciseList3 until exerciseRecord below has copied
			// its record column; it is dropped afterwards.
			mDb.execSQL("ALTER TABLE workOutExerciseList RENAME TO workOutExerciseList3");
			mDb.execSQL("ALTER TABLE workOutExerciseList2 RENAME TO workOutExerciseList");
			mDb.execSQL("update workOutExerciseList set bodypart=10 where bodypart= 8;");
			mDb.execSQL("update workOutExerciseList set bodypart=8 where bodypart= 5;");
			// add new table exerciseRecord
			mDb.execSQL("CREATE TABLE exerciseRecord (_id INTEGER PRIMARY KEY, belongSys INT, record REAL, eid INT, target1RM REAL);");
			// Each exerciseRecord row reuses the list row's _id and takes its eid from
			// exercise_id.
			mDb.execSQL("INSERT INTO exerciseRecord(_id,record,eid) select _id,record,exercise_id FROM workOutExerciseList3;");
			
			mDb.execSQL("update exerciseRecord set belongSys=1 where eid<= 161;");
			// delete workOutExerciseList3;
			mDb.execSQL("DROP TABLE workOutExerciseList3");
			// tag to confirm usdb is updated
			mDb.execSQL("update setting set dbversion = '3.0';");
			// delete temp data
			String tempdata = DB_PATH + DATABASE_NAME + "temp";
			File tempFile = new File(tempdata);
			// Delete the temporary database copy
			if (tempFile.exists()) {
				tempFile.delete();
			}
			// The stored version ends at 3.1, overwriting the 3.0 written just above.
			setNewDatabaseVersion("3.1");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException eSQL) {
			MESSAGE = 2;
			Log.e("droidfit", "Update from DroidFit database failed");
		}
		// Runs whether the block above finished or threw, so the chain always continues toward
		// updateTo3_5.
		updateTo3_3();
	}


	private void updateTo3_3()
	{
		updateTo3_4();
	}
	private void updateTo3_4()
	{
		updateTo3_5();
	}
	/**
	 * Adds edit_time to most user tables using the same rebuild pattern, stamps every existing row
	 * with one fixed value, and creates deletetracking.
	 */
	private void updateTo3_5() {
		
		// Called without the SysExercisesAlreadyCopied check used by later steps. If it succeeds
		// it sets the flag, so the later checks skip the refresh.
		updateSysExercises();
		// update workOut
		mDb.execSQL("CREATE TABLE IF NOT EXISTS workOut2 (_id integer primary key autoincrement,package INT(10),name VARCHAR(100),day INT(1),edit_time INT(10));");
		mDb.execSQL("INSERT INTO workOut2(_id,name,day,package) SELECT _id,name,day,package FROM workOut;");
		// All copied rows share one fixed edit_time, since the column did not exist before.
		mDb.execSQL("update workOut2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE workOut");
		mDb.execSQL("ALTER TABLE workOut2 RENAME TO workOut");
		// update profile
		mDb.execSQL("CREATE TABLE IF NOT EXISTS profile2 (_id integer PRIMARY KEY autoincrement, mydate DATE, weight REAL, fatpercent REAL, chest REAL, arms REAL, waist REAL, calves REAL, height REAL, hips REAL, thighs REAL, shoulders REAL, neck REAL, forearms REAL,edit_time INT(10));");
		mDb.execSQL("INSERT INTO profile2(_id,mydate,weight,fatpercent,chest,arms,waist,calves,forearms,height,hips,thighs,shoulders,neck,forearms) select _id,mydate,weight,fatpercent,chest,arms,waist,calves,forearms,height,hips,thighs,shoulders,neck,forearms FROM profile;");
		mDb.execSQL("update profile2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE profile");
		mDb.execSQL("ALTER TABLE profile2 RENAME TO profile");
		// update setting
		mDb.execSQL("CREATE TABLE IF NOT EXISTS setting2 (Legal_Note TEXT, gender VARCHAR, currentRoutine INT(10), phone_sync_time INT(10), server_sync_time INT(10), DOB VARCHAR(10), name VARCHAR(30), _id integer PRIMARY KEY, length VARCHAR, mass VARCHAR, dbversion VARCHAR, vibration INT(1), alarm INT(1), edit_time INT(10));");
		// phone_sync_time and server_sync_time are not in the copy list, so they start as NULL in
		// the new setting table.
		mDb.execSQL("INSERT INTO setting2(Legal_Note,gender,currentRoutine,DOB,name,_id,length,mass,dbversion,vibration,alarm) SELECT Legal_Note,gender,currentRoutine,DOB,name,_id,length,mass,dbversion,vibration,alarm FROM setting;");
		mDb.execSQL("update setting2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE setting");
		mDb.execSQL("ALTER TABLE setting2 RENAME TO setting");
		// update routinePackage
		mDb.execSQL("CREATE TABLE IF NOT EXISTS routinePackage2 (_id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), difficulty INT(1), focus INT(1), dayaweek INT(1), description TEXT, edit_time INT(10));");
		mDb.execSQL("INSERT INTO routinePackage2(_id,name,difficulty,focus,dayaweek,description) SELECT _id,name,difficulty,focus,dayaweek,description FROM routinePackage;");
		mDb.execSQL("update routinePackage2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE routinePackage");
		mDb.execSQL("ALTER TABLE routinePackage2 RENAME TO routinePackage");
		// update exerciseLogs
		mDb.execSQL("CREATE TABLE IF NOT EXISTS exerciseLogs2 (belongSys INT(1), _id integer PRIMARY KEY autoincrement, mydate DATE, eid INTEGER(10), ename VARCHAR(100), logs VARCHAR(100), record REAL,edit_time INT(10));");
		mDb.execSQL("INSERT INTO exerciseLogs2(_id,mydate,eid,ename,logs,record,belongSys) select _id,mydate,eid,ename,logs,record,belongSys FROM exerciseLogs;");
		mDb.execSQL("update exerciseLogs2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE exerciseLogs");
		mDb.execSQL("ALTER TABLE exerciseLogs2 RENAME TO exerciseLogs");
		// update exercise
		mDb.execSQL("CREATE TABLE IF NOT EXISTS exercise2 (rating REAL, description TEXT, image2 INT(1), image1 INT(1), bodypart3 INT(1), bodypart2 INT(1), _id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), bodypart INT(2), edit_time INT(10));");
		mDb.execSQL("INSERT INTO exercise2(_id,name,bodypart,bodypart2,bodypart3) select _id,name,bodypart,bodypart2,bodypart3 FROM exercise;");
		mDb.execSQL("update exercise2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE exercise");
		mDb.execSQL("ALTER TABLE exercise2 RENAME TO exercise");
		// update workOutExerciseList
		mDb.execSQL("CREATE TABLE IF NOT EXISTS workOutExerciseList2 (belongSys INT(1), superset INT(10), _id integer PRIMARY KEY autoincrement, exercise_id INT(10), belongplan INT(1), exercisename VARCHAR(100), setcount INT(3), timer INT(10), logs VARCHAR(100), bodypart INT(2), edit_time INT(10));");
		mDb.execSQL("INSERT INTO workOutExerciseList2(_id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset) select _id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset FROM workOutExerciseList;");
		mDb.execSQL("update workOutExerciseList2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE workOutExerciseList");
		mDb.execSQL("ALTER TABLE workOutExerciseList2 RENAME TO workOutExerciseList");
		// update exerciseRecord
		mDb.execSQL("CREATE TABLE IF NOT EXISTS exerciseRecord2 (_id INTEGER PRIMARY KEY autoincrement, belongSys INT(1), record REAL, eid INT(10), target1RM REAL, edit_time INT(10));");
		mDb.execSQL("INSERT INTO exerciseRecord2(_id,belongSys,record,eid) select _id,belongSys,record,eid FROM exerciseRecord;");
		mDb.execSQL("update exerciseRecord2 set edit_time = 1262304000;");
		mDb.execSQL("DROP TABLE exerciseRecord");
		mDb.execSQL("ALTER TABLE exerciseRecord2 RENAME TO exerciseRecord");
		//create deletetracking
		mDb.execSQL("CREATE TABLE IF NOT EXISTS deletetracking (_id  INTEGER PRIMARY KEY autoincrement, eid INT, tablename VARCHAR(30), removed_id INT(10), delete_time INT(10));");
		setNewDatabaseVersion("3.5");
		updateTo3_6();
	}
	/**
	 * Adds mysort to the exercise list, with every existing row set to 0.
	 */
	private void updateTo3_6() {
		// update workOutExerciseList
		mDb.execSQL("CREATE TABLE IF NOT EXISTS workOutExerciseList3 (mysort INT(3) DEFAULT 0, belongSys INT(1), superset INT(10), _id integer PRIMARY KEY autoincrement, exercise_id INT(10), belongplan INT(1), exercisename VARCHAR(100), setcount INT(3), timer INT(10), logs VARCHAR(100), bodypart INT(2), edit_time INT(10));");
		mDb.execSQL("INSERT INTO workOutExerciseList3(_id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset,edit_time) select _id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset,edit_time FROM workOutExerciseList;");
		mDb.execSQL("update workOutExerciseList3 set mysort = 0;");
		mDb.execSQL("DROP TABLE workOutExerciseList");
		mDb.execSQL("ALTER TABLE workOutExerciseList3 RENAME TO workOutExerciseList");
		setNewDatabaseVersion("3.6");
		updateTo3_7();
	}
	
	private void updateTo3_7()
	{
		// Only creates the notes table; nothing is copied into it.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS notes (title VARCHAR(100), mynote TEXT, eid INT(10), belongSys INT(1), edit_time INT(10), _id INTEGER PRIMARY KEY, mydate VARCHAR(10));");
		setNewDatabaseVersion("3.7");
		updateTo3_8();
	}
	private void updateTo3_8()
	{
		// Only rows still at 0 get the fixed stamp; other edit_time values are kept.
		mDb.execSQL("update workOutExerciseList set edit_time = 1262304000 where edit_time = 0;");
		setNewDatabaseVersion("3.8");
		updateTo3_9();
	}
	/**
	 * Adds equipment columns to exercise, per-user defaults for sets, timer and target reps to
	 * setting, and a text targetrep column to the exercise list.
	 */
	private void updateTo3_9() {
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		
		mDb.execSQL("CREATE TABLE IF NOT EXISTS exercise3 (rating REAL, description TEXT, image2 INT(1), image1 INT(1), bodypart3 INT(1), bodypart2 INT(1), _id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), bodypart INT(2), edit_time INT(10), equip1 INTEGER(2) default 0, equip2 INTEGER(2) default 0);");
		mDb.execSQL("INSERT INTO exercise3(_id,name,bodypart,bodypart2,bodypart3,edit_time) select _id,name,bodypart,bodypart2,bodypart3,edit_time FROM exercise;");
		mDb.execSQL("update exercise3 set equip1 = 0, equip2 = 0;");
		mDb.execSQL("DROP TABLE exercise");
		mDb.execSQL("ALTER TABLE exercise3 RENAME TO exercise");
		
		mDb.execSQL("CREATE TABLE IF NOT EXISTS setting3 (Legal_Note TEXT, gender VARCHAR, currentRoutine INT(10), phone_sync_time INT(10), server_sync_time INT(10), DOB VARCHAR(10), name VARCHAR(30), _id integer PRIMARY KEY, length VARCHAR, mass VARCHAR, dbversion VARCHAR, vibration INT(1), alarm INT(1), edit_time INT(10), sets INT(2) default 3, timer INT default 60, targetrep INT(3) default 8);");
		mDb.execSQL("INSERT INTO setting3(Legal_Note,gender,currentRoutine,DOB,name,_id,length,mass,dbversion,vibration,alarm, edit_time) SELECT Legal_Note,gender,currentRoutine,DOB,name,_id,length,mass,dbversion,vibration,alarm, edit_time FROM setting;");
		// Existing setting rows get 3, 60 and 8 explicitly, the same values as the column
		// defaults.
		mDb.execSQL("update setting3 set sets = 3, timer = 60, targetrep = 8;");
		mDb.execSQL("DROP TABLE setting");
		mDb.execSQL("ALTER TABLE setting3 RENAME TO setting");
		
		mDb.execSQL("CREATE TABLE IF NOT EXISTS workOutExerciseList4 (mysort INT(3) DEFAULT 0, belongSys INT(1), superset INT(10), _id integer PRIMARY KEY autoincrement, exercise_id INT(10), belongplan INT(1), exercisename VARCHAR(100), setcount INT(3), timer INT(10), logs VARCHAR(100), bodypart INT(2), edit_time INT(10), targetrep VARCHAR(30));");
		mDb.execSQL("INSERT INTO workOutExerciseList4(_id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset,edit_time,mysort) select _id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset,edit_time,mysort FROM workOutExerciseList;");
		// targetrep is a text column, so the value is stored as the string '0'.
		mDb.execSQL("update workOutExerciseList4 set targetrep = '0';");
		mDb.execSQL("DROP TABLE workOutExerciseList");
		mDb.execSQL("ALTER TABLE workOutExerciseList4 RENAME TO workOutExerciseList");
		setNewDatabaseVersion("3.9");
		updateTo4_0();
		}
	private void updateTo4_0()
	{
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		setNewDatabaseVersion("4.0");
		updateTo4_1();
	}
	/**
	 * Adds recordtype, daytype and dayIndex columns and creates cardioLogs. Unlike earlier steps,
	 * rebuilt rows are stamped with the current time in seconds.
	 */
	private void updateTo4_1() {
		mDb.execSQL("CREATE TABLE IF NOT EXISTS exercise4 (rating REAL, description TEXT, image2 INT(1), image1 INT(1), bodypart3 INT(1), bodypart2 INT(1), _id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), bodypart INT(2), edit_time INT(10), equip1 INTEGER(2) default 0, equip2 INTEGER(2) default 0, recordtype INT(1) default 0);");
		mDb.execSQL("INSERT INTO exercise4(_id,name,bodypart,bodypart2,bodypart3,edit_time,equip1,equip2) select _id,name,bodypart,bodypart2,bodypart3,edit_time,equip1,equip2 FROM exercise;");
		mDb.execSQL("update exercise4 set recordtype = 0;");
		// currentTimeMillis is divided by 1000 and then cast to int, so for example 5,999 ms
		// become 5.
		mDb.execSQL("update exercise4 set edit_time = "+ (int)(System.currentTimeMillis()/1000));
		mDb.execSQL("DROP TABLE exercise");
		mDb.execSQL("ALTER TABLE exercise4 RENAME TO exercise");
		
		mDb.execSQL("CREATE TABLE IF NOT EXISTS routinePackage3 (_id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), difficulty INT(1), focus INT(1), dayaweek INT(1), description TEXT, edit_time INT(10), daytype INT(1) default 0);");
		mDb.execSQL("INSERT INTO routinePackage3(_id,name,difficulty,focus,dayaweek,description,edit_time) SELECT _id,name,difficulty,focus,dayaweek,description,edit_time FROM routinePackage;");
		mDb.execSQL("update routinePackage3 set daytype = 0;");
		mDb.execSQL("update routinePackage3 set edit_time = "+ (int)(System.currentTimeMillis()/1000));
		mDb.execSQL("DROP TABLE routinePackage");
		mDb.execSQL("ALTER TABLE routinePackage3 RENAME TO routinePackage");
		
		mDb.execSQL("CREATE TABLE IF NOT EXISTS workOut3 (_id integer primary key autoincrement,package INT(10),name VARCHAR(100),day INT(1),edit_time INT(10),dayIndex INT(3));");
		mDb.execSQL("INSERT INTO workOut3(_id,name,day,package,edit_time) SELECT _id,name,day,package,edit_time FROM workOut;");
		// dayIndex starts equal to day for each workout.
		mDb.execSQL("update workOut3 set dayIndex = day;");
		mDb.execSQL("update workOut3 set edit_time = "+ (int)(System.currentTimeMillis()/1000));
		mDb.execSQL("DROP TABLE workOut");
		mDb.execSQL("ALTER TABLE workOut3 RENAME TO workOut");
		
		mDb.execSQL("CREATE TABLE IF NOT EXISTS cardioLogs (_id integer primary key autoincrement,weeklyLogId INT(10),lap REAL,duration INT(10),speed REAL,distance REAL,calorie REAL,edit_time INT(10),belongSys INT(1),mydate VARCHAR(10),eid INT(10));");
		// Here the refresh runs after the schema work, whereas updateTo3_9 and updateTo4_0 refresh
		// first.
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		setNewDatabaseVersion("4.1");
		updateTo4_2();
	}
	private void updateTo4_2()
	{
		// Adds setdone and setdonetime to the exercise list and day_item_id to exerciseLogs; all
		// three take their default 0 because they are not in the copy lists.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS workOutExerciseList5 (mysort INT(3) DEFAULT 0, belongSys INT(1), superset INT(10), _id integer PRIMARY KEY autoincrement, exercise_id INT(10), belongplan INT(1), exercisename VARCHAR(100), setcount INT(3), timer INT(10), logs VARCHAR(100), bodypart INT(2), edit_time INT(10), targetrep VARCHAR(30),setdone INT(3) DEFAULT 0,setdonetime INT(10) DEFAULT 0);");
		mDb.execSQL("INSERT INTO workOutExerciseList5(_id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset,edit_time,mysort,targetrep) select _id,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,belongSys,superset,edit_time,mysort,targetrep FROM workOutExerciseList;");
		mDb.execSQL("DROP TABLE workOutExerciseList");
		mDb.execSQL("ALTER TABLE workOutExerciseList5 RENAME TO workOutExerciseList");
		
		mDb.execSQL("CREATE TABLE IF NOT EXISTS exerciseLogs3 (belongSys INT(1), _id integer PRIMARY KEY autoincrement, mydate DATE, eid INTEGER(10), ename VARCHAR(100), logs VARCHAR(100), record REAL,edit_time INT(10),day_item_id INT(10) DEFAULT 0);");
		mDb.execSQL("INSERT INTO exerciseLogs3(_id,mydate,eid,ename,logs,record,belongSys,edit_time) select _id,mydate,eid,ename,logs,record,belongSys,edit_time FROM exerciseLogs;");
		mDb.execSQL("DROP TABLE exerciseLogs");
		mDb.execSQL("ALTER TABLE exerciseLogs3 RENAME TO exerciseLogs");
		setNewDatabaseVersion("4.2");
		// The chain jumps straight to updateTo4_6. updateTo4_3 and updateTo4_4 are only entry
		// points that forward there.
		updateTo4_6();
	}
	private void updateTo4_3()
	{
		updateTo4_6();
	}
	private void updateTo4_4() {
		updateTo4_6();
	}
	/**
	 * Rebuilds cardioLogs with a unique key on eid, mydate and belongSys; weeklyLogId is not in
	 * the new table.
	 */
	private void updateTo4_6(){
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		mDb.execSQL("CREATE TABLE IF NOT EXISTS cardioLogs2 (lap REAL,duration INT(10),speed REAL,distance REAL,calorie REAL,edit_time INT(10),belongSys INT(1),mydate VARCHAR(10),eid INT(10),_id integer primary key autoincrement);");
		mDb.execSQL("ALTER TABLE cardioLogs RENAME TO cardioLogs3");
		mDb.execSQL("ALTER TABLE cardioLogs2 RENAME TO cardioLogs");
		// The index is created before the copy so that insert or replace enforces it. When two old
		// rows share eid, mydate and belongSys, the row copied later replaces the earlier one,
		// leaving one row per combination.
		mDb.execSQL("CREATE UNIQUE INDEX eid_besys_date ON cardioLogs (eid,mydate,belongSys);");
		mDb.execSQL("insert or replace INTO cardioLogs(lap,duration,speed,distance,calorie,edit_time,belongSys,mydate,eid,_id) select lap,duration,speed,distance,calorie,edit_time,belongSys,mydate,eid,_id FROM cardioLogs3;");
		mDb.execSQL("DROP TABLE cardioLogs3");
		setNewDatabaseVersion("4.6");
		// Goes straight to updateTo4_8; updateTo4_7 only forwards there.
		updateTo4_8();
	}
	private void updateTo4_7() {
		updateTo4_8();
	}
	private void updateTo4_8() {
		updateTo4_9();
	}
	private void updateTo4_9() {
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		setNewDatabaseVersion("4.9");
		updateTo5_0();
	}
	private void updateTo5_0() {
		mDb.execSQL("CREATE TABLE photos (_id integer PRIMARY KEY ,attachment_id INT(10) DEFAULT 0 ,views INT(10) DEFAULT 0 ,time_taken INT(10) DEFAULT 0 ,edittime INT(10) DEFAULT 0 )");
		setNewDatabaseVersion("5.0");
		updateTo5_1();
	}
	private void updateTo5_1() {
		//create table
		mDb.execSQL("CREATE TABLE IF NOT EXISTS workoutsession (_id integer PRIMARY KEY autoincrement,edit_time INT,day_id INT default 0,starttime INT default 0, endtime INT default 0, total_time INT default 0, workout_time INT default 0, rest_time INT default 0, wasted_time INT default 0,total_exercise INT default 0,total_weight INT default 0, recordbreak INT default 0);");
		//add column to table
		mDb.execSQL("ALTER TABLE exerciseLogs ADD COLUMN belongsession INT(10) default 0");
		mDb.execSQL("ALTER TABLE exerciseRecord ADD COLUMN goalDate INT(10) default 0");
		mDb.execSQL("ALTER TABLE exerciseRecord ADD COLUMN recordReachTime INT(10) default 0");
		
		mDb.execSQL("ALTER TABLE setting ADD COLUMN exercise_sync_time INT(10) default 0");
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		setNewDatabaseVersion("5.1");
		updateTo5_2();
	}
	private void updateTo5_2() {
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		setNewDatabaseVersion("5.2");
		updateTo5_3();
	}
	private void updateTo5_3(){
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		// The name exerciseRecord2 is free here because updateTo3_5 renamed its own
		// exerciseRecord2 to exerciseRecord.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS exerciseRecord2 (_id INTEGER PRIMARY KEY, belongSys INT, record REAL, eid INT, target1RM REAL,edit_time INT(10) default 0,goalDate INT(10) default 0, recordReachTime INT(10) default 0);");
		mDb.execSQL("ALTER TABLE exerciseRecord RENAME TO exerciseRecord3");
		mDb.execSQL("ALTER TABLE exerciseRecord2 RENAME TO exerciseRecord");
		// Same pattern as cardioLogs: with a unique key on eid and belongSys, duplicate rows
		// collapse to the one copied last.
		mDb.execSQL("CREATE UNIQUE INDEX eid_besys ON exerciseRecord (eid,belongSys);");
		mDb.execSQL("insert or replace INTO exerciseRecord(_id, belongSys, record, eid , target1RM, edit_time, goalDate, recordReachTime) select _id, belongSys, record, eid , target1RM, edit_time, goalDate, recordReachTime FROM exerciseRecord3;");
		mDb.execSQL("DROP TABLE exerciseRecord3");
		setNewDatabaseVersion("5.3");
		updateTo5_4();
	}
	/**
	 * This is the last step. After the schema changes it commits the upgrade's transaction, then
	 * opens a separate DbAdapter to validate log times and recalculate session data, while mDb is
	 * still open.
	 */
	private void updateTo5_4(){
		//add logTime column to exerciseLogs
		mDb.execSQL("ALTER TABLE exerciseLogs ADD COLUMN logTime INT(10) default 0");
		//add logTime column to profile
		mDb.execSQL("ALTER TABLE profile ADD COLUMN logTime INT(10) default 0");
		//add logTime column to notes
		mDb.execSQL("ALTER TABLE notes ADD COLUMN logTime INT(10) default 0");
		//add zone difference column to setting
		mDb.execSQL("ALTER TABLE setting ADD COLUMN zoneDifference INT(2) default 0");
		//create favorite_exercises table 
		mDb.execSQL("CREATE TABLE IF NOT EXISTS favorite_exercises (_id integer primary key autoincrement, edit_time INT(10), exercise_id INT(10), belongSys INT(1));");
		// The table is new and empty. From now on, an insert that repeats an exercise_id and
		// belongSys pair conflicts with this index.
		mDb.execSQL( "CREATE UNIQUE INDEX fav_eid_besys ON favorite_exercises (exercise_id,belongSys);" );
		//add the session timer table and the columns for average rep time and a day item's record
		mDb.execSQL("CREATE TABLE IF NOT EXISTS sessiontimer (_id INT(10), unixtime INT(10), total_time INT(10) default 0, workout_time INT(10) default 0, rest_time INT(10) default 0, wasted_time INT(10) default 0);");
		mDb.execSQL("ALTER TABLE exerciseLogs ADD COLUMN avg_time REAL default 0");
		// record has no default, so existing rows read NULL.
		mDb.execSQL("ALTER TABLE workOutExerciseList ADD COLUMN record REAL");
		if(!SysExercisesAlreadyCopied)
			updateSysExercises();
		setNewDatabaseVersion("5.4");
		// Commits every statement since beginTransaction in doInBackground, including all earlier
		// steps of the chain. The DbAdapter work below therefore runs outside the upgrade
		// transaction.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		isUpadtedTo5_4 = true;
		DbAdapter myDB = new DbAdapter(mCtx);
		myDB.open();
		myDB.validateLogTime();
		myDB.reCalculateAllSessionData();
		myDB.close();
}
	
	/**
	 * Replaces sysExercises wholesale with the rows of the bundled database. It copies the raw
	 * resource to the temp file, attaches it, recreates the table with the full current column
	 * set, bulk-copies the rows and deletes the temp file. IOException and SQLException are caught
	 * here, so a failure leaves the flag false and the calling step carries on.
	 */
	private void updateSysExercises() {
		try {
		copyTempDataBase();
		mDb.execSQL("DROP TABLE IF EXISTS sysExercises");
		String tempDBPath = mCtx.getDatabasePath("datatemp").toString();
		// The alias userdb2 differs from userdb, which updateTo3_0 attaches on the same
		// connection; SQLite rejects attaching a second database under a name already in use.
		mDb.execSQL("attach  database '" + tempDBPath + "' as userdb2");
		mDb.execSQL("CREATE TABLE sysExercises (rating REAL, description TEXT, image2 INT, image1 INT, bodypart3 INT, bodypart2 INT, _id INTEGER PRIMARY KEY, name VARCHAR, bodypart INT, equip1 INTEGER default 0, equip2 INTEGER default 0, recordtype INT(1) default 0, image3 INT default 0, image4 INT default 0, bodypart4 INT default 0, bodypart5 INT default 0, etype INT default 0, mechanics INT default 0, level INT default 0,avg_time real default 3.0,popularity int(10) default 0);");
		mDb.execSQL("INSERT INTO sysExercises(description,_id,name,bodypart,bodypart2,bodypart3,image1,image2,equip1,equip2,recordtype,image3,image4,bodypart4,bodypart5,etype,mechanics,level,avg_time,popularity) select description,_id,name,bodypart,bodypart2,bodypart3,image1,image2,equip1,equip2,recordtype,image3,image4,bodypart4,bodypart5,etype,mechanics,level,avg_time,popularity FROM userdb2.sysExercises;");
		String tempdata = DB_PATH + DATABASE_NAME + "temp";
		File tempFile = new File(tempdata);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		SysExercisesAlreadyCopied = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException eSQL) {
			eSQL.printStackTrace();
			MESSAGE = 2;
			Log.e("sysExerics", "Update built-in exercises failed");
		}
	}

	// store the database version in the setting table
	private void setNewDatabaseVersion(String ver){
		// The version string is concatenated into the SQL: "5.4" gives update setting set
		// dbversion = '5.4', applied to every row of setting.
		mDb.execSQL("update setting set dbversion = '" + ver+"';");
	}

	// copy temp db
	private void copyTempDataBase() throws IOException {
		// Writes the bundled raw database to DB_PATH + "datatemp", overwriting any earlier copy.
		// IOException goes to the caller, and both streams are closed in the finally block.
		myInput = mCtx.getResources().openRawResource(R.raw.data);
		String outFileName = DB_PATH + DATABASE_NAME + "temp";
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
	}

	/**
	 * Implemented by the Activity passed to the constructor. DatabaseCheckDone is called from
	 * onPostExecute of whichever task setUpDatabase started.
	 */
	public  interface  DatabBaseCheckDoneListener{
		public void DatabaseCheckDone();
	}
}
