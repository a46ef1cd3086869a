/*
 * Builds an older database file by hand, then runs the app's start path and checks that the
 * upgrade brings it to 5.4 without losing the user's rows. install deletes the file named "data",
 * replays the given SQL arrays in order and stamps setting.dbversion; the DbAdapter each test then
 * opens reads that same file, as the assertions on its rows show. startTwiceAndCheckUpgraded runs
 * the start twice, so a second start on a database that is already upgraded must leave everything
 * as the first left it. Versions with no step in the chain, or newer than the app, must be left
 * exactly as installed.
 */
package com.lornerio.workoutpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lornerio.workoutpal.routine.WorkoutPlans;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts on a database installed by an older version, made from DbManager's CREATE statements. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/** The tables as DbManager leaves them at 4.2, a user's routine, log, record, body stat and exercise. */
	private static final String[] AT_4_2 = {
		"CREATE TABLE sysExercises (rating REAL, description TEXT, image2 INT, image1 INT, bodypart3 INT, bodypart2 INT, _id INTEGER PRIMARY KEY, name VARCHAR, bodypart INT, equip1 INTEGER default 0, equip2 INTEGER default 0, recordtype INT(1) default 0, image3 INT default 0, image4 INT default 0, bodypart4 INT default 0, bodypart5 INT default 0, etype INT default 0, mechanics INT default 0, level INT default 0,avg_time real default 3.0,popularity int(10) default 0)",
		"CREATE TABLE setting (Legal_Note TEXT, gender VARCHAR, currentRoutine INT(10), phone_sync_time INT(10), server_sync_time INT(10), DOB VARCHAR(10), name VARCHAR(30), _id integer PRIMARY KEY, length VARCHAR, mass VARCHAR, dbversion VARCHAR, vibration INT(1), alarm INT(1), edit_time INT(10), sets INT(2) default 3, timer INT default 60, targetrep INT(3) default 8)",
		"CREATE TABLE exercise (rating REAL, description TEXT, image2 INT(1), image1 INT(1), bodypart3 INT(1), bodypart2 INT(1), _id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), bodypart INT(2), edit_time INT(10), equip1 INTEGER(2) default 0, equip2 INTEGER(2) default 0, recordtype INT(1) default 0)",
		"CREATE TABLE routinePackage (_id INTEGER PRIMARY KEY autoincrement, name VARCHAR(100), difficulty INT(1), focus INT(1), dayaweek INT(1), description TEXT, edit_time INT(10), daytype INT(1) default 0)",
		"CREATE TABLE workOut (_id integer primary key autoincrement,package INT(10),name VARCHAR(100),day INT(1),edit_time INT(10),dayIndex INT(3))",
		"CREATE TABLE cardioLogs (_id integer primary key autoincrement,weeklyLogId INT(10),lap REAL,duration INT(10),speed REAL,distance REAL,calorie REAL,edit_time INT(10),belongSys INT(1),mydate VARCHAR(10),eid INT(10))",
		"CREATE TABLE workOutExerciseList (mysort INT(3) DEFAULT 0, belongSys INT(1), superset INT(10), _id integer PRIMARY KEY autoincrement, exercise_id INT(10), belongplan INT(1), exercisename VARCHAR(100), setcount INT(3), timer INT(10), logs VARCHAR(100), bodypart INT(2), edit_time INT(10), targetrep VARCHAR(30),setdone INT(3) DEFAULT 0,setdonetime INT(10) DEFAULT 0)",
		"CREATE TABLE exerciseLogs (belongSys INT(1), _id integer PRIMARY KEY autoincrement, mydate DATE, eid INTEGER(10), ename VARCHAR(100), logs VARCHAR(100), record REAL,edit_time INT(10),day_item_id INT(10) DEFAULT 0)",
		"CREATE TABLE profile (_id integer PRIMARY KEY autoincrement, mydate DATE, weight REAL, fatpercent REAL, chest REAL, arms REAL, waist REAL, calves REAL, height REAL, hips REAL, thighs REAL, shoulders REAL, neck REAL, forearms REAL,edit_time INT(10))",
		"CREATE TABLE exerciseRecord (_id INTEGER PRIMARY KEY autoincrement, belongSys INT(1), record REAL, eid INT(10), target1RM REAL, edit_time INT(10))",
		"CREATE TABLE deletetracking (_id  INTEGER PRIMARY KEY autoincrement, eid INT, tablename VARCHAR(30), removed_id INT(10), delete_time INT(10))",
		"CREATE TABLE notes (title VARCHAR(100), mynote TEXT, eid INT(10), belongSys INT(1), edit_time INT(10), _id INTEGER PRIMARY KEY, mydate VARCHAR(10))",
		"INSERT INTO sysExercises (_id,name,bodypart) VALUES (999,'Old',0)",
		"INSERT INTO setting (_id,mass,length) VALUES (1,' kgs',' cm')",
		"INSERT INTO routinePackage (_id,name,difficulty,focus,dayaweek) VALUES (1,'Mine',0,1,3)",
		"INSERT INTO workOut (_id,package,name,day,dayIndex) VALUES (1,1,'Day A',1,1)",
		"INSERT INTO exerciseLogs (_id,belongSys,mydate,eid,ename,logs,record) VALUES (1,1,'2024-03-05',13,'Barbell Bench Press','100x5',116.66)",
		"INSERT INTO exerciseRecord (_id,belongSys,record,eid) VALUES (1,1,116.66,13)",
		"INSERT INTO profile (_id,mydate,weight) VALUES (2,'2024-03-05',80)",
		"INSERT INTO exercise (_id,name,bodypart,equip1,equip2) VALUES (1,'My Curl',2,3,4)"};

	/** DbManager's steps 4.6 to 5.3 in their final form. */
	private static final String[] TO_5_3 = {
		"DROP TABLE cardioLogs",
		"CREATE TABLE cardioLogs (lap REAL,duration INT(10),speed REAL,distance REAL,calorie REAL,edit_time INT(10),belongSys INT(1),mydate VARCHAR(10),eid INT(10),_id integer primary key autoincrement)",
		"CREATE UNIQUE INDEX eid_besys_date ON cardioLogs (eid,mydate,belongSys)",
		"CREATE TABLE photos (_id integer PRIMARY KEY ,attachment_id INT(10) DEFAULT 0 ,views INT(10) DEFAULT 0 ,time_taken INT(10) DEFAULT 0 ,edittime INT(10) DEFAULT 0 )",
		"CREATE TABLE workoutsession (_id integer PRIMARY KEY autoincrement,edit_time INT,day_id INT default 0,starttime INT default 0, endtime INT default 0, total_time INT default 0, workout_time INT default 0, rest_time INT default 0, wasted_time INT default 0,total_exercise INT default 0,total_weight INT default 0, recordbreak INT default 0)",
		"ALTER TABLE exerciseLogs ADD COLUMN belongsession INT(10) default 0",
		"ALTER TABLE setting ADD COLUMN exercise_sync_time INT(10) default 0",
		"CREATE TABLE exerciseRecord2 (_id INTEGER PRIMARY KEY, belongSys INT, record REAL, eid INT, target1RM REAL,edit_time INT(10) default 0,goalDate INT(10) default 0, recordReachTime INT(10) default 0)",
		"INSERT INTO exerciseRecord2 (_id,belongSys,record,eid) SELECT _id,belongSys,record,eid FROM exerciseRecord",
		"DROP TABLE exerciseRecord",
		"ALTER TABLE exerciseRecord2 RENAME TO exerciseRecord",
		"CREATE UNIQUE INDEX eid_besys ON exerciseRecord (eid,belongSys)"};

	/**
	 * Both arrays applied give 5.3 tables, so only the app's last step runs; the record row
	 * survives because TO_5_3 copies exerciseRecord into exerciseRecord2 before dropping it.
	 */
	@Test
	public void startUpgradesA5_3DatabaseAndKeepsTheUsersRows() throws Exception {
		install("5.3", AT_4_2, TO_5_3);
		startTwiceAndCheckUpgraded();
	}

	@Test
	public void startUpgradesA4_2DatabaseStepByStep() throws Exception {
		// The same 4.2 tables, but the app must now run its own steps up to 5.4 and arrive at the
		// same rows the 5.3 test checks.
		install("4.2", AT_4_2);
		startTwiceAndCheckUpgraded();
	}

	/** Steps 4.1 and 4.2 read only the columns that a 4.0 database has, so the 4.2 tables stand in. */
	@Test
	public void startUpgradesA4_0DatabaseStepByStep() throws Exception {
		// Only the version string differs from the 4.2 test; it alone decides where the app's
		// chain begins.
		install("4.0", AT_4_2);
		startTwiceAndCheckUpgraded();
	}

	/** 4.5 has no step in the chain and 5.5 is newer than the app: both are left as they are. */
	@Test
	public void versionsOutsideTheChainAreLeftUntouched() throws Exception {
		// install deletes the file first, so each pass starts from a new 4.2-shaped database
		// stamped with the loop's version.
		for (String version : new String[] {"4.5", "5.5"}) {
			install(version, AT_4_2);
			assertEquals(WorkoutPlans.class.getName(), Screens.start().getComponent().getClassName());
			DbAdapter db = open();
			// Delta 0 works because the stored string is read back and parsed exactly, for example
			// "4.5" to 4.5.
			assertEquals(Double.parseDouble(version), db.getDbVersion(), 0);
			// One row, the 999 that AT_4_2 inserts, rather than the 44 that an upgrade leaves,
			// showing that no step ran.
			assertEquals(1, db.fetchAllSysExercises().getCount());
			assertEquals("Mine", db.fetchRoutineName(1));
			db.close();
		}
	}

	/**
	 * Each assertion must hold on both passes: the first start upgrades, and the second finds 5.4
	 * and must change no row the first left.
	 */
	private static void startTwiceAndCheckUpgraded() throws Exception {
		for (int start = 0; start < 2; start++) {
			assertEquals(WorkoutPlans.class.getName(), Screens.start().getComponent().getClassName());
			DbAdapter db = open();
			assertEquals(5.4, db.getDbVersion(), 0);
			// 44 built-in exercises after the upgrade, against the single row the 4.2 tables held.
			assertEquals(44, db.fetchAllSysExercises().getCount());
			// The leading space of ' kgs' is kept as inserted, so the setting row is carried over
			// and not rewritten.
			assertEquals(" kgs", db.getMassUnit());
			assertEquals("Mine", db.fetchRoutineName(1));
			assertEquals(1, db.getWorkoutDayCount(1));
			// The inserted log has eid 13 and belongSys 1, with logs '100x5'.
			assertEquals("100x5", db.getLastLog(13, 1));
			// 116.66 is the record inserted with eid 13 and belongSys 1, compared exactly since it
			// is stored as written.
			assertEquals(116.66, db.getExerciseRecord(1, 13), 0);
			// Comes from the only profile row, _id 2, weight 80.
			assertEquals(80, db.fetchProfileWeight(), 0);
			// The user's own exercise keeps equip1 3 and equip2 4, read by raw SQL as "3,4" so
			// that no adapter mapping is involved.
			assertEquals("3,4", DatabaseUtils.stringForQuery(db.getDBHelper().getReadableDatabase(), "select equip1||','||equip2 from exercise", null));
			// the log got its log time and a session on its day that sums it
			Cursor session = db.getWorkoutSession(0);
			assertTrue(session.moveToFirst());
			assertEquals(1, session.getCount());
			// Column 1 of the session built for the one upgraded log; the expected value is fixed
			// by the app's upgrade code.
			assertEquals(500, session.getInt(1));
			// Log 1 must point at the last session found for its date, which ties the log to the
			// session the upgrade made.
			assertEquals(db.findLastSessionID("2024-03-05"), db.getSessionByLogID(1));
			// the tables added by the upgrade work
			db.addFavorite(13, 1);
			assertEquals(1, db.getFavoriteCount());
			// Removed again so that the second pass starts with no favourite and its count of 1
			// still holds.
			db.deleteFavorite(13, 1);
			// and so do the tables and columns of 5.4 that older versions lack
			db.insertIntoSessionTime(1, 3600, 600, 900, 100);
			db.setAvgExerciseTime(1, 25, 10);
			assertFalse(db.alreadyIn(13, 1));
			db.close();
		}
	}

	/**
	 * Opens a new adapter on each call; the caller closes it.
	 */
	private static DbAdapter open() {
		return new DbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * steps is varargs, so the 5.3 test passes two arrays and the others one; all run in the order
	 * given on one connection.
	 */
	private static void install(String version, String[]... steps) {
		Application app = RuntimeEnvironment.getApplication();
		File file = app.getDatabasePath("data");
		// A fresh app may not have its databases folder yet, and opening a file there needs it.
		file.getParentFile().mkdirs();
		// Removes the file and its journal files, so nothing from an earlier test or loop pass
		// remains.
		SQLiteDatabase.deleteDatabase(file);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// A new page size takes effect only once the database is rebuilt, which is why VACUUM
		// follows, before any table exists.
		db.execSQL("PRAGMA page_size=65536");
		db.execSQL("VACUUM");
		for (String[] step : steps)
			for (String sql : step)
				db.execSQL(sql);
		// The version goes in as a bound argument and sets dbversion on every setting row, of
		// which AT_4_2 inserts one.
		db.execSQL("UPDATE setting SET dbversion=?", new Object[] {version});
		db.close();
		// With 64 KiB pages, each table and index takes at least one page, so a dozen tables put
		// the file well past 100 KiB; this confirms the page size held.
		assertTrue(file.length() >= 100 * 1024);
	}
}
