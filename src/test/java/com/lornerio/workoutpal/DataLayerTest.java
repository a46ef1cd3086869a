/*
 * Each test starts from the database that the splash screen installs and opens a DbAdapter on it,
 * closing it afterwards. The tests drive DbAdapter one area at a time: settings, profile,
 * routines, logs, cardio, sessions, custom exercises, notes, favourites, photos and guest data.
 * They read results back through its fetchers or through raw SQL via q. tracked lists the
 * deletetracking rows, so delete bookkeeping is checked as well.
 */
package com.lornerio.workoutpal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.SpannedString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each purpose of DbAdapter on the database that the app's start installs, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private static final String DAY = "2024-03-05";
	/**
	 * Cardio log in the same comma-separated "weight x value" form as strength logs, with weight 0
	 * in each entry; getExerciseRecord gives 0 for it.
	 */
	private static final String CARDIO = "0x100,0x2.5,0x6,0x1,0x600";
	private DbAdapter db;

	@Before
	public void start() throws Exception {
		Screens.start();
		db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void settingsAndUnits() {
		// Units keep their leading space; a fresh database starts in " lbs".
		assertEquals(" lbs", db.getMassUnit());
		assertTrue(db.setUnits(" kgs", " cm"));
		assertEquals(" kgs", db.getMassUnit());
		assertEquals(" cm", db.getLengthUnit());
		assertEquals(60, db.getDefaultRestTime());
		db.setDefaultTRS(90, 10, 4);
		// getDefaultTRS returns its cursor already on its row, so no moveToFirst is needed; the
		// same holds for fetchSetting, fetchTarget, fetchSingleLog, fetchCardioLogs and
		// getLatestSessionTime below.
		Cursor trs = db.getDefaultTRS();
		assertEquals("90 10 4", trs.getInt(0) + " " + trs.getInt(1) + " " + trs.getInt(2));
		assertTrue(db.setCurrentRoutine(7));
		assertEquals(7, db.getCurrentRoutine());
		// updateTimeZoneOffset returns the value it stores.
		assertEquals(db.updateTimeZoneOffset(), db.getTimeZoneOffset());
		assertTrue(db.setTimerAlarm("vibration", 0));
		Cursor setting = db.fetchSetting();
		assertEquals(0, setting.getInt(setting.getColumnIndex("vibration")));
	}

	@Test
	public void profileBodyStatsAndGoals() {
		assertFalse(db.hasProfile());
		assertTrue(db.createProfile("Ann", "1990-02-03", "F", " kgs", " cm"));
		assertTrue(db.hasProfile());
		assertEquals("1990-02-03 F", db.getDOB() + " " + db.getGender());
		db.createBodyStats(DAY, 80, 20, 100, 0, 0, 0, 180, 0, 0, 0, 0, 0);
		db.setGoals("2024-06-01", 1, 70, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertEquals(80, db.fetchProfileWeight(), 0);
		// A second entry for the same day replaces the first: the day still has one log, and the
		// profile weight moves from 80 to 78.
		db.createBodyStats(DAY, 78, 19, 100, 0, 0, 0, 180, 0, 0, 0, 0, 0);
		assertEquals(78, db.fetchProfileWeight(), 0);
		assertEquals(19, db.fetchProfileFat(), 0);
		assertEquals(1, db.fetchBodyDayLogs(DAY).getCount());
		db.setGoals("2024-07-01", 1, 68, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// fetchTarget reads the newer goals, so it gives 68, not 70.
		Cursor goals = db.fetchTarget();
		assertEquals(68, goals.getDouble(goals.getColumnIndex("weight")), 0);
		// Converts the stored kg and cm values and cuts the results to two decimals rather than
		// rounding: 180 / 2.54 = 70.866 gives 70.86.
		db.updateBMI(" lbs");
		assertEquals(171.95, db.fetchProfileWeight(), 0.0001);
		assertEquals(70.86, db.fetchProfileHeight(), 0.0001);
		db.deleteBodyLog(DAY);
		assertEquals(0, db.fetchProfileWeight(), 0);
		// Only the one deleteBodyLog call is tracked; replacing the day's entry earlier added no
		// tracking row.
		assertEquals("profile:2", tracked());
	}

	@Test
	public void routinesDaysAndDayItems() {
		// Set before plan runs, so the new items carry these defaults: columns 3, 4 and 8 read 4,
		// 90 and 10.
		db.setDefaultTRS(90, 10, 4);
		int[] p = plan("Push");
		Cursor items = db.fetchByPlanID(p[1]);
		assertTrue(items.moveToFirst());
		assertEquals("Barbell Bench Press 4 90 10", items.getString(1) + " " + items.getInt(3) + " " + items.getInt(4) + " " + items.getString(8));
		db.swap(p[2], p[3]);
		assertEquals("Push-Ups", first(db.fetchByPlanID(p[1]), 1));
		// A superset leader points to itself; a member stores the leader's row id.
		db.setSuperSet(p[2], p[2]);
		db.setSuperSet(p[3], p[2]);
		assertEquals(p[2], db.getSuperSet(p[3]));
		assertTrue(db.alreadyIn(16, p[1]));
		db.duplicateExercise(p[2]);
		assertEquals(3, db.getWorkoutDayItemCount(p[1]));
		// The copy keeps the days and items but takes the name "Push*", because "Push" is taken,
		// and it sorts last.
		db.duplicateRoutine(p[0]);
		Cursor routines = db.fetchAllRoutines();
		assertEquals(2, routines.getCount());
		routines.moveToLast();
		assertEquals("Push*", routines.getString(2));
		int copyDay = Integer.parseInt(first(db.fetchByRoutinePackage(routines.getInt(0), 0), 0));
		assertEquals(3, db.getWorkoutDayItemCount(copyDay));
		// Deleting a routine also removes its day and items. Tracking gets one routine, one day
		// and the three items 1 to 3 (the third is the duplicated item), while the copy's rows
		// stay.
		db.deleteRoutine(p[0]);
		assertFalse(db.hasRoutine(p[0]));
		assertEquals(1, db.routineCount());
		assertEquals(0, db.getWorkoutDayItemCount(p[1]));
		assertEquals("routinepackage:1 workout:1 workoutexerciselist:1 workoutexerciselist:2 workoutexerciselist:3", tracked());
	}

	@Test
	public void exerciseLogsAndRecords() throws Exception {
		int[] p = plan("Push");
		// createSession returns the new session's id and its start time.
		int[] s = db.createSession(p[1]);
		// Epley gives 100 × (1 + 5/30) = 116.66 for the first set and 90 × (1 + 8/30) = 114 for
		// the second; the record is the larger.
		long first = db.createExerciseLog(null, 13, "Barbell Bench Press", "100x5,90x8", 1, 0, p[2], s[0]);
		assertEquals(116.66, db.getExerciseRecord(1, 13), 0);
		db.updateSetDone(p[2], 0, s[0]);
		// The set-done count follows the sets in the item's logs: 2 here, and 1 once only the
		// one-set log remains.
		assertEquals(2, db.getSetDone(p[2]));
		long second = db.createExerciseLog(null, 13, "Barbell Bench Press", "110x3", 1, 0, p[2], s[0]);
		// 110 × (1 + 3/30) = 121 beats 116.66.
		assertEquals(121, db.getExerciseRecord(1, 13), 0);
		assertEquals("110x3", db.getLastLog(13, 1, p[2]));
		// Records are recomputed from the remaining logs: 60x10 gives 80, so the first log's
		// 116.66 leads until that log is deleted.
		db.updateExerciseLog((int) second, null, 13, "Barbell Bench Press", "60x10", 1, 0);
		assertEquals(116.66, db.getExerciseRecord(1, 13), 0);
		db.deleteExerciseLog((int) first);
		assertEquals(80, db.getExerciseRecord(1, 13), 0);
		assertEquals(1, db.getSetDone(p[2]));
		assertEquals("60x10", db.getLastLog(13, 1));
		// The stored average is 25 / 10 = 2.5.
		db.setAvgExerciseTime(second, 25, 10);
		Cursor log = db.fetchSingleLog((int) second);
		assertEquals(2.5, log.getDouble(log.getColumnIndex("avg_time")), 0);
	}

	@Test
	public void cardioLogsSumTheDaysLogs() throws Exception {
		db.createExerciseLog(DAY, 41, "Elliptical Trainer", CARDIO, 1, 2, 0, 0);
		db.calcCardioLog(100, 2.5, 6, 600, 1, 0, DAY, 41, 1);
		db.createExerciseLog(DAY, 41, "Elliptical Trainer", "0x50,0x1.5,0x8,0x1,0x300", 1, 2, 0, 0);
		db.calcCardioLog(50, 1.5, 8, 300, 1, 0, DAY, 41, 1);
		Cursor c = db.fetchCardioLogs(41, 1);
		// Two logs on one day make a single row. Columns 0, 1, 3 and 4 are sums (100 + 50, 2.5 +
		// 1.5, 600 + 300, 1 + 1), and column 2 is the mean of 6 and 8.
		assertEquals(1, c.getCount());
		assertEquals("150.0 4.0 7.0 900 2.0 " + DAY, c.getDouble(0) + " " + c.getDouble(1) + " " + c.getDouble(2) + " " + c.getInt(3) + " "
				+ c.getDouble(4) + " " + c.getString(5));
		// recalculating writes the day's row once
		long id = q("select _id from cardioLogs");
		// recalcCardioLog returns false here.
		assertFalse(db.recalcCardioLog(41, 1, DAY));
		assertEquals(id + 1, q("select _id from cardioLogs"));
		db.calcCardioLog(30, 1, 5, 200, 0, 0, "2024-03-06", 41, 1);
		// getDuration gives 200, the new day's value, not DAY's 900.
		assertEquals(200, db.getDuration(41));
		db.deleteCardioLog(41, 1, DAY);
		// Deleting DAY leaves the other day's row.
		assertEquals(1, db.fetchCardioLogs(41, 1).getCount());
	}

	@Test
	public void workoutSessions() throws Exception {
		int[] p = plan("Push");
		int[] s = db.createSession(p[1]);
		// A new session becomes the live one until it ends.
		assertEquals(s[0], db.getLiveSessionId());
		assertEquals(s[1], db.getLiveSessionStartTime());
		db.createExerciseLog(null, 13, "Barbell Bench Press", "100x5", 1, 0, p[2], s[0]);
		String[] summary = db.endSession(s[0]);
		// 100 × 5 = 500, which is also stored on the session row.
		assertEquals("1 1 500.0", summary[4] + " " + summary[5] + " " + summary[6]);
		assertEquals(0, db.getLiveSessionId());
		assertEquals(500, q("select total_weight from workoutsession where _id=" + s[0]));
		int[] s2 = db.createSession(p[1]);
		db.createExerciseLog(null, 16, "Push-Ups", "0x20", 1, 1, p[3], s2[0]);
		assertEquals(1, db.getExerciseLogs(1, 16, 1).getCount());
		// Ends the session found by its start time; its end time becomes the logTime of its log.
		db.forceEndSession(s2[1]);
		assertEquals(0, db.getLiveSessionId());
		assertEquals(q("select logTime from exerciseLogs where belongsession=" + s2[0]), q("select endtime from workoutsession where _id=" + s2[0]));
		db.insertIntoSessionTime(p[1], 3600, 600, 900, 100);
		Cursor timer = db.getLatestSessionTime(p[1]);
		assertEquals("3600 600 900 100", timer.getInt(2) + " " + timer.getInt(3) + " " + timer.getInt(4) + " " + timer.getInt(5));
		// a session without a day plan keeps its id next to a downloaded one
		db.getDBHelper().getWritableDatabase().execSQL("insert into workoutsession (_id,starttime,endtime) values (1700000000,1,2)");
		// The session row inserted above has a large id of its own; a session created afterwards
		// must still be the one that getLiveSessionId reports.
		assertEquals(db.createSession(0)[0], db.getLiveSessionId());
	}

	@Test
	public void customExercises() {
		db.createExercise("My Curl", 2, 4, 11, 0, "slow");
		assertEquals(1, db.getCustomExerciseCount());
		// Looked up by the 11 given at creation.
		int id = db.fetchCustomExerciseID(11)[0];
		assertEquals("My Curl", first(db.fetchCustomExercise(id), 1));
		int[] p = plan("Arms");
		db.addExercisetoPlan("My Curl", id, p[1], 2, 0);
		db.updateExercise(id, "Cable Curl", 2, 4, 11, 1, "slower");
		// Changing the fifth argument from 0 to 1 changes the record type, and the renamed
		// exercise's name is carried into the day's item.
		assertEquals(1, db.fetchRecordType(id, 0));
		Cursor items = db.fetchByPlanID(p[1]);
		items.moveToLast();
		assertEquals("Cable Curl", items.getString(1));
		db.deleteCustomExercise(id);
		// The item added for the custom exercise is gone, leaving plan's two items.
		assertEquals(2, db.getWorkoutDayItemCount(p[1]));
		db.deleteExericse(id);
		assertEquals(0, db.getCustomExerciseCount());
	}

	@Test
	public void notes() {
		db.createNote(13, 1, "Bench", "felt strong", DAY);
		Cursor day = db.fetchDayNotes(DAY);
		assertEquals("Bench", first(day, day.getColumnIndex("title")));
		int id = (int) q("select _id from notes");
		db.updateNote(id, 13, 1, "Bench", "new best", "2024-03-06");
		// Moving the note to another date empties DAY.
		assertEquals(0, db.fetchDayNotes(DAY).getCount());
		Cursor notes = db.fetchExerciseNotes(13, 1);
		assertEquals("new best", first(notes, notes.getColumnIndex("mynote")));
		db.deleteNote(id);
		assertEquals(0, db.fetchNote(id).getCount());
	}

	@Test
	public void favourites() {
		db.addFavorite(16, 1);
		db.addFavorite(13, 1);
		assertTrue(db.isInFavoriteExercise(13, 1));
		// A favourite is keyed by both values, so 13 with 0 does not match.
		assertFalse(db.isInFavoriteExercise(13, 0));
		assertEquals(2, db.getFavoriteCount());
		// Ids come back ascending, not in the order they were added.
		assertArrayEquals(new int[] {13, 16}, db.fetchFavoriteExerciseID(3, 1));
		db.deleteFavorite(13, 1);
		assertArrayEquals(new int[] {16}, db.fetchFavoriteExerciseID(11, 1));
	}

	@Test
	public void progressPhotosAndThe42DayMarks() throws Exception {
		int start = (int) SFunction.dateStringToUnixTime("2024-03-01");
		// Picture 1 falls 2 days and one hour after start, so it lands on day 2; picture 2 is
		// later moved to day 41.
		db.updateProgressPic(1, 5, 0, start + 2 * 86400 + 3600);
		db.updateProgressPic(2, 6, 0, start + 3600);
		assertEquals(2, db.getPhotoCount());
		assertArrayEquals(new int[] {1, 2}, db.fetchProgressPicIDs());
		db.updatePicDate(2, start + 41 * 86400);
		assertEquals(start + 41 * 86400, db.getPhotoTakenTime(2));
		db.createExerciseLog("2024-03-04", 13, "Barbell Bench Press", "100x5", 1, 0, 0, 0);
		db.setGoals("2024-06-01", 1, 70, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		db.createBodyStats("2024-03-06", 80, 20, 0, 0, 0, 0, 180, 0, 0, 0, 0, 0);
		db.createNote(13, 1, "Bench", "felt strong", "2024-03-11");
		db.createNote(13, 1, "Later", "outside", "2024-04-12");
		boolean[][] marks = db.get42DaysMarks(start);
		StringBuilder marked = new StringBuilder();
		for (int kind = 0; kind < 4; kind++)
			for (int day = 0; day < 42; day++)
				if (marks[kind][day]) marked.append(kind).append(':').append(day).append(' ');
		// Row 0 marks logs (03-04 is day 3), row 1 body stats (03-06 is day 5), row 2 notes (03-11
		// is day 10) and row 3 photos. The note on 04-12 is day 42, past the last index 41, and
		// the goal date marks nothing.
		assertEquals("0:3 1:5 2:10 3:2 3:41 ", marked.toString());
		db.deleteProgPic(1);
		assertArrayEquals(new int[] {2}, db.fetchProgressPicIDs());
	}

	@Test
	public void guestDataAndPurge() {
		assertFalse(db.hasGuestData());
		db.createRoutine("Default", 0, 0, 3, 0, "");
		// One routine named Default does not count as guest data, while a note does; after the
		// purge, two routines do.
		assertFalse(db.hasGuestData());
		db.createNote(13, 1, "Bench", "felt strong", DAY);
		assertTrue(db.hasGuestData());
		db.purgeDatabase();
		assertFalse(db.hasGuestData());
		assertEquals(0, db.routineCount());
		db.createRoutine("A", 0, 0, 3, 0, "");
		db.createRoutine("B", 0, 0, 3, 0, "");
		assertTrue(db.hasGuestData());
	}

	/** Epley 1RM, w x (1 + r / 30), cut (not rounded) to two decimals; a single rep is its weight. */
	@Test
	public void recordIsEpleyCutToTwoDecimals() throws Exception {
		long log = db.createExerciseLog(DAY, 14, "Dumbbell Flyes", "101x7", 1, 0, 0, 0);
		// 101 × (1 + 7/30) = 124.566, which is cut to 124.56 rather than rounded to 124.57.
		assertEquals(124.56, db.getExerciseRecord(1, 14), 0);
		db.createExerciseLog(DAY, 13, "Barbell Bench Press", "100x1,60x2", 1, 0, 0, 0);
		// The single rep gives 100, above 60 × (1 + 2/30) = 64.
		assertEquals(100, db.getExerciseRecord(1, 13), 0);
		db.updateExerciseLog((int) log, null, 14, "Dumbbell Flyes", "90x1", 1, 0);
		assertEquals(90, db.getExerciseRecord(1, 14), 0);
		// 95x1 gives 95, which beats 80 × (1 + 4/30) = 90.66.
		db.updateLogsInLogsExercise(log, "95x1,80x4", 0);
		assertEquals(95, q("select record from exerciseLogs where _id=" + log));
		db.createExerciseLog(DAY, 7, "Pull-Ups", "0x12,0x15", 1, 1, 0, 0);
		// With the sixth argument 1 the record is the highest rep count, 15; with 2, as for
		// cardio, it is 0.
		assertEquals(15, db.getExerciseRecord(1, 7), 0);
		db.createExerciseLog(DAY, 41, "Elliptical Trainer", CARDIO, 1, 2, 0, 0);
		assertEquals(0, db.getExerciseRecord(1, 41), 0);
	}

	/** Work is reps x seconds a rep (or cardio duration), rest 90 s a set or the stored rest. */
	@Test
	public void sessionSummaryChargesLoadingBeforeWaste() throws Exception {
		db.createExerciseLog(DAY, 13, "Barbell Bench Press", "100x5,80x8", 1, 0, 0, 0);
		db.createExerciseLog(DAY, 41, "Elliptical Trainer", CARDIO, 1, 2, 0, 0);
		int id = db.findLastSessionID(DAY);
		String[] s = db.calSession(id, true, false);
		int start = Integer.parseInt(s[8]);
		// The session spans start to start + 3600. Work is 639 = (5 + 8) reps × 3 s + 600 s of
		// cardio, and rest is 270 = 3 sets × 90 s. That leaves 2691, but waste shows 2511, so 180
		// s more is charged before waste.
		assertArrayEquals(new String[] {"3600", "639", "270", "2511", "2", "1140.0", "2", "" + (start + 3600), "" + start, "3"}, s);
		// Rest time adds up across calls: 1200, then 2900, then 3000.
		db.updateTotalRestTime(start, 1200);
		assertEquals("639 1200 1581 3", summary(id, true, true));
		db.updateTotalRestTime(start, 1700);
		// 3600 − 639 − 2900 leaves 61 s, so waste is 0 and the last field drops to 1.
		assertEquals("639 2900 0 1", summary(id, true, true));
		db.updateTotalRestTime(start, 100);
		assertEquals("639 3000 0 0", summary(id, true, true));
		String[] running = db.calSession(id, false, false);
		// While the session is still running, 90 s is charged before waste instead of 180.
		assertEquals(Integer.parseInt(running[0]) - 639 - 270 - 90, Integer.parseInt(running[3]));
	}

	@Test
	public void routineWithATakenNameGetsAStar() {
		int local = db.createRoutine("Push", 0, 1, 3, 0, "");
		int now = (int) (System.currentTimeMillis() / 1000L);
		int downloaded = db.downloadRoutine("Push", 1, 2, 4, 1, new SpannedString("from the server"));
		// Downloaded routines take an id from the current Unix time and get a star when their name
		// is taken; a second download gets a larger id.
		assertEquals("Push*", db.fetchRoutineName(downloaded));
		assertTrue(downloaded >= now);
		assertTrue(db.downloadRoutine("Push", 1, 2, 4, 1, "again") > downloaded);
		db.duplicateRoutine(local);
		// The local copy gets the next local id and adds stars until the name is free, passing
		// "Push*" and "Push**".
		assertEquals("Push***", db.fetchRoutineName(local + 1));
	}

	@Test
	public void supersetWhoseLeaderIsGoneOrInAnotherSupersetIsUnlinked() {
		int[] p = plan("Push");
		db.addExercisetoPlan("Dumbbell Flyes", 14, p[1], 3, 1);
		db.addExercisetoPlan("Incline Dumbbell Press", 15, p[1], 3, 1);
		db.setSuperSet(p[2], p[2]);
		db.setSuperSet(p[3], p[2]);
		db.deleteExerciseByRowID(p[2]);
		// Deleting the leader unlinks its member.
		assertEquals(0, db.getSuperSet(p[3]));
		db.setSuperSet(3, 3);
		db.setSuperSet(4, 3);
		db.setSuperSet(p[3], p[3]);
		db.setSuperSet(3, p[3]);
		// Rows 3 and 4 shared a superset led by 3; moving 3 into p[3]'s superset leaves 4 without
		// a leader, so it is unlinked.
		assertEquals(0, db.getSuperSet(4));
		assertEquals(0, q("select count(*) from workoutexerciselist where superset<>0"));
	}

	@Test
	public void everyDeleteIsTracked() throws Exception {
		long log = db.createExerciseLog(DAY, 13, "Barbell Bench Press", "100x5", 1, 0, 0, 0);
		db.deleteExerciseLog((int) log);
		db.createExerciseLog(DAY, 41, "Elliptical Trainer", CARDIO, 1, 2, 0, 0);
		db.calcCardioLog(100, 2.5, 6, 600, 1, 0, DAY, 41, 1);
		db.deleteCardioLog(41, 1, DAY);
		db.createNote(13, 1, "Bench", "felt strong", DAY);
		db.deleteNote(1);
		db.createExercise("My Curl", 2, 4, 11, 0, "slow");
		db.addFavorite(1, 0);
		db.set1RMGoal(1, 0, 50);
		db.deleteExericse(1);
		db.clearLogs();
		// deleteExericse also records the exercise's favourite and record rows. clearLogs adds a
		// single entry with id 0 instead of one per log.
		assertEquals("exerciselogs:1 cardioLogs:1 notes:1 favorite_exercises:1 exercise:1 exerciserecord:3 exerciselogs:0", tracked());
		db.clearDeleteTracking();
		assertEquals("", tracked());
	}

	/** A routine "name" with one workout day and two day items: {routine, day, item, item}. */
	private int[] plan(String name) {
		int routine = db.createRoutine(name, 0, 1, 3, 0, "");
		db.createWorkOut(1, routine, "Day A", 1);
		// Column 0 of the routine's first day row is the day id, read as text by first.
		int day = Integer.parseInt(first(db.fetchByRoutinePackage(routine, 0), 0));
		db.addExercisetoPlan("Barbell Bench Press", 13, day, 3, 1);
		db.addExercisetoPlan("Push-Ups", 16, day, 3, 1);
		Cursor items = db.fetchByPlanID(day);
		items.moveToFirst();
		int first = items.getInt(0);
		items.moveToNext();
		// fetchByPlanID returns items in the order they were added, so these are the bench press
		// and then the push-ups.
		return new int[] {routine, day, first, items.getInt(0)};
	}

	/**
	 * Fails the test on an empty cursor and closes the cursor, so don't pass one that is needed
	 * afterwards.
	 */
	private static String first(Cursor c, int column) {
		assertTrue(c.moveToFirst());
		String value = c.getString(column);
		c.close();
		return value;
	}

	/**
	 * Returns the first column of the first row; DatabaseUtils.longForQuery throws when the query
	 * returns no row.
	 */
	private long q(String sql) {
		return DatabaseUtils.longForQuery(db.getDBHelper().getReadableDatabase(), sql, null);
	}

	/**
	 * Picks work, rest, waste and the last field, separated by spaces.
	 */
	private String summary(int id, boolean ended, boolean realRest) {
		String[] s = db.calSession(id, ended, realRest);
		return s[1] + " " + s[2] + " " + s[3] + " " + s[9];
	}

	/**
	 * Gives "table:id" pairs in insertion order, or an empty string when nothing is tracked.
	 */
	private String tracked() {
		Cursor c = db.getDBHelper().getReadableDatabase().rawQuery("select tablename, removed_id from deletetracking order by _id", null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) out.append(out.length() > 0 ? " " : "").append(c.getString(0)).append(':').append(c.getInt(1));
		c.close();
		return out.toString();
	}
}
