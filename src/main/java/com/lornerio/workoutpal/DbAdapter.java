/*
 * Wraps one SQLite database for a workout tracker. It holds a single settings row with _id 1, body
 * measurement logs in profile (where row _id 1 holds goals), and routines made of workout days,
 * which are made of day items. It also holds exercise and cardio logs grouped into timed workout
 * sessions, per-exercise best records, notes, favorites and progress photos. open() must run
 * before any other method, because every query goes through the handle it creates. Exercises live
 * in two tables chosen by belongSys: 1 for sysExercises, 0 for exercise. Writing or editing a log
 * recomputes the exercise's best record from all its logs and rebuilds the owning session's totals
 * through calSession; most writes stamp edit_time in epoch seconds, and deletes append table, id
 * and time to deletetracking.
 */
package com.lornerio.workoutpal;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Spanned;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DbAdapter {
    /**
     * Passed to the helper as the schema version. Raising it makes the framework call onUpgrade,
     * which does no work here, so only the stored version number changes.
     */
    private static final int DATABASE_VERSION = 2;

    private DatabaseHelper mDbHelper;
    /**
     * Writable handle that every query and update in this class runs on. It stays null until
     * open(), so data methods and close() must only be called after open().
     */
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Database file name handed to SQLiteOpenHelper. Every DbAdapter built on the same context
     * opens this same file.
     */
    private static final String DATABASE_NAME = "data";

    public static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates no tables. Every method below assumes the tables and columns it names already
         * exist in the file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * No migration steps run here, so a version bump leaves existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


    /**
     * Stores only the context. No database work happens until open() builds the helper and the
     * handle.
     */
    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Builds a fresh helper on each call and returns this, so callers can chain new
     * DbAdapter(ctx).open(). getWritableDatabase throws if the file cannot be opened for writing.
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public DatabaseHelper getDBHelper() {
        return mDbHelper;
    }

    /**
     * Closes the database handle first and the helper second. It reads mDb without a null check,
     * so it must follow a successful open().
     */
    public void close() {
        if (mDb.isOpen())
            mDb.close();

        if (mDbHelper != null)
            mDbHelper.close();
    }

    /**
     * Null-aware version of the open check. It answers false both before open() and after close().
     */
    public boolean isOpen() {
        return (mDb == null) ? false : mDb.isOpen();
    }

    /**
     * Returns the first settings row with the cursor already on it; the caller must close it. On
     * an empty table the move fails and the cursor stays before the first row.
     */
    public Cursor fetchSetting() {

        Cursor mCursor = mDb.rawQuery("SELECT * FROM setting limit 1", null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Reads the mass unit label of settings row 1. It expects that row to exist: with no row 1,
     * getString on the unmoved cursor throws before the cursor is closed.
     */
    public String getMassUnit() {
        String mass;
        Cursor mCursor = mDb.rawQuery("SELECT _id,mass FROM setting where _id = 1", null);
        mCursor.moveToFirst();

        mass = mCursor.getString(mCursor.getColumnIndexOrThrow("mass"));

        mCursor.close();

        return mass;
    }

    /**
     * Inserts a settings row with default unit labels. The labels carry a leading space, matching
     * the " lbs" comparison in updateBMI. No _id is supplied, so the database assigns it, while
     * the update methods below all target _id 1.
     */
    public void addRow() { // create the new row
        ContentValues initialValues = new ContentValues();

        initialValues.put("mass", " lbs");
        initialValues.put("length", " inches");
        // Epoch seconds cast to int, the same edit_time form used throughout this class.
        initialValues.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        mDb.insert("setting", null, initialValues);
    }

    /**
     * True only when row 1 exists and was updated. update returns the number of matched rows, so a
     * missing row gives false.
     */
    public boolean setUnits(String massUnit, String lengthUnit) {
        ContentValues args = new ContentValues();
        args.put("mass", massUnit);
        args.put("length", lengthUnit);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * Fills the profile and unit columns of settings row 1. Before writing the database, it
     * mirrors the gender into the shared preference GenderPicture.
     */
    public boolean createProfile(String mName, String mDOB, String mGender, String massUnit, String lengthUnit) {
        ContentValues args = new ContentValues();
        args.put("mass", massUnit);
        args.put("length", lengthUnit);
        args.put("name", mName);
        args.put("DOB", mDOB);
        args.put("gender", mGender);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        SharedPreferences settings = mCtx.getSharedPreferences("LORNERIOPreferences", 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        // The value read here is always overwritten by one of the two branches below, so the
        // stored preference never affects what is written.
        int genPic = settings.getInt("GenderPicture", 0);
        // Only "M" or "m" gives picture 0; anything else, including an empty string, gives 1. A
        // null gender throws here, before the preference or row 1 is written.
        if (mGender.equalsIgnoreCase("M")) // male
            genPic = 0;
        else
            // female
            genPic = 1;
        prefEditor.putInt("GenderPicture", genPic);
        // commit writes the preference synchronously and before the database update, so the
        // preference changes even when no row 1 matches.
        prefEditor.commit();

        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * Same flow as createProfile but leaves the unit columns alone. It also rewrites GenderPicture
     * from the new gender.
     */
    public boolean updateProfile(String mName, String mDOB, String mGender) {
        ContentValues args = new ContentValues();
        args.put("name", mName);
        args.put("DOB", mDOB);
        args.put("gender", mGender);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        SharedPreferences settings = mCtx.getSharedPreferences("LORNERIOPreferences", 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        int genPic = settings.getInt("GenderPicture", 0);
        if (mGender.equalsIgnoreCase("M")) // male
            genPic = 0;
        else
            // female
            genPic = 1;
        prefEditor.putInt("GenderPicture", genPic);
        prefEditor.commit();

        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * Updates only the gender column of row 1, keeping GenderPicture in step with the same
     * M-versus-other rule.
     */
    public boolean updateGender(String mGender) {
        ContentValues args = new ContentValues();
        args.put("gender", mGender);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        SharedPreferences settings = mCtx.getSharedPreferences("LORNERIOPreferences", 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        int genPic = settings.getInt("GenderPicture", 0);
        if (mGender.equalsIgnoreCase("M")) // male
            genPic = 0;
        else
            // female
            genPic = 1;
        prefEditor.putInt("GenderPicture", genPic);
        prefEditor.commit();

        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * DOB is stored exactly as the caller passes it. hasProfile later treats any non-empty DOB as
     * meaning a profile exists.
     */
    public boolean updateDOB(String mDOB) {
        ContentValues args = new ContentValues();
        args.put("DOB", mDOB);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * Blanks name, DOB and gender rather than deleting row 1. hasProfile then reports false, while
     * units, timers and other settings stay.
     */
    public boolean deleteProfile() {
        ContentValues args = new ContentValues();
        args.put("name", "");
        args.put("DOB", "");
        args.put("gender", "");
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * The alarm string is used as the column name, so one method sets any integer flag column of
     * row 1. The name must match an existing settings column or the update fails.
     */
    public boolean setTimerAlarm(String alarm, int flag) {
        ContentValues args = new ContentValues();
        args.put(alarm, flag);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * Reads the length unit label of row 1 through query() instead of rawQuery. It has the same
     * precondition as getMassUnit: row 1 must exist.
     */
    public String getLengthUnit() {
        // Create a cursor
        Cursor mCursor = mDb.query("setting", new String[]{"_id", "length"}, "_id=1", null, null, null, null);
        String leng;
        // Move to the first location
        mCursor.moveToFirst();

        leng = mCursor.getString(mCursor.getColumnIndexOrThrow("length"));

        mCursor.close();

        return leng;
    }

    private static final String SETTING_TABLE = "setting";

    /**
     * This query has no error handling beyond the catch.
     */
    public boolean settingExist() { // return true if the setting table exists
        // Starts false so that both a zero-row result and a failed query report that the table is
        // absent.
        boolean tableExists = false;
        try {
            // sqlite_master lists every table, so a match means the setting table exists, whether
            // or not it holds any rows.
            Cursor mCursor = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + SETTING_TABLE + "'", null);

            if (mCursor.getCount() > 0) {
                tableExists = true;
            }
            mCursor.close();
        } catch (Exception e) {
            tableExists = false;
            Log.d("***", "setting doesn't exist :(((");
        }

        return tableExists;
    }

    /**
     * Reads the dbversion column of row 1 as a double. getColumnIndexOrThrow throws if that column
     * is absent, and the read fails if row 1 is absent.
     */
    public double getDbVersion() {
        String q = "SELECT * FROM setting WHERE _id = 1";
        Cursor mCursor = mDb.rawQuery(q, null);

        mCursor.moveToFirst();

        double ver = mCursor.getDouble(mCursor.getColumnIndexOrThrow("dbversion"));

        mCursor.close();

        return ver;
    }

    /**
     * Returned unmoved and open, so the caller must move to the first row and close it. The cursor
     * is empty when row 1 is missing.
     */
    public Cursor getLastSyncTimes(){
        Cursor mCursor = mDb.rawQuery("SELECT phone_sync_time, server_sync_time FROM setting WHERE _id = 1", null);
        return mCursor;
    }

    /**
     * False when row 1 is missing, when DOB is NULL, or when DOB is the empty string left by
     * deleteProfile.
     */
    public boolean hasProfile() {
        boolean hasProfile = false;

        String q = "SELECT DOB FROM setting WHERE _id = 1";
        String DOB;

        Cursor mCursor = mDb.rawQuery(q, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            DOB = mCursor.getString(mCursor.getColumnIndexOrThrow("DOB"));

            if (DOB != null && !DOB.equals(""))
                hasProfile = true;
        }
        mCursor.close();
        return hasProfile;
    }

    /**
     * Returns null when row 1 is missing; otherwise returns the stored DOB string, which may
     * itself be null.
     */
    public String getDOB() {
        String q = "SELECT DOB FROM setting WHERE _id = 1";
        String DOB = null;
        Cursor mCursor = mDb.rawQuery(q, null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            DOB = mCursor.getString(mCursor.getColumnIndexOrThrow("DOB"));
            mCursor.close();
        }

        return DOB;
    }

    /**
     * Reads currentRoutine of row 1. Row 1 must exist for the getInt call to succeed.
     */
    public int getCurrentRoutine() {
        int routine;
        Cursor mCursor = mDb.query("setting", new String[]{"currentRoutine"}, "_id=1", null, null, null, null);
        mCursor.moveToFirst();
        routine = mCursor.getInt(mCursor.getColumnIndexOrThrow("currentRoutine"));

        mCursor.close();

        return routine;
    }

    /**
     * Stores the chosen routine id in row 1 and stamps edit_time. The id is not checked against
     * routinePackage.
     */
    public boolean setCurrentRoutine(int id) {
        ContentValues args = new ContentValues();
        args.put("currentRoutine", id);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        return mDb.update("setting", args, "_id=1", null) > 0;
    }

    /**
     * Writes both sync stamps in one statement. Both values are ints, so concatenating them into
     * the SQL needs no quoting.
     */
    public void updateSyncTime(int servertime, int clienttime) {
        mDb.execSQL("update setting set server_sync_time = " + servertime + ",phone_sync_time =" + clienttime + " where _id =1;");
    }

    /**
     * Empties the deletion log that delete methods in this class append to.
     */
    public void clearDeleteTracking() {
        mDb.execSQL("delete from deletetracking");
    }

    /**
     * Returns one cursor holding timer, targetrep and sets from row 1, already moved to the first
     * row. The caller must close it.
     */
    public Cursor getDefaultTRS() {
        Cursor mCursor = mDb.rawQuery("select timer,targetrep,sets from setting where _id = 1", null);
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Falls back to 60 seconds only when row 1 is missing. A stored 0 is returned as 0, and
     * closing here is what releases the cursor that getDefaultTRS opened.
     */
    public int getDefaultRestTime() {
        int defaultRestTime = 60;
        Cursor mCursor = getDefaultTRS();
        if (mCursor.getCount() > 0){
            defaultRestTime = mCursor.getInt(mCursor.getColumnIndex("timer"));
        }
        mCursor.close();
        return defaultRestTime;
    }

    public void setDefaultTRS(int timer, int reps, int sets) {
        // Updates all three defaults in one statement. edit_time here is a long division result
        // with no int cast, unlike the ContentValues updates.
        mDb.execSQL("update setting set timer =" + timer + ", targetrep = " + reps + ", sets = " + sets + ",edit_time=" + System.currentTimeMillis() / 1000L + " where _id=1");
    }

    public void setDefaultTimer(int timer) {
        // Changes only the default rest timer of row 1, keeping reps and sets.
        mDb.execSQL("update setting set timer =" + timer + ",edit_time=" + System.currentTimeMillis() / 1000L + " where _id=1");
    }

    public void setDefaultReps(int reps) {
        // Changes only the default target reps of row 1.
        mDb.execSQL("update setting set targetrep =" + reps + ",edit_time=" + System.currentTimeMillis() / 1000L + " where _id=1");
    }

    public void setDefaultSets(int sets) {
        // Changes only the default set count of row 1.
        mDb.execSQL("update setting set sets =" + sets + ",edit_time=" + System.currentTimeMillis() / 1000L + " where _id=1");
    }

    /**
     * Returns null when row 1 is missing; otherwise returns the stored gender, which may be empty
     * after deleteProfile.
     */
    public String getGender() {
        String q = "SELECT gender FROM setting WHERE _id = 1";
        String gender = null;
        Cursor mCursor = mDb.rawQuery(q, null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            gender = mCursor.getString(mCursor.getColumnIndexOrThrow("gender"));
            mCursor.close();
        }

        return gender;
    }

    /**
     * Computes the device's current UTC offset in whole hours, stores it in zoneDifference of row
     * 1, and returns it.
     */
    public int updateTimeZoneOffset() {
        String q;

        Date now = new Date();
        // getRawOffset is in milliseconds and excludes daylight saving, so it is divided into
        // seconds before the daylight-saving hour is added.
        int TimeZoneOffsetInSecond = TimeZone.getDefault().getRawOffset() / 1000;
        // Adds a flat hour only when the zone observes daylight time and is in it right now. For
        // example, a raw offset of -18000 seconds becomes -14400.
        if (TimeZone.getDefault().useDaylightTime() && TimeZone.getDefault().inDaylightTime(now)) {
            TimeZoneOffsetInSecond += 3600; // add 1 hour to timezone offset if
            // DST is true
        }

        // Integer division truncates toward zero, so partial-hour zones lose their minutes. For
        // example, 19800 seconds gives 5, and -14400 gives -4.
        int TimeZoneOffsetInHours = (TimeZoneOffsetInSecond / 60) / 60;

        q = "UPDATE setting SET zoneDifference = (" + TimeZoneOffsetInHours + "), edit_time = " + (int) (System.currentTimeMillis() / 1000L)
                + "  WHERE _id = 1";

        mDb.execSQL(q);

        return TimeZoneOffsetInHours;
    }

    /**
     * Returns -1 only when row 1 is missing; otherwise returns the stored hour offset.
     */
    public int getTimeZoneOffset() {
        String q = "SELECT zoneDifference FROM setting WHERE _id = 1";
        int zoneDifference = -1;
        Cursor mCursor = mDb.rawQuery(q, null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();

            zoneDifference = mCursor.getInt(mCursor.getColumnIndexOrThrow("zoneDifference"));
        }

        mCursor.close();

        return zoneDifference;
    }

    /**
     * Finds the newest profile weight above zero by walking rows from the latest mydate downward.
     * Returns 0.0 when no such row exists.
     */
    public double getLatestWeight() {
        // No _id filter here, so the goals row _id 1 is walked too if it sorts among the dated
        // rows.
        Cursor mCursor = mDb.rawQuery("SELECT weight FROM profile order by mydate desc", null);
        double weight = 0.0;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            weight = mCursor.getDouble(0);
            // Keeps stepping while the current weight is zero or negative. Running off the end
            // resets the result to 0.0 and ends the loop.
            while (!mCursor.isAfterLast() && weight <= 0.0) {
                mCursor.moveToNext();
                if (mCursor.isAfterLast()) {
                    weight = 0.0;
                } else
                    weight = mCursor.getDouble(0);
            }
        }
        mCursor.close();
        return weight;
    }

    /**
     * Builds, but does not run, the SQL for one week of body logs starting at startDate (in
     * milliseconds). The end day is exclusive.
     */
    public String fetchWeekBodyLogs(long startDate) {

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date start = new Date(startDate);
        String startString = myFormat.format(start);

        // 60*60*24*7*1000 is 604800000, which still fits in an int, so adding it to the long start
        // gives the moment seven days later.
        String endDayString = myFormat.format(new Date(startDate + 60 * 60 * 24 * 7 * 1000));

        // Dates are compared as yyyy-MM-dd strings, which sort in date order. _id 1 is left out
        // because it is the goals row.
        String queryString = "select * from profile where mydate >='" + startString + "' and mydate<'" + endDayString
                + "' and _id<>1 order by mydate desc";
        return queryString;
    }

    public Cursor fetchBodyDayLogs(String dayStr) {
        // Converts the day string to epoch seconds through SFunction and reuses the timestamp
        // overload below. The cast narrows the result to int before it widens back to long.
        return fetchBodyDayLogs((int) SFunction.dateStringToUnixTime(dayStr));
    }

    /**
     * startTimeStamp is in epoch seconds. The window runs from it to the same clock time one
     * calendar day later, exclusive.
     */
    public Cursor fetchBodyDayLogs(long startTimeStamp) {
        Date startDate = new Date(startTimeStamp * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Calendar adds a calendar day rather than 86400 seconds, so the end still lands at the
        // same local time across a daylight-saving change.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        Date endDate = cal.getTime();
        int endTimeStamp = (int) (endDate.getTime() / 1000);

        Cursor c = mDb.rawQuery("select * from profile where logTime >='" + startTimeStamp + "' and logTime <'" + endTimeStamp
                + "' and _id<>1 order by logTime desc", null);
        // Returned positioned on the newest log in the window, or past the end when the day is
        // empty. The caller closes it.
        c.moveToFirst();
        return c;
    }

    /**
     * Removes one body log by id and records the removal in deletetracking with the current epoch
     * second.
     */
    public void deleteBodyLog(int id) {
        mDb.execSQL("DELETE FROM profile WHERE _id =" + id);
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('profile'," + id + "," + (int) (System.currentTimeMillis() / 1000L) + ")");
    }

    /**
     * Deletes only the first non-goal row found for that date and logs it. Other rows with the
     * same date, if any, stay.
     */
    public void deleteBodyLog(String myDate) {
        Cursor c = mDb.rawQuery("select _id from profile where mydate=? and _id<>1", new String[]{myDate});
        if (c.moveToFirst()) {
            int id = c.getInt(0);
            mDb.execSQL("DELETE FROM profile WHERE _id =" + id);
            mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('profile'," + id + "," + (int) (System.currentTimeMillis() / 1000L)
                    + ")");
        }
    }

    /**
     * Newest non-goal body log by mydate. With limit 1, moving to the last row is the same as
     * moving to the first.
     */
    public Cursor fetchProfile() {
        Cursor mCursor = mDb.query("profile", null, "_id<> 1", null, null, null, "mydate DESC", "1");
        if (mCursor != null) {
            mCursor.moveToLast();
        }

        return mCursor;
    }

    /**
     *  Get the latest weight field from stats, which is not in _id 1 (goals table) and is not null or 0
     */
    public double fetchProfileWeight() {
        // Stays 0 when no body log has a positive weight.
        double d = 0;
        // The weight > 0 filter skips entries where weight was left at zero. Sorting by mydate
        // then _id, both descending, picks the newest positive value, breaking same-day ties by
        // the highest id.
        Cursor mCursor = mDb.query("profile", new String[]{"weight"}, "_id<> 1 " + "AND weight > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileFat() {
        // Same lookup as fetchProfileWeight for the fatpercent column; returns 0 when no positive
        // value exists.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"fatpercent"}, "_id<> 1 " + "AND fatpercent > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileChest() {
        // Same newest-positive lookup, for the chest column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"chest"}, "_id<> 1 " + "AND chest > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileArms() {
        // Same newest-positive lookup, for the arms column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"arms"}, "_id<> 1 " + "AND arms > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileWaist() {
        // Same newest-positive lookup, for the waist column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"waist"}, "_id<> 1 " + "AND waist > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileCalves() {
        // Same newest-positive lookup, for the calves column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"calves"}, "_id<> 1 " + "AND calves > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileHeight() {
        // Same newest-positive lookup, for the height column. Goals row 1 is excluded even if it
        // holds a height.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"height"}, "_id<> 1 " + "AND height > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileForearms() {
        // Same newest-positive lookup, for the forearms column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"forearms"}, "_id<> 1 " + "AND forearms > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileThighs() {
        // Same newest-positive lookup, for the thighs column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"thighs"}, "_id<> 1 " + "AND thighs > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileHips() {
        // Same newest-positive lookup, for the hips column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"hips"}, "_id<> 1 " + "AND hips > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileShoulder() {
        // Same newest-positive lookup, for the shoulders column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"shoulders"}, "_id<> 1 " + "AND shoulders > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    public double fetchProfileNeck() {
        // Same newest-positive lookup, for the neck column.
        double d = 0;
        Cursor mCursor = mDb.query("profile", new String[]{"neck"}, "_id<> 1 " + "AND neck > 0", null, null, null, "mydate DESC, _id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    /**
     * Fetches one profile row by id, including the goals row when rowID is 1. The cursor is
     * returned open for the caller to close.
     */
    public Cursor fetchProfile(int rowID) {
        // Create a cursor
        Cursor mCursor = mDb.query("profile", null, "_id=" + rowID, null, null, null, null, "1");
        if (mCursor != null) {
            mCursor.moveToLast();
        }

        return mCursor;
    }

    public double getHeight() {
        // Create a cursor
        Cursor mCursor = mDb.query("profile", null, null, null, null, null, null, "1");
        double height = 0.0;
        // Returns 0.0 on an empty table. A NULL height is also read through getDouble.
        if (mCursor.getCount() > 0) {
            // Move to the first location
            mCursor.moveToFirst();
            height = mCursor.getDouble(mCursor.getColumnIndexOrThrow("height"));
        }

        mCursor.close();
        return height;
    }

    public Cursor fetchTarget() {
        // Create a cursor
        Cursor mCursor = mDb.query("profile", null, null, null, null, null, null, "1");
        if (mCursor != null) {
            // Move to the first location
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /*
     * workout session functions
     */
    public void forceEndSession(int startTime) {
        // Default end caps the session at four hours after its start. For example, a start of
        // 36000 gives 50400.
        int endtime = startTime + 4 * 3600; // session max 4 hours

        // Picks the newest session row with exactly this start time. The search for its logs is
        // limited to the four-hour window.
        Cursor sessionC = mDb.rawQuery("SELECT _id from workoutsession where starttime=" + startTime + " order by _id desc limit 1", null);
        if (sessionC.getCount() > 0) {
            sessionC.moveToFirst();
            int sessionID = sessionC.getInt(0);

            // The chosen end is the logTime of the most recently edited log in the window. It is
            // picked by edit_time, not by the largest logTime.
            Cursor c = mDb.rawQuery("select logTime from exerciselogs where belongsession=" + sessionID + " and logTime>=" + startTime + " and logTime<" + endtime
                    + " order by edit_time desc limit 1", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                endtime = c.getInt(0);
            }
            c.close();
        }
        sessionC.close();

        // Updates every session with this start time, not just the one found above. edit_time is
        // taken from SQLite's clock here.
        mDb.execSQL("UPDATE workoutsession SET endtime=" + endtime + ", edit_time=strftime('%s','now') where starttime=" + startTime);
    }

    /**
     * Adds restTime to the stored total rather than replacing it, so each call accumulates one
     * more rest period.
     */
    public void updateTotalRestTime(int sessionStartTime, int restTime) {
        mDb.execSQL("UPDATE workoutsession SET edit_time=" + (int) (System.currentTimeMillis() / 1000L)
                + ",rest_time=rest_time+" + restTime
                + " where starttime="
                + sessionStartTime);
    }

    /**
     * Derives session statistics from the session row and its exercise logs. Total time is end
     * minus start; workout time is reps times seconds per rep; rest time is stored or 90 seconds
     * per set; wasted time is the remainder after weight-loading time. Results come back as
     * strings for endSession and updateSession to write.
     */
    public String[] calSession(int sessionID, boolean alreadyEnded, boolean realRestTime) {
        // Default end is now, used while a session is still running. When alreadyEnded is true,
        // the stored endtime replaces it.
        int endTimeStamp = (int) (System.currentTimeMillis() / 1000);
        int startTime = 0;
        int restTime = 0;

        // If the session row is missing, startTime stays 0, so totalTime becomes the current epoch
        // seconds and every record reach time counts as a break.
        Cursor sessionC = mDb.rawQuery("SELECT starttime,rest_time,endtime from workoutsession where _id=" + sessionID, null);
        if (sessionC.getCount() > 0) {
            sessionC.moveToFirst();
            startTime = sessionC.getInt(0);
            restTime = sessionC.getInt(1);
            if (alreadyEnded)
                endTimeStamp = sessionC.getInt(2);
        }
        sessionC.close();

        int totalTime = endTimeStamp - startTime;
        // Clamps to 0 so a stored end before the start cannot produce negative durations.
        if (totalTime < 0)
            totalTime = 0;

        // One row per log in the session. System exercises join sysExercises and custom ones join
        // exercise, each guarded by belongsys, and exerciserecord supplies the record reach time
        // for the same eid and belongsys.
        Cursor c = mDb
                .rawQuery(
                        "SELECT sysExercises.avg_time,recordReachTime,logs,sysExercises.recordtype,exercise.recordtype,exerciseLogs.belongSys FROM exerciseLogs  left join sysExercises on (sysExercises._id=exerciseLogs.eid and exerciselogs.belongsys=1) left join exercise on (exercise._id=exerciseLogs.eid and exerciselogs.belongsys=0) left join exerciserecord on (exerciselogs.eid= exerciseRecord.eid and exerciselogs.belongsys= exerciseRecord.belongsys) where belongsession="
                                + sessionID, null);
        int workoutTime = 0;
        int totalExercise = c.getCount();
        double totalWeight = 0;
        int recordbreak = 0;
        int autoRestTime = 0;
        if (totalExercise > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Read by name because both joined tables also expose columns called recordtype;
                // the two recordtype values are then read by position 3 and 4.
                int belongSys = c.getInt(c.getColumnIndex("belongSys"));
                int recordtype;
                if (belongSys == 1) {
                    recordtype = c.getInt(3);
                } else {
                    recordtype = c.getInt(4);
                }
                // Seconds per rep: taken from sysExercises.avg_time for system exercises, fixed at
                // 3 for custom ones.
                int avg_timePerRep;
                if (belongSys == 1) {
                    avg_timePerRep = c.getInt(0);
                } else {
                    // default avg_time to perform a rep for custom exercises
                    avg_timePerRep = 3;
                }

                int recordReachTime = c.getInt(1);
                // Counts a broken record when the exercise's record was reached at or after this
                // session's start. For example, a record set mid-session increments recordbreak
                // once per log of that exercise.
                if (recordReachTime >= startTime) {
                    recordbreak++;
                }

                // Types 0 and 1 store sets as weight x reps. For example, "100x10,100x8" adds 1800
                // to totalWeight and 54 seconds of work at 3 seconds per rep.
                if (recordtype < 2) {
                    // w x r,w x r,w x r
                    String[] ss = c.getString(2).split(",");
                    for (String oneSetLog : ss) {
                        String[] oneSet = oneSetLog.split("x");
                        // A set without an x (fewer than two parts) adds no weight or work time
                        // but still counts 90 seconds of automatic rest below.
                        if (oneSet != null && oneSet.length > 1) {
                            totalWeight += Double.parseDouble(oneSet[0]) * Double.parseDouble(oneSet[1]);
                            workoutTime += (int) Double.parseDouble(oneSet[1]) * avg_timePerRep;
                        }
                        // Each set, parsed or not, is credited 90 seconds of rest for the
                        // automatic rest estimate.
                        autoRestTime += 90;
                    }
                } else {
                    // five log fields per set
                    String[] fiveLogs = c.getString(2).split(",");
                    // Integer division counts complete five-field groups. A log shorter than five
                    // fields still counts as one set, so it earns 90 seconds of rest.
                    int set = fiveLogs.length / 5;
                    if (set < 1)
                        set = 1;
                    for (int i = 0; i < set; i++) {
                        // Reads the fifth field only when it exists, so a partial last group adds
                        // rest time but no work time.
                        if (fiveLogs.length > i * 5 + 4) {
                            workoutTime += (int) Double.parseDouble(fiveLogs[i * 5 + 4].split("x")[1]);
                        }
                        autoRestTime += 90;
                    }
                }
                c.moveToNext();
            }
        }
        c.close();
        // With realRestTime false, the measured rest is replaced by the 90-seconds-per-set
        // estimate.
        if (!realRestTime)
            restTime = autoRestTime;

        int extraWeightLoadingTime;

        // Allows 90 seconds of weight-loading per exercise log. A session still in progress with
        // several logs gets one fewer, so two logs give 90 rather than 180.
        if (!alreadyEnded && totalExercise > 1) {
            extraWeightLoadingTime = 90 * (totalExercise - 1);
        } else {
            extraWeightLoadingTime = 90 * totalExercise;
        }

        // The remainder after work and rest is split into weight-loading time first, and the rest
        // is counted as wasted.
        int wastedTime = totalTime - (workoutTime + restTime);
        // Work plus rest already exceeds the total, so both remainders are zeroed.
        if (wastedTime < 0) {
            wastedTime = 0;
            extraWeightLoadingTime = 0;
        } else if (extraWeightLoadingTime > wastedTime) {
            extraWeightLoadingTime = wastedTime;
            wastedTime = 0;
        } else {
            // Example: total 4000, work 54, rest 180, loading 90 gives wasted time 4000 − 234 − 90
            // = 3676.
            wastedTime = wastedTime - extraWeightLoadingTime;
        }

        // Whole minutes, truncated. For example, 90 seconds reports as 1 and 150 seconds as 2.
        int weightLoadingTimeMinute = extraWeightLoadingTime / 60;

        // Index layout: 0 total, 1 workout, 2 rest, 3 wasted, 4 log count, 5 total weight, 6
        // record breaks, 7 end time, 8 start time, 9 loading minutes. endSession and updateSession
        // depend on these positions.
        String ss[] = new String[10];

        ss[0] = Integer.toString(totalTime);
        ss[1] = Integer.toString(workoutTime);
        ss[2] = Integer.toString(restTime);
        ss[3] = Integer.toString(wastedTime);
        ss[4] = Integer.toString(totalExercise);
        ss[5] = Double.toString(totalWeight);
        ss[6] = Integer.toString(recordbreak);
        ss[7] = Integer.toString(endTimeStamp);
        ss[8] = Integer.toString(startTime);
        ss[9] = Integer.toString(weightLoadingTimeMinute);
        return ss;
    }

    /**
     * Closes a live session. End time is now, rest time is the measured value, and the totals are
     * written before being formatted for display by SFunction.
     */
    public String[] endSession(int sessionID) {

        String[] workoutSummary = calSession(sessionID, false, true);

        // The row is matched by starttime taken from the summary, not by sessionID, so every
        // session sharing that start time receives these totals.
        mDb.execSQL("UPDATE workoutsession SET endtime=" + workoutSummary[7] + ", edit_time="
                + (int) (System.currentTimeMillis() / 1000L) + ", total_time=" + workoutSummary[0] + ", workout_time=" + workoutSummary[1] + ", rest_time="
                + workoutSummary[2] + ", wasted_time=" + workoutSummary[3] + ", total_exercise=" + workoutSummary[4] + ", total_weight=" + workoutSummary[5]
                + ", recordbreak=" + workoutSummary[6] + " where starttime=" + workoutSummary[8]);

        return SFunction.formatSummary(workoutSummary);
    }

    /**
     * Recomputes and stores totals without touching endtime. Callers choose whether to use the
     * stored end and the measured or estimated rest time.
     */
    public void updateSession(int sessionID, boolean alreadyEnded, boolean realRestTime) {

        String[] workoutSummary = calSession(sessionID, alreadyEnded, realRestTime);

        mDb.execSQL("UPDATE workoutsession SET edit_time=" + (int) (System.currentTimeMillis() / 1000L) + ", total_time=" + workoutSummary[0] + ", workout_time="
                + workoutSummary[1] + ", rest_time=" + workoutSummary[2] + ", wasted_time=" + workoutSummary[3] + ", total_exercise=" + workoutSummary[4]
                + ", total_weight=" + workoutSummary[5] + ", recordbreak=" + workoutSummary[6] + " where starttime=" + workoutSummary[8]);
    }

    /**
     * Starts a session now and returns its id and start time. A positive dayID also links the
     * session to that workout day and clears the day's finished-set counts.
     */
    public int[] createSession(int dayID) {
        int startTime = (int) (System.currentTimeMillis() / 1000L);
        int id = 1;

        // Ids of 100000 and above are left out of the maximum, so local ids keep counting above
        // the highest local id rather than above large ids such as the epoch-second ids the
        // download methods assign.
        Cursor c = mDb.rawQuery("select max(_id) from workoutsession where _id < 100000", null);

        if (c.getCount() > 0) {
            c.moveToFirst();
            id = c.getInt(0) + 1;
        }
        c.close();

        int[] newSession = {id, startTime};

        // A day of 0 or below creates a free session not tied to any workout day, and no set
        // counts are reset.
        if (dayID > 0) {
            mDb.execSQL("INSERT INTO workoutsession (_id,day_id,starttime,edit_time) VALUES(" + id + "," + dayID + "," + startTime + "," + startTime + ");");
            // Resets setdone for every item of the day so progress starts fresh in the new
            // session.
            mDb.execSQL("update workoutexerciselist set setdone=0,edit_time=" + startTime + " where belongplan=" + dayID);
        } else {
            mDb.execSQL("INSERT INTO workoutsession (_id,starttime,edit_time) VALUES(" + id + "," + startTime + "," + startTime + ");");
        }

        return newSession;
    }

    /**
     * A session counts as live while its endtime is 0. When several are open the newest start time
     * is chosen, and 0 means none.
     */
    public int getLiveSessionStartTime() {
        int starttime = 0;
        Cursor c = mDb.rawQuery("SELECT starttime FROM workoutsession where endtime=0 order by starttime desc limit 1", null);
        if (c.getCount() > 0) {
            c.moveToLast();
            starttime = c.getInt(0);
        }
        c.close();
        return starttime;
    }

    /**
     * Same live-session rule as getLiveSessionStartTime, returning the id instead, or 0.
     */
    public int getLiveSessionId() {
        int id = 0;
        Cursor c = mDb.rawQuery("SELECT _id FROM workoutsession where endtime=0 order by starttime desc limit 1", null);
        if (c.getCount() > 0) {
            c.moveToLast();
            id = c.getInt(0);
        }
        c.close();
        return id;
    }

    /**
     * Appends a body log dated today with height and weight. logTime and edit_time come from
     * SQLite's clock.
     */
    public void createProfile(double mHeight, double mWeight) {
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM profile", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid = rowid + 1;
        mDb.execSQL("INSERT INTO profile (_id,mydate,height,weight,edit_time,logTime) VALUES(" + rowid + ",date('now')," + mHeight + "," + mWeight
                + ",strftime('%s','now'),strftime('%s','now'));");
    }

    /**
     * rowName becomes both a selected column and the filter column, so it must be a real profile
     * column name. Rows where it equals 0 are dropped and the goals row is excluded.
     */
    public Cursor fetchStatsByBodyName(String rowName) {
        // Create a cursor
        Cursor mCursor =
                mDb.query("profile", new String[]{"mydate", rowName}, rowName + "<>" + 0.0 + " AND _id<> 1", null, null, null, "mydate ASC");
        if (mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Keeps one body log per date: it updates the existing non-goal row for that date, otherwise
     * it inserts a new one.
     */
    public void createBodyStats(String date, double mWeight, double mBodyfat, double mChest, double mArms, double mWaist, double mCalves, double mHeight,
                                double mHips, double mThighs, double mShoulders, double mNeck, double mForearms) {
        // A null date means today, as formatted by SFunction.
        if (date == null)
            date = SFunction.getTodayString();
        Cursor c = mDb.rawQuery("SELECT _id FROM profile where mydate = ? AND _id<> 1", new String[]{date});
        if (c.getCount() >= 1) { // update
            c.moveToFirst();
            long rowid = c.getLong(0);
            c.close();

            Date mDate = null;
            try {
                mDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // logTime is local midnight of the date in epoch seconds, because the parse uses the
            // default time zone.
            int logTime = (int) (mDate.getTime() / 1000);

            ContentValues initialValues = new ContentValues();
            initialValues.put("weight", mWeight);
            initialValues.put("fatpercent", mBodyfat);
            initialValues.put("chest", mChest);
            initialValues.put("arms", mArms);
            initialValues.put("waist", mWaist);
            initialValues.put("calves", mCalves);
            initialValues.put("hips", mHips);
            initialValues.put("thighs", mThighs);
            initialValues.put("shoulders", mShoulders);
            initialValues.put("neck", mNeck);
            initialValues.put("forearms", mForearms);
            initialValues.put("height", mHeight);
            initialValues.put("logTime", logTime);
            initialValues.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

            // Every measurement column is overwritten, so a caller passing 0 clears that value for
            // the day.
            mDb.update("profile", initialValues, "_id=" + rowid, null);

        } else { // insert
            // New ids start after goals row 1, even before any goals are set.
            c = mDb.rawQuery("SELECT ifnull(max(_id),1) FROM profile where _id <100000", null);
            c.moveToFirst();
            long rowid = c.getLong(0);
            c.close();
            // ifnull makes the first new id 2, so _id 1 stays free for the goals row.
            rowid = rowid + 1;
            String day = SFunction.getTodayString();

            // The first placeholder sets mydate, and strftime with the utc modifier turns the same
            // date string from local midnight into epoch seconds for logTime.
            mDb.execSQL("INSERT INTO profile (mydate,logTime,height,weight,fatpercent,chest,arms,waist,calves,hips,thighs,shoulders,neck,forearms,mydate,_id,edit_time) VALUES(?"
                    + ",strftime('%s',?,'utc'),"
                    + mHeight
                    + ","
                    + mWeight
                    + ","
                    + mBodyfat
                    + ","
                    + mChest
                    + ","
                    + mArms
                    + ","
                    + mWaist
                    + ","
                    + mCalves
                    + ","
                    + mHips
                    + ","
                    + mThighs
                    + ","
                    + mShoulders
                    + ","
                    + mNeck
                    + ","
                    + mForearms
                    + ",?,"
                    + rowid
                    + ","
                    + (int) (System.currentTimeMillis() / 1000L) + ")", new String[]{date, date, day});
        }
    }

    /**
     * Writes body goals. When the goals row already exists, the row matching id is updated;
     * otherwise a new row with _id 1 is inserted.
     */
    public void setGoals(String date, int id, double mWeight, double mBodyfat, double mChest, double mArms, double mWaist, double mCalves, double mHips,
                         double mThighs, double mShoulders, double mNeck, double mForearms, double mHeight) {
        // Checks only whether row 1 exists. The update that follows targets id, which callers pass
        // as 1 for goals.
        Cursor c = mDb.rawQuery("SELECT * FROM profile where _id = 1", null);

        if (c.getCount() >= 1) { // update
            ContentValues initialValues = new ContentValues();
            initialValues.put("weight", mWeight);
            initialValues.put("fatpercent", mBodyfat);
            initialValues.put("chest", mChest);
            initialValues.put("arms", mArms);
            initialValues.put("waist", mWaist);
            initialValues.put("calves", mCalves);
            initialValues.put("hips", mHips);
            initialValues.put("thighs", mThighs);
            initialValues.put("shoulders", mShoulders);
            initialValues.put("neck", mNeck);
            initialValues.put("forearms", mForearms);
            initialValues.put("height", mHeight);
            initialValues.put("mydate", date);
            initialValues.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

            mDb.update("profile", initialValues, "_id=" + id, null);

        } else { // insert
            // The insert fixes _id at 1, the row that body-log queries exclude with _id<>1.
            mDb.execSQL("INSERT INTO profile (mydate,height,weight,fatpercent,chest,arms,waist,calves,hips,thighs,shoulders,neck,forearms,_id,edit_time) VALUES(?,"
                    + mHeight
                    + ","
                    + mWeight
                    + ","
                    + mBodyfat
                    + ","
                    + mChest
                    + ","
                    + mArms
                    + ","
                    + mWaist
                    + ","
                    + mCalves
                    + ","
                    + mHips
                    + ","
                    + mThighs
                    + ","
                    + mShoulders
                    + ","
                    + mNeck
                    + ","
                    + mForearms
                    + ",1,"
                    + (int) (System.currentTimeMillis() / 1000L) + ")", new String[]{date});
        }
        c.close();
    }

    /**
     * Deletes every profile row, including goals. The tracking entry uses removed_id 0 to stand
     * for the whole table.
     */
    public void cleanProfileTable() {
        mDb.execSQL("DELETE FROM profile");
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('profile',0,"
                + (int) (System.currentTimeMillis() / 1000L) + ")");
    }

    /**
     * Counts routines. The aggregate always returns one row, so the result is 0 when the table is
     * empty.
     */
    public int routineCount() {
        int count = 0;
        Cursor mCursor = mDb.rawQuery("select count(*) from routinepackage", null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
        }
        mCursor.close();
        return count;
    }

    /**
     * Returns null when no routine has this id.
     */
    public String fetchRoutineName(int id) {
        Cursor mCursor = mDb.query("routinePackage", new String[]{"name"}, "_id=" + id, null, null, null, null);
        String name = null;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            name = mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
        }
        mCursor.close();
        return name;
    }

    /**
     * All routines sorted case-insensitively by name, positioned on the first row for the caller,
     * who closes it.
     */
    public Cursor fetchAllRoutines() {
        Cursor mCursor =
                mDb.query("routinePackage", new String[]{"_id", "focus", "name", "dayaweek", "difficulty"}, null, null, null, null, "UPPER(name) asc");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * The cursor is left open for the caller, and it is moved only when a row exists. hasRoutine
     * relies on its count.
     */
    public Cursor fetchRoutine(int id) {
        // Create a cursor
        Cursor mCursor = mDb.query("routinePackage", null, "_id=" + id, null, null, null, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Picks the first routine SQLite returns (no ORDER BY) as the current routine and returns its
     * id, or 0 when there are none.
     */
    public int autoSetDefaultRoutine() {
        int routineID = 0;
        Cursor c = mDb.rawQuery("select _id from routinepackage limit 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            routineID = c.getInt(0);
            c.close();

            ContentValues args = new ContentValues();
            args.put("currentRoutine", routineID);
            args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

            // No where clause, so every settings row gets this routine, not only row 1.
            mDb.update("setting", args, null, null);
        }
        return routineID;
    }

    /**
     * Opens a full routine cursor only to test its row count, then closes it on both paths.
     */
    public boolean hasRoutine(int packageID) {
        Cursor c = fetchRoutine(packageID);
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Creates a local routine with the next id below 100000 and returns that id. Name and
     * description are bound as parameters.
     */
    public int createRoutine(String name, int difficulty, int type, int frequency, int dType, String Desc) {
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM routinePackage where _id<100000", null);
        c.moveToFirst();
        int rowid = c.getInt(0);
        c.close();
        rowid = rowid + 1;

        mDb.execSQL("INSERT INTO routinePackage (name,difficulty,focus,dayaweek,daytype,description,_id,edit_time) VALUES(?," + difficulty + "," + type + ","
                + frequency + "," + dType + ",?," + rowid + "," + (int) (System.currentTimeMillis() / 1000L) + ")", new String[]{name, Desc});

        return rowid;
    }

    /**
     * Imports a routine under a new id and returns that id. The id is the current epoch second, or
     * max id plus one when that is not larger, so imports stay above the locally numbered range.
     */
    public int downloadRoutine(String name, int difficulty, int type, int frequency, int dType, String Desc) {
        int rowid = (int) (System.currentTimeMillis() / 1000L);
        StringBuilder newName = new StringBuilder(name);

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM routinePackage", null);
        int maxid = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            maxid = c.getInt(0);
        }

        if (maxid >= rowid)
            rowid = maxid + 1;

        c.close();

        c = mDb.rawQuery("SELECT * FROM routinePackage where name=?", new String[]{newName.toString()});
        // Appends stars until the name is unused. For example, if Push and Push* both exist, the
        // import is named Push**.
        while (c.getCount() > 0) {
            newName.append("*");
            c.close();
            c = mDb.rawQuery("SELECT * FROM routinePackage where name=?", new String[]{newName.toString()});
        }
        c.close();

        mDb.execSQL("INSERT INTO routinePackage (name,difficulty,focus,dayaweek,daytype,description,_id,edit_time) VALUES(?," + difficulty + "," + type + ","
                + frequency + "," + dType + ",?," + rowid + "," + (int) (System.currentTimeMillis() / 1000L) + ")", new String[]{newName.toString(), Desc});
        return rowid;
    }

    /**
     * Same import as the String version. The Spanned description is stored through toString, which
     * keeps its text but not its styling.
     */
    public int downloadRoutine(String name, int difficulty, int type, int frequency, int dType, Spanned Desc) {
        int rowid = (int) (System.currentTimeMillis() / 1000L);
        StringBuilder newName = new StringBuilder(name);

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM routinePackage", null);
        int maxid = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            maxid = c.getInt(0);
        }

        if (maxid >= rowid)
            rowid = maxid + 1;
        c.close();

        c = mDb.rawQuery("SELECT * FROM routinePackage where name=?", new String[]{newName.toString()});
        while (c.getCount() > 0) {
            newName.append("*");
            c.close();
            c = mDb.rawQuery("SELECT * FROM routinePackage where name=?", new String[]{newName.toString()});
        }
        c.close();

        mDb.execSQL("INSERT INTO routinePackage (name,difficulty,focus,dayaweek,daytype,description,_id,edit_time) VALUES(?," + difficulty + "," + type + ","
                + frequency + "," + dType + ",?," + rowid + "," + (int) (System.currentTimeMillis() / 1000L) + ")", new String[]{newName.toString(), Desc.toString()});
        return rowid;
    }

    /**
     * Copies a routine under a new local id and a unique starred name, then copies each of its
     * workout days into the new routine.
     */
    public void duplicateRoutine(int routineId) {
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM routinePackage where _id<100000", null);
        c.moveToFirst();
        int rowid = c.getInt(0);
        c.close();
        rowid = rowid + 1;

        // The source row must exist; its values are read below after the move.
        Cursor c2 = mDb.rawQuery("SELECT * FROM routinePackage where _id =" + routineId, null);
        c2.moveToFirst();
        c.close();

        StringBuilder newName = new StringBuilder(c2.getString(c2.getColumnIndexOrThrow("name")));

        c = mDb.rawQuery("SELECT * FROM routinePackage where name=?", new String[]{newName.toString()});
        while (c.getCount() > 0) {
            newName.append("*");
            c.close();
            c = mDb.rawQuery("SELECT * FROM routinePackage where name=?", new String[]{newName.toString()});
        }
        c.close();

        // Difficulty, focus, days per week and day type come from the source row. Only the name
        // and description are bound.
        mDb.execSQL("INSERT INTO routinePackage (name,difficulty,focus,dayaweek,daytype,description,_id,edit_time) VALUES(?,"
                + c2.getInt(c2.getColumnIndexOrThrow("difficulty")) + "," + c2.getInt(c2.getColumnIndexOrThrow("focus")) + ","
                + c2.getInt(c2.getColumnIndexOrThrow("dayaweek")) + "," + c2.getInt(c2.getColumnIndexOrThrow("daytype")) + ",?," + rowid + ","
                + (int) (System.currentTimeMillis() / 1000L) + ")", new String[]{newName.toString(), c2.getString(c2.getColumnIndexOrThrow("description"))});

        c2.close();

        Cursor c3 = mDb.rawQuery("SELECT _id from workout where package =" + routineId, null);
        c3.moveToFirst();
        while (!c3.isAfterLast()) {
            // Passes the new routine id as toWorkoutId, so each copied day is filed under the new
            // routine instead of the original.
            duplicateWorkoutDay(c3.getInt(0), rowid);
            c3.moveToNext();
        }
        c3.close();
    }

    /**
     * Despite its name, this edits a routinePackage row. False means no routine has rowId.
     */
    public boolean updateWorkOut(int rowId, String name, int difficulty, int type, int frequency, int dType, String Desc) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        args.put("difficulty", difficulty);
        args.put("focus", type);
        args.put("dayaweek", frequency);
        args.put("daytype", dType);
        args.put("description", Desc);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        return mDb.update("routinePackage", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Deletes a routine, then each of its workout days, then each day's items, logging every
     * removal in deletetracking under its own table name.
     */
    public void deleteRoutine(int rowId) {
        mDb.execSQL("delete from routinePackage where _id=" + rowId);
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('routinepackage'," + rowId + ","
                + (int) (System.currentTimeMillis() / 1000L) + ")");
        // Days are found after the routine row is gone; this works because the query reads
        // workout.package, not the routine table.
        Cursor c = mDb.rawQuery("select _id from workout where package=" + rowId, null);
        int count = c.getCount();
        if (count > 0)
            c.moveToFirst();

        for (int i = 0; i < count; i++) {
            int workoutId = c.getInt(0);

            mDb.execSQL("delete from workout where _id=" + workoutId);
            mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('workout'," + workoutId + ","
                    + (int) (System.currentTimeMillis() / 1000L) + ")");

            Cursor c2 = mDb.rawQuery("select _id from workoutexerciselist where belongplan=" + workoutId, null);
            int exerciseCount = c2.getCount();
            if (exerciseCount > 0)
                c2.moveToFirst();

            for (int j = 0; j < exerciseCount; j++) {
                int exerciseId = c2.getInt(0);
                mDb.execSQL("delete from workoutexerciselist where _id=" + exerciseId);
                mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('workoutexerciselist'," + exerciseId + ","
                        + (int) (System.currentTimeMillis() / 1000L) + ")");
                c2.moveToNext();
            }
            c2.close();
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Newest log for this exercise at this day item, by date and then id. Returns null when there
     * is none.
     */
    public String getLastLog(int exerciseID, int belongSys, int day_item_id) {
        String logs = null;
        Cursor c = mDb.rawQuery("SELECT logs FROM exerciseLogs where eid = " + exerciseID + " AND belongSys = " + belongSys + " AND day_item_id = "
                + day_item_id + " order by mydate desc,_id desc limit 1", null);
        if (c.moveToFirst()) {
            logs = c.getString(0);
        }
        c.close();
        return logs;
    }

    /**
     * Newest log for the exercise across all day items. Returns null when there is none.
     */
    public String getLastLog(int exerciseID, int belongSys) {
        String logs = null;
        Cursor c = mDb.rawQuery("SELECT logs FROM exerciseLogs where eid =" + exerciseID + " AND belongSys = " + belongSys + " order by mydate desc,_id desc limit 1",
                null);
        if (c.moveToFirst()) {
            logs = c.getString(0);
        }
        c.close();
        return logs;
    }

    /**
     * Returns an empty string, not null, when the log id does not exist.
     */
    public String getSingleLog(int logID) {
        String logs = "";
        Cursor c = mDb.query("exerciseLogs", new String[]{"logs"}, "_id =" + logID, null, null, null, null, "1");
        if (c.getCount() == 1) {
            c.moveToFirst();
            logs = c.getString(0);
        }
        c.close();
        return logs;
    }

    /**
     * Returns exercise id, belongSys and date as strings. All three are empty when the log id does
     * not exist.
     */
    public String[] getInfoForCardioLogs(int id) {
        String[] info = {"", "", ""};
        Cursor c = mDb.rawQuery("SELECT eid, belongSys, mydate FROM exerciseLogs WHERE _id = " + id, null);
        if (c.moveToFirst()) {
            info[0] = c.getString(0);
            info[1] = c.getString(1);
            info[2] = c.getString(2);
        }
        c.close();
        return info;
    }

    /**
     * Stores a set log, computes its record value, ties it to a session, then recomputes the
     * exercise's best record and that session's totals. Returns the new log id.
     */
    public long createExerciseLog(String date, int exerID, String exerName, String mylogs, int belongSys, int recordtype, int dayItemId, int sessionId)
            throws ParseException {

        double myrecord = 0;
        double tempRecord;
        int r;
        String finalDate;

        if (date == null) {
            finalDate = SFunction.getTodayString();
        } else {
            finalDate = date;
        }

        int mySessionID = sessionId;

        // A session id of 0 means attach to the latest session on that day, or create a one-hour
        // session at local midnight when none exists.
        if (mySessionID == 0) {
            mySessionID = findLastSessionID(finalDate);
            if (mySessionID == 0)
                mySessionID = create1HourSession(finalDate);
        }

        StringTokenizer st = new StringTokenizer(mylogs, ",");
        StringTokenizer st2;

        // Record value by type: 1 is the highest rep count, 0 is the best estimated one-rep max,
        // and any higher type leaves it at 0.
        if (recordtype <= 1) {
            if (recordtype == 1) {
                // w x r,w x r,w x r
                while (st.hasMoreTokens()) {
                    // get a set weight *reps
                    st2 = new StringTokenizer(st.nextToken(), "x");
                    // The weight part of each set is skipped. A set without a rep part throws
                    // NoSuchElementException and nothing is stored.
                    st2.nextToken();
                    int reps = Integer.parseInt(st2.nextToken());
                    tempRecord = reps;
                    if (tempRecord > myrecord) {
                        myrecord = tempRecord;
                    }
                }
            } else {
                while (st.hasMoreTokens()) {
                    // get a set weight *reps
                    st2 = new StringTokenizer(st.nextToken(), "x");
                    double weight = Double.parseDouble(st2.nextToken());
                    int reps = Integer.parseInt(st2.nextToken());

                    // Epley estimate. For example, 100x5 gives 100 × (1 + 5/30) = 116.67 before
                    // truncation, while a single rep counts as its own weight.
                    if (reps != 1) {
                        // epley
                        tempRecord = (weight * (1 + 1.0 * reps / 30));
                    } else {
                        tempRecord = weight;
                    }

                    // get only 2 decimal
                    r = (int) (tempRecord * 100);
                    tempRecord = r / 100.0;

                    if (tempRecord > myrecord) {
                        myrecord = tempRecord;
                    }
                }
            }
        }

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM exerciseLogs where _id < 100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid = rowid + 1;

        // With no date, logTime is now. With a date, logTime is local midnight of that date in
        // epoch seconds.
        if (date == null) {
            mDb.execSQL("INSERT INTO exerciseLogs (ename,eid,logs,record,mydate,_id,belongSys,day_item_id,edit_time,belongsession,logTime) VALUES(?," + exerID
                    + ",?," + myrecord + ",?," + rowid + "," + belongSys + "," + dayItemId + ",strftime('%s','now')," + mySessionID
                    + ",strftime('%s','now')" + ");", new String[]{exerName, mylogs, finalDate});
        } else {
            mDb.execSQL("INSERT INTO exerciseLogs (ename,eid,logs,record,mydate,_id,belongSys,day_item_id,edit_time,belongsession,logTime) VALUES(?," + exerID
                    + ",?," + myrecord + ",?," + rowid + "," + belongSys + "," + dayItemId + ",strftime('%s','now')," + mySessionID + ",strftime('%s',?,'utc')"
                    + ");", new String[]{exerName, mylogs, date, date});
        }
        // Best record is recomputed from all logs of the exercise, not only the new one.
        reCalculate1RM(exerID, belongSys);

        // Uses the session's stored end and measured rest time to refresh its totals.
        updateSession(mySessionID, true, true);

        return rowid;
    }

    // record the highest setdone
    public void updateSetDone(int dayItemId, int recordType, int sessionID) {
        String logs;
        int tempCount;
        Cursor c;
        // Stays 0 when the day item has no logs in this session, which writes setdone 0.
        int setDone = 0;

        // Only logs from this session count, so progress in earlier sessions does not carry over.
        c = mDb.rawQuery("SELECT logs FROM exerciseLogs where day_item_id=" + dayItemId + " and belongsession=" + sessionID, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                logs = c.getString(0);
                StringTokenizer st = new StringTokenizer(logs, ",");
                // For weight x reps logs each comma token is one set. For example,
                // "100x8,100x6,90x5" counts 3.
                tempCount = st.countTokens();

                // Other types use five fields per set, so 10 tokens count as 2 sets.
                if (recordType > 1)
                    tempCount = tempCount / 5;

                if (tempCount > setDone)
                    setDone = tempCount;
                c.moveToNext();
            }
        }

        ContentValues args = new ContentValues();
        args.put("setdone", setDone);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        // setdonetime lets getSetDone discard counts written on an earlier day.
        args.put("setdonetime", (int) (System.currentTimeMillis() / 1000L));
        mDb.update("workoutexerciselist", args, " _id=" + dayItemId, null);
        c.close();
    }

    public Cursor getLogsOver30Days(int exerciseId) {
        long now = System.currentTimeMillis()/1000L;
        // 2592000 is 30 × 86400, thirty days of seconds back from now.
        long thirtyDaysAgo = now - 2592000L;// Seconds in 30 days
        // Only system exercises (belongSys 1). At most the 30 newest logs, newest first.
        Cursor c = mDb.rawQuery("SELECT * FROM exerciseLogs WHERE eid = " + exerciseId + " AND belongSys = 1 AND (logTime <= " + now + " AND logTime >= " + thirtyDaysAgo +") ORDER BY logTime DESC LIMIT 30", null);
        if (c.getCount()>0)
            c.moveToFirst();
        return c;
    }

    /**
     * System exercise logs from startTime up to now, oldest first. The cursor is positioned on the
     * first row when one exists.
     */
    public Cursor getLogs(int exerciseId, int startTime) {
        long now = System.currentTimeMillis() / 1000L;
        Cursor c = mDb.rawQuery("SELECT * FROM exerciseLogs WHERE eid = " + exerciseId + " AND belongSys = 1 AND (logTime <= " + now +
                " AND logTime >= " + startTime + ") ORDER BY logTime ASC", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Appends one cardio row with the next local id and returns it. Only the date is bound as a
     * parameter.
     */
    public long createCardioLog(double calories, double distance, double speed, int duration, double lap, int belongSys,
                                String mydate, int exerID, long weeklyLogId) {

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM cardioLogs where _id < 100000", null);
        c.moveToFirst();
        long rowId = c.getLong(0);
        c.close();
        rowId = rowId + 1;

        String queryStr = "INSERT INTO cardioLogs (_id, lap, duration, speed, distance, " +
                "calorie, edit_time, belongSys, 'mydate', eid) VALUES( " + rowId + ", " +
                lap + ", " + duration + ", " + speed + ", " + distance + ", " + calories + ", " +
                (int) (System.currentTimeMillis() / 1000L) + ", " + belongSys + ", ?, " + exerID + " );";
        mDb.execSQL(queryStr, new String[]{mydate});

        return rowId;
    }

    public void updateCardioLog(double calories, double distance, double speed, int duration,
                                double lap, long weeklyLogId, String date, int exerID, int belongSys) {

        // No _id is given, so whether this replaces an existing row or adds a new one depends on
        // the table's unique constraints.
        String queryStr = "INSERT OR REPLACE INTO cardioLogs (lap, duration, speed, distance, " +
                "calorie, edit_time, belongSys, mydate, eid) VALUES (" +
                lap + ", " + duration + ", " + speed + ", " + distance + ", " + calories + ", " +
                (int) (System.currentTimeMillis() / 1000L) + ", " + belongSys + ", ?, " + exerID + ");";
        mDb.execSQL(queryStr, new String[]{date});
    }

    /**
     * Totals calories, distance, laps and duration over the day's logs for one exercise and
     * averages the speed into one cardio row. It creates a row from the passed values when there
     * are no logs that day.
     */
    public void calcCardioLog(double calorie, double distance, double speed, int duration, double lap,
                              long weeklyLogId, String editDate, int exerciseID, int belongSys) throws ParseException {

        double maxCal = 0;
        double maxDist = 0;
        double tSpeed = 0;
        double maxLap = 0;
        int maxDur = 0;

        double cl_cal = 0;
        double cl_dist = 0;
        double cl_speed = 0;
        double cl_lap = 0;
        int cl_dur = 0;

        int count = 1;

        Function f = new Function();

        String tLog;
        Cursor mCursor = mDb.rawQuery("SELECT logs FROM exerciseLogs WHERE eid = " + exerciseID + " AND belongSys = " + belongSys
                + " AND mydate = ?", new String[]{editDate});
        if (mCursor.getCount() >= 1) {

            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                tLog = mCursor.getString(mCursor.getColumnIndexOrThrow("logs"));

                // Set count and per-set parsing come from Function. Each parsed set yields
                // calorie, distance, speed, lap and duration in that order.
                int setCount = f.countNumberOfSets(tLog);

                for (int i = 1; i <= setCount; i++) {
                    String[] logArray = f.parseLogWithSetIndex(tLog, i);

                    try {
                        cl_cal = Double.parseDouble(logArray[0]);
                        cl_dist = Double.parseDouble(logArray[1]);
                        cl_speed = Double.parseDouble(logArray[2]);
                        cl_lap = Double.parseDouble(logArray[3]);
                        cl_dur = Integer.parseInt(logArray[4]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    maxCal += cl_cal;
                    maxDist += cl_dist;
                    tSpeed += cl_speed;
                    maxLap += cl_lap;
                    maxDur += cl_dur;
                    count++;
                }
                mCursor.moveToNext();
            }
            mCursor.close();

            // The speed average divides by the number of log rows, not by the number of sets
            // parsed.
            count = mCursor.getCount();
            // Truncated to two decimals. For example, speeds summing to 21.005 over 2 rows give
            // 10.5.
            double avgSpeed = (int) (tSpeed / count * 100) / 100.0;

            updateCardioLog(maxCal, maxDist, avgSpeed, maxDur, maxLap, weeklyLogId, editDate, exerciseID, belongSys);

        } else {
            mCursor.close();
            // new log
            createCardioLog(calorie, distance, speed, duration, lap, belongSys, editDate, exerciseID, weeklyLogId);
        }
    }

    /*
     * calc cardio log should be in try...catch block because of format of log
     */
    public boolean recalcCardioLog(int exerciseId, int belongSys, String date) {

        // Rebuilds the day's single cardio row from the day's logs. Returns true when there is
        // nothing left worth keeping for that date.
        double maxCal = 0;
        double maxDist = 0;
        double tSpeed = 0;
        double maxLap = 0;
        int maxDur = 0;

        double cl_cal = 0;
        double cl_dist = 0;
        double cl_speed = 0;
        double cl_lap = 0;
        int cl_dur = 0;

        int counter = 0;

        double avgSpeed;
        long logId = 0;
        long wLogId = 0;

        boolean toDelete = false;

        Function f = new Function();

        String tLog;
        Cursor mCursor = mDb.rawQuery("SELECT logs,_id FROM exerciseLogs WHERE mydate = ? AND eid = " + exerciseId + " AND belongSys = "
                + belongSys, new String[]{date});

        // Each log row can hold several five-field sets, all summed into one set of totals.
        if (mCursor.getCount() >= 1) {
            // collapse the day's cardio logs into one
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                tLog = mCursor.getString(mCursor.getColumnIndexOrThrow("logs"));
                logId = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));

                int setCount = f.countNumberOfSets(tLog);

                for (int i = 1; i <= setCount; i++) {
                    String[] logArray = f.parseLogWithSetIndex(tLog, i);

                    try {
                        cl_cal = Double.parseDouble(logArray[0]);
                        cl_dist = Double.parseDouble(logArray[1]);
                        cl_speed = Double.parseDouble(logArray[2]);
                        cl_lap = Double.parseDouble(logArray[3]);
                        cl_dur = Integer.parseInt(logArray[4]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    maxCal += cl_cal;
                    maxDist += cl_dist;
                    tSpeed += cl_speed;
                    maxLap += cl_lap;
                    maxDur += cl_dur;
                    counter++;

                }
                mCursor.moveToNext();
            }
            // As in calcCardioLog, speed is averaged per log row. For example, two rows with
            // speeds 10 and 12 give 11.0.
            counter = mCursor.getCount();

            avgSpeed = (int) (tSpeed / counter * 100) / 100.0;

            // if all values are 0, mark for deletion
            if (maxCal <= 0 && maxDist <= 0 && avgSpeed <= 0 && maxLap <= 0 && maxDur <= 0) {
                // All totals zero or less: nothing is written and true is returned.
                toDelete = true;
            } else {
                updateCardioLog(maxCal, maxDist, avgSpeed, maxDur, maxLap, wLogId, date, exerciseId, belongSys);
            }
        } else if (mCursor.getCount() == 0) {
            // No logs that day also returns true.
            toDelete = true;
        }

        mCursor.close();

        return toDelete;
    }

    /**
     * Rewrites a log and its record value, reassigns it to a session on its new date (or keeps its
     * old one), then refreshes records, today's set count and the totals of both sessions.
     */
    public void updateExerciseLog(int logID, String date, int exerID, String exerName, String mylogs, int belongSys, int recordtype) throws ParseException {
        double myrecord = 0;
        double tempRecord;
        String oldDateString = null;

        int oldSessionID = 0;

        boolean needNewSession = false;

        Cursor c = fetchExerciseLogsByID(logID);
        // oldSessionID and oldDateString stay 0 and null when the log id does not exist.
        if (c.moveToFirst()) {
            oldSessionID = c.getInt(c.getColumnIndexOrThrow("belongsession"));
            oldDateString = c.getString(c.getColumnIndexOrThrow("mydate"));
        }
        c.close();

        int sessionID;

        // A new date moves the log to that day's latest session. A null date keeps its current
        // session.
        if (date != null) {
            sessionID = findLastSessionID(date);
        } else {
            sessionID = oldSessionID;
        }

        // A session id that is zero, or that points at a deleted session, needs a replacement
        // one-hour session.
        if (sessionID > 0) {
            Cursor c2 = mDb.rawQuery("select * from workoutsession where _id=" + sessionID, null);
            if (c2.getCount() < 1)
                needNewSession = true;
            c2.close();
        } else {
            needNewSession = true;
        }

        if (needNewSession) {
            if (date != null) {
                sessionID = create1HourSession(date);
            } else {
                // Without a new date, the replacement session is placed on the log's stored date.
                sessionID = create1HourSession(oldDateString);
            }
        }

        StringTokenizer st = new StringTokenizer(mylogs, ",");
        StringTokenizer st2;
        // Same record rules as createExerciseLog: reps for type 1, truncated Epley for type 0, 0
        // otherwise.
        if (recordtype < 2) {
            if (recordtype == 1) {
                // w x r,w x r,w x r
                while (st.hasMoreTokens()) {
                    // get a set weight *reps
                    st2 = new StringTokenizer(st.nextToken(), "x");
                    st2.nextToken();
                    int reps = Integer.parseInt(st2.nextToken());
                    tempRecord = reps;
                    if (tempRecord > myrecord) {
                        myrecord = tempRecord;
                    }
                }
            } else {
                while (st.hasMoreTokens()) {
                    // get a set weight *reps
                    st2 = new StringTokenizer(st.nextToken(), "x");
                    double weight = Double.parseDouble(st2.nextToken());
                    int reps = Integer.parseInt(st2.nextToken());

                    if (reps == 1) {
                        tempRecord = weight;
                    } else {
                        // epley
                        tempRecord = (weight * (1 + 1.0 * reps / 30));
                    }
                    // get only 2 decimal
                    int r = (int) (tempRecord * 100);
                    tempRecord = r / 100.0;

                    if (tempRecord > myrecord) {
                        myrecord = tempRecord;
                    }
                }
            }
        }

        // Without a date only logs, record and session change. With a date, mydate and logTime
        // (local midnight) move as well.
        if (date == null) {
            mDb.execSQL("update exerciseLogs set logs=?,record=" + myrecord + ",edit_time=strftime('%s','now')" + ",belongsession="
                    + sessionID + " where _id=" + logID, new String[]{mylogs});
        } else {
            mDb.execSQL("update exerciseLogs set logs=?,mydate=?,record=" + myrecord
                    + ",edit_time=strftime('%s','now')," + "logTime=strftime('%s',?,'utc')," + "belongsession=" + sessionID + " where _id="
                    + logID, new String[]{mylogs, date, date});
        }

        // Re-Calculate 1RM
        reCalculate1RM(exerID, belongSys);

        // today's workout set done
        String todayString = SFunction.getTodayString();
        // Only edits dated today refresh the day item's set count. A null date never equals the
        // today string.
        if (todayString.equals(date)) {
            int dayItemId = getDayItemId(logID);
            if (dayItemId > 0) {
                updateSetDone(dayItemId, recordtype, sessionID);
            }
        }
        // Both the new and the previous session are recalculated, so totals move with the log.
        updateSession(sessionID, true, true);
        if (oldSessionID != sessionID) {
            updateSession(oldSessionID, true, true);
        }

    }

    /**
     * Returns 0 when the log id does not exist.
     */
    public int getSessionByLogID(int logID) {
        int sessionID = 0;
        Cursor mCursor = mDb.rawQuery("select belongsession from exerciselogs where _id=" + logID, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            sessionID = mCursor.getInt(0);
        }
        mCursor.close();

        return sessionID;
    }

    /**
     * Finds today's newest log id for this exercise at this day item, or 0. Today is the device's
     * local date.
     */
    public long findLastExerciseInSuperset(int exerID, int beSys, int day_item_id) {

        long exerciseID = 0;

        // find exercise done for today, return the newest _id
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        String todayString = dateFormat.format(date);

        Cursor mCursor = mDb.query("exerciseLogs", new String[]{"_id"}, "eid =" + exerID + " and belongSys=" + beSys + " and mydate = '" + todayString
                + "' AND day_item_id = " + day_item_id, null, null, null, "_id DESC", "1");

        if (mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
            exerciseID = mCursor.getLong(0);
        }
        mCursor.close();

        return exerciseID;
    }

    /**
     * Replaces a log's sets and record value. Type 1 keeps the most reps, type 0 the best
     * truncated Epley estimate, and other types store 0.
     */
    public void updateLogsInLogsExercise(long rowid, String log, int recordtype) {
        double myrecord = 0;
        double tempRecord;

        StringTokenizer st = new StringTokenizer(log, ",");
        StringTokenizer st2;
        if (recordtype == 1) {
            while (st.hasMoreTokens()) {
                // get a set weight *reps
                st2 = new StringTokenizer(st.nextToken(), "x");
                st2.nextToken();
                int reps = Integer.parseInt(st2.nextToken());
                tempRecord = reps;
                if (tempRecord > myrecord) {
                    myrecord = tempRecord;
                }
            }

        } else if (recordtype == 0) {
            while (st.hasMoreTokens()) {
                // get a set weight *reps
                st2 = new StringTokenizer(st.nextToken(), "x");
                double weight = Double.parseDouble(st2.nextToken());
                int reps = Integer.parseInt(st2.nextToken());
                // epley; as in createExerciseLog, a single rep counts as its weight
                tempRecord = reps == 1 ? weight : (weight * (1 + 1.0 * reps / 30));
                // get only 2 decimal
                int r = (int) (tempRecord * 100);
                tempRecord = r / 100.0;

                if (tempRecord > myrecord) {
                    myrecord = tempRecord;
                }
            }
        }

        mDb.execSQL("update exerciseLogs set logs =?,record=" + myrecord + ",edit_time=" + (int) (System.currentTimeMillis() / 1000L)
                + " where _id =" + rowid + ";", new String[]{log});

    }

    /**
     * Replaces a log's sets and stores its highest rep count as the record, whatever the exercise
     * type.
     */
    public void updateRepLogsInLogsExercise(long rowid, String log) {
        double myrecord = 0;
        double tempRecord;

        StringTokenizer st = new StringTokenizer(log, ",");
        StringTokenizer st2;
        while (st.hasMoreTokens()) {
            // get a set weight *reps
            st2 = new StringTokenizer(st.nextToken(), "x");
            st2.nextToken();
            int reps = Integer.parseInt(st2.nextToken());
            tempRecord = reps;
            if (tempRecord > myrecord) {
                myrecord = tempRecord;
            }
        }

        mDb.execSQL("update exerciseLogs set logs =?,record=" + myrecord + ",edit_time=" + (int) (System.currentTimeMillis() / 1000L)
                + " where _id =" + rowid + ";", new String[]{log});

    }

    /**
     * The best record is the largest record value over every log of the exercise, whatever its
     * date, so deleting the best log lowers it.
     */
    public void reCalculate1RM(int exerciseID, int belongSys) {
        Cursor c = mDb.rawQuery("SELECT max(record) FROM exerciseLogs where eid =" + exerciseID + " AND belongSys = " + belongSys, null);
        c.moveToFirst();
        double record = c.getDouble(0);
        c.close();

        // Updates the record row or creates one. recordReachTime is only set when a new record row
        // is created.
        setExerciseRecord(exerciseID, belongSys, record);
    }

    /**
     * Deletes all exercise logs, logs that as table-wide id 0, and zeroes every stored record,
     * since records are derived from logs.
     */
    public void clearLogs() {
        mDb.execSQL("delete from exerciseLogs");
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('exerciselogs',0,"
                + (int) (System.currentTimeMillis() / 1000L) + ")");
        // data are in exerciserecord is got from logs, need to be recalculated
        mDb.execSQL("UPDATE exerciserecord SET record = 0,recordReachTime=0, edit_time = " + (int) (System.currentTimeMillis() / 1000L));
    }

    /**
     * Date and record of every log for one exercise, oldest date first.
     */
    public Cursor fetchLogsByExerciseID(int eID, int belongSys) {
        Cursor mCursor = mDb.query("exerciselogs", new String[]{"mydate", "record"}, "eid=" + eID + " AND belongSys=" + belongSys, null, null, null,
                "mydate ASC");
        if (mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Full row of one log. The cursor is positioned on it when it exists and is left open for the
     * caller.
     */
    public Cursor fetchExerciseLogsByID(int _id) {
        Cursor mCursor = mDb.rawQuery("SELECT * FROM exerciseLogs WHERE _id =" + _id, null);
        if (mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Sets, date and record of each log for one exercise in ascending date order.
     */
    public Cursor fetchExerciseLogs(int eID, int belongSys) {
        Cursor mCursor = mDb.rawQuery("select logs,mydate,record from exerciselogs where eid =" + eID + " and belongSys=" + belongSys + " order by mydate asc",
                null);
        if (mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * One row per date. SQLite pairs the max(record) aggregate with the logs of the row that holds
     * that maximum.
     */
    public Cursor fetchExerciseLogsMaxRecord(int eID, int belongSys) {
        Cursor mCursor = mDb.rawQuery(
                        "SELECT logs, mydate, max(record) FROM exerciselogs " +
                        "WHERE eid =" + eID + " " +
                        "AND belongSys=" + belongSys + " " +
                        "GROUP BY mydate " +
                        "ORDER BY mydate asc",
                null);

        if (mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Newest log row for the exercise, or null instead of an empty cursor. A non-null result is
     * positioned and open.
     */
    public Cursor fetchLastCardioLogs(int eID, int belongSys) {
        Cursor mCursor = mDb.rawQuery("select * from exerciselogs where eid =" + eID + " and belongSys=" + belongSys + " order by mydate desc,_id desc limit 1",
                null);
        if (mCursor.getCount() > 0)
            mCursor.moveToFirst();
        else {
            mCursor.close();
            mCursor = null;
        }
        return mCursor;
    }

    public Cursor fetchCardioLogs(int eID, int belongSys, int graphType) {
        String exerciseType = "";

        // Graph types 1 to 5 map to the calorie, distance, speed, duration and lap columns.
        switch (graphType) {
            case 1: // Calories
                exerciseType = "calorie";
                break;

            case 2: // Distance
                exerciseType = "distance";
                break;

            case 3: // Speed
                exerciseType = "speed";
                break;

            case 4: // Duration
                exerciseType = "duration";
                break;

            case 5: // Laps
                exerciseType = "lap";
                break;
        }

        String query = "SELECT " + exerciseType + ", mydate" + " FROM cardioLogs"
                + " WHERE eid = " + eID + " AND belongSys = " + belongSys + " ORDER BY mydate, _id";

        Cursor mCursor = mDb.rawQuery(query, null);

        if (mCursor.getCount() >= 1)
            mCursor.moveToFirst();

        return mCursor;
    }

    /**
     * All five cardio measures with their dates for one exercise, in date then id order.
     */
    public Cursor fetchCardioLogs(int eID, int belongSys) {
        String query = "SELECT calorie, distance, speed, duration, lap, mydate"
                + " FROM cardioLogs" + " WHERE eid = " + eID + " AND belongSys = " + belongSys + " ORDER BY mydate, _id";

        Cursor mCursor = mDb.rawQuery(query, null);

        if (mCursor.getCount() >= 1)
            mCursor.moveToFirst();

        return mCursor;
    }

    /**
     * Every log of one exercise, newest date first, positioned on the first row when one exists.
     */
    public Cursor fetchByExerciseLogsByIDReverse(int eID, int belongSys) {
        Cursor mCursor = mDb.rawQuery("select * from exerciselogs where eid =" + eID + " and belongSys=" + belongSys + " order by mydate desc", null);
        if (mCursor.getCount() >= 1) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Builds, but does not run, the week query for exercise logs with image and body part from the
     * matching exercise table. The long literal keeps the week span in long arithmetic.
     */
    public String fetchWeekLogs(long startDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date start = new Date(startDate);
        String startString = myFormat.format(start);
        String endDayString = myFormat.format(new Date(startDate + 60 * 60 * 24 * 7 * 1000L));

        String queryString = "select exerciselogs.*,sysexercises.image1,exercise.bodypart"
            + " from exerciselogs left join sysexercises on exerciselogs.eid = sysexercises._id"
            + " left join exercise on exerciselogs.eid = exercise._id"
            + " where mydate >='" + startString + "' and mydate<'" + endDayString + "' order by mydate desc";
        return queryString;
    }

    /**
     * Exercise logs from startTime onward joined to both exercise tables. An endTime of 0 leaves
     * the range open, and an exerciseID of 0 includes every exercise.
     */
    public Cursor getExerciseLogs(int startTime, int endTime, int exerciseID, int belongSys) {
        String endTimePhrase;
        String exercisePhrase;
        if (endTime == 0) {
            endTimePhrase = "";
        } else {
            endTimePhrase = " and logTime<" + endTime + " ";
        }

        if (exerciseID == 0) {
            exercisePhrase = "";
        } else {
            exercisePhrase = " and eid=" + exerciseID + " and belongSys=" + belongSys;
        }

        Cursor c = mDb.rawQuery("select EL.belongSys,EL.logs,EL.logTime,SE.bodypart,SE.recordtype,CE.bodypart,CE.recordtype "
                        + "from exerciseLogs as EL left join sysExercises as SE on (EL.eid=SE._id) left join exercise as CE on "
                        + "(EL.eid=CE._id) where logTime >=" + startTime + endTimePhrase + exercisePhrase, null);

        return c;
    }

    /**
     * Logs from the local midnight that starts a window of lengthInDay days ending today.
     */
    public Cursor getExerciseLogs(int lengthInDay, int exerciseID, int belongSys) {
        int startTime = getStartTime(lengthInDay);

        return getExerciseLogs(startTime, 0, exerciseID, belongSys);

    }

    public Cursor getExerciseLogs(int startTime) {
        return getExerciseLogs(startTime, 0, 0, 0);
    }

    private int getStartTime(int lengthInDay) {
        Calendar cal = Calendar.getInstance();

        // Going back lengthInDay − 1 days makes today count as one day of the window. For example,
        // 7 starts six days ago.
        cal.add(Calendar.DAY_OF_MONTH, 1 - lengthInDay);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String dateString = SFunction.getDateString(cal.getTime());
        int startTime = 0;
        try {
            // Parsing the yyyy-MM-dd text back in the default time zone yields that day's local
            // midnight, provided SFunction's string begins with that date form.
            startTime = (int) (dateFormat.parse(dateString).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTime;
    }

    /**
     * DAY_OF_MONTH counts today as one of length days; MONTH and YEAR step back a full length. Any
     * other field leaves today's date.
     */
    public static int getStartTime(int field, int length) {
        Calendar cal = Calendar.getInstance();

        if (field == Calendar.DAY_OF_MONTH)
            cal.add(Calendar.DAY_OF_MONTH, 1 - length);
        else if (field == Calendar.MONTH)
            cal.add(Calendar.MONTH, -length);
        else if (field == Calendar.YEAR)
            cal.add(Calendar.YEAR, -length);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String dateString = SFunction.getDateString(cal.getTime());
        int startTime = 0;
        try {
            startTime = (int) (dateFormat.parse(dateString).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTime;
    }

    public Cursor getWorkoutSession(int field, int length) {
        int startTime = getStartTime(field, length);
        // Start time and total weight of every session since the computed start, newest first.
        Cursor c = mDb.rawQuery("select starttime,total_weight from workoutsession where starttime >= " + startTime + " order by starttime DESC", null);
        return c;
    }

    public Cursor getWorkoutSession(int startTime) {
        // Session rows since startTime with time totals and end time, newest first. The cursor is
        // not moved.
        Cursor c = mDb.rawQuery("select starttime,total_weight,total_time,endtime,wasted_time from workoutsession where starttime >= " + startTime + " order by starttime DESC", null);
        return c;
    }

    /**
     * Fills only logTime values of 0 with local midnight of the stored mydate, across logs, body
     * logs and notes.
     */
    public void validateLogTime() {
        mDb.execSQL("update exerciseLogs set logTime = strftime('%s',mydate,'utc'),edit_time=strftime('%s','now') where logTime=0");
        mDb.execSQL("update profile set logTime = strftime('%s',mydate,'utc'),edit_time=strftime('%s','now') where logTime=0");
        mDb.execSQL("update notes set logTime = strftime('%s',mydate,'utc'),edit_time=strftime('%s','now') where logTime=0");
    }

    /**
     * Overwrites every logTime in the three tables with local midnight of its mydate, dropping any
     * time of day recorded earlier.
     */
    public void reCalculateAllLogTime() {
        mDb.execSQL("update exerciseLogs set logTime = strftime('%s',mydate,'utc'),edit_time=strftime('%s','now')");
        mDb.execSQL("update profile set logTime = strftime('%s',mydate,'utc'),edit_time=strftime('%s','now')");
        mDb.execSQL("update notes set logTime = strftime('%s',mydate,'utc'),edit_time=strftime('%s','now')");
    }

    public Cursor fetchDayLogs(String dayStr) {
        // All logs of one day with image and body part from the two exercise tables, joined on eid
        // alone. The cursor is not moved.
        Cursor c = mDb.rawQuery("select exerciselogs.*,sysexercises.image1,exercise.bodypart from exerciselogs left join sysexercises on exerciselogs.eid = sysexercises._id left join exercise on exerciselogs.eid = exercise._id where mydate =? order by mydate desc", new String[]{dayStr});
        return c;
    }

    /**
     * One log row by id, positioned only when it exists.
     */
    public Cursor fetchSingleLog(int logID) {
        Cursor c = mDb.query("exerciselogs", null, "_id=" + logID, null, null, null, null, "1");
        if (c.getCount() == 1)
            c.moveToFirst();
        return c;
    }

    /**
     * First item of a workout day in display order (mysort, then _id), or 0 for an empty day.
     */
    public int getFirstItemInWEL(int dayID) {
        int WELItemID = 0;
        Cursor c = mDb.rawQuery("select _id from workoutexerciselist where belongplan=" + dayID + " order by mysort asc, _id asc limit 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            WELItemID = c.getInt(0);
        }
        c.close();

        return WELItemID;
    }

    /**
     * Newest positive record for a system exercise, by date then id.
     */
    public double getLastWeight(int exerciseID) {
        Cursor mCursor = mDb.query("exerciselogs", new String[]{"record"}, "eid=" + exerciseID + " AND belongSys=1 " + "AND record > 0", null, null,
                null, "mydate DESC,_id DESC", "1");
        double d = 0;
        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    /**
     * Like the one-argument version but for either table, with bound arguments and without the
     * record > 0 filter, so a newest 0 record is returned as 0.
     */
    public double getLastWeight(int exerciseID, int beSys) {
        Cursor mCursor = mDb.query("exerciselogs", new String[]{"record"}, "eid=? AND belongSys=?",
                new String[]{Integer.toString(exerciseID), Integer.toString(beSys)},
                null, null, "mydate DESC,_id DESC", "1");
        double d = 0;
        if (mCursor.getCount() >= 1) {
            mCursor.moveToLast();
            d = mCursor.getDouble(0);
        }
        mCursor.close();
        return d;
    }

    /**
     * Returns -1 when the log id does not exist. A log with no day item reads 0.
     */
    public int getDayItemId(int id) {
        int i;
        Cursor mCursor = mDb.rawQuery("SELECT day_item_id FROM exerciseLogs where _id = " + id, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            i = mCursor.getInt(0);
            mCursor.close();
        } else {
            i = -1;
            mCursor.close();
        }
        return i;
    }

    /*
     * Delete Log Functions
     */
    public void deleteExerciseLog(int id) {
        // Deletes one exercise log, records the deletion, recomputes the exercise's best record,
        // and refreshes the set count of its day item for its session.
        int exerciseID;
        int belongSys;
        int dayItemId;
        int sessionID;

        // When the id does not exist nothing is deleted or logged.
        Cursor mCursor = mDb.query("exerciselogs", new String[]{"eid", "belongSys", "day_item_id", "belongsession"}, "_id=" + id, null, null, null, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            exerciseID = mCursor.getInt(0);
            belongSys = mCursor.getInt(1);
            dayItemId = mCursor.getInt(2);
            sessionID = mCursor.getInt(3);

            mDb.execSQL("DELETE FROM exerciseLogs WHERE _id =" + id);
            mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('exerciselogs'," + id + "," + (int) (System.currentTimeMillis() / 1000L)
                    + ")");

            // Re-Calculate 1RM
            reCalculate1RM(exerciseID, belongSys);

            // today's workout set done
            if (dayItemId > 0) {
                // Record type decides how updateSetDone counts sets from the remaining logs.
                int recordType = fetchRecordType(exerciseID, belongSys);
                updateSetDone(dayItemId, recordType, sessionID);
            }

        }
        mCursor.close();
    }

    /**
     * Removes every cardio row for the exercise on that date, one tracking entry per removed row.
     */
    public void deleteCardioLog(int eid, int belongSys, String date) {
        int cardio_id;

        Cursor mCursor =
                mDb.rawQuery("SELECT _id FROM cardioLogs WHERE eid = " + eid + " AND belongSys = " + belongSys + " AND mydate = ?", new String[]{date});
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                cardio_id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
                mDb.execSQL("DELETE FROM cardioLogs WHERE _id =" + cardio_id);
                mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('cardioLogs'," + cardio_id + ","
                        + (int) (System.currentTimeMillis() / 1000L) + ")");
                mCursor.moveToNext();
            }

        }
        mCursor.close();
    }

    /**
     * Date of the log with the highest id, or null when there are no logs.
     */
    public String getLastLogDate() {
        String date = null;
        Cursor c = mDb.query("exerciselogs", new String[]{"mydate"}, null, null, null, null, "_id DESC", "1");
        if (c.getCount() >= 1) {
            c.moveToFirst();
            date = c.getString(0);
        }
        c.close();
        return date;
    }

    /**
     * Date of the most recently edited log, which can differ from the newest inserted one.
     */
    public String getLastLogDateByEditTime() {
        String date = null;
        Cursor c = mDb.query("exerciselogs", new String[]{"mydate"}, null, null, null, null, "edit_time DESC", "1");
        if (c.getCount() >= 1) {
            c.moveToFirst();
            date = c.getString(0);
        }
        c.close();
        return date;
    }

    /*
     * return the id of today's log with the most sets
     */
    public int getTodayMostSetDoneID(int exerciseID, int belongSys) {
        // Among today's logs for the exercise, finds the one with the most comma-separated tokens.
        // Returns 0 when there are none.
        int setDone = 0;
        int logID = 0;
        int tempCount;
        String logs;
        String today = SFunction.getTodayString();
        Cursor c = mDb.rawQuery("SELECT _id,logs FROM exerciseLogs where eid =" + exerciseID + " AND belongSys = " + belongSys + " and mydate='" + today
                + "' order by _id desc", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                logs = c.getString(1);
                StringTokenizer st = new StringTokenizer(logs, ",");
                tempCount = st.countTokens();

                // Rows arrive newest id first and only a strictly larger count replaces the best,
                // so ties keep the newest log.
                if (tempCount > setDone) {
                    setDone = tempCount;
                    logID = c.getInt(0);
                }
                c.moveToNext();
            }
        }
        c.close();
        return logID;
    }

    /**
     * Newest of today's log ids for a day item, or 0.
     */
    public int getTodayLastSetDoneLogID(int dayItemID) {
        int logID = 0;
        String today = SFunction.getTodayString();
        Cursor c =
                mDb.rawQuery(
                        "SELECT _id FROM exerciseLogs where day_item_id =" + dayItemID + " and mydate='" + today + "' order by _id desc limit 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            logID = c.getInt(0);
        }
        c.close();
        return logID;
    }

    public double getCalories(int eID) {
        double calories = 0;
        // Newest cardio calories for the exercise id in either exercise table, by date then id; 0
        // when there is none.
        Cursor c = mDb.rawQuery("SELECT calorie FROM cardioLogs WHERE eid = " + eID + " ORDER BY mydate DESC, _id DESC LIMIT 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            calories = c.getDouble(0);
        }
        c.close();
        return calories;
    }

    public double getLaps(int eID) {
        double laps = 0;
        // Newest lap value, chosen the same way as getCalories.
        Cursor c = mDb.rawQuery("SELECT lap FROM cardioLogs WHERE eid = " + eID + " ORDER BY mydate DESC, _id DESC LIMIT 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            laps = c.getDouble(0);
        }
        c.close();
        return laps;
    }

    public int getDuration(int eID) {
        int duration = 0;
        // Newest duration, chosen the same way as getCalories.
        Cursor c = mDb.rawQuery("SELECT duration FROM cardioLogs WHERE eid = " + eID + " ORDER BY mydate DESC, _id DESC LIMIT 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            duration = c.getInt(0);
        }
        c.close();
        return duration;
    }

    public double getSpeed(int eID) {
        double speed = 0;
        // Newest speed, chosen the same way as getCalories.
        Cursor c = mDb.rawQuery("SELECT speed FROM cardioLogs WHERE eid = " + eID + " ORDER BY mydate DESC, _id DESC LIMIT 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            speed = c.getDouble(0);
        }
        c.close();
        return speed;
    }

    public double getDistance(int eID) {
        double distance = 0;
        // Newest distance, chosen the same way as getCalories.
        Cursor c = mDb.rawQuery("SELECT distance FROM cardioLogs WHERE eid = " + eID + " ORDER BY mydate DESC, _id DESC LIMIT 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            distance = c.getDouble(0);
        }
        c.close();
        return distance;

    }

    /**
     * Number of workout days in a routine; 0 when it has none.
     */
    public int getWorkoutDayCount(int packageID) {
        int count = 0;
        Cursor mCursor = mDb.rawQuery("select count(*) from workout where package=" + packageID, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
        }
        mCursor.close();
        return count;
    }

    /**
     * Adds a workout day to a routine under the next local id below 100000. Only the name is
     * bound.
     */
    public void createWorkOut(int dayIndex, int routineId, String name, int day) {
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM workOut where _id < 100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid = rowid + 1;
        mDb.execSQL("INSERT INTO workOut (package,name,day,_id,edit_time,dayIndex) VALUES(" + routineId + ",?," + day + "," + rowid + ","
                + (int) (System.currentTimeMillis() / 1000L) + "," + dayIndex + ")", new String[] {name});
    }


    /**
     * Imported day under an epoch-second id, or max id plus one when that is not larger. Returns
     * the id so the day's items can refer to it.
     */
    public int downloadWorkOutDay(int dayIndex, int routineId, String name, int day) {
        int rowid = (int) (System.currentTimeMillis() / 1000L);

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM workOut", null);
        int maxid = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            maxid = c.getInt(0);
        }

        if (maxid >= rowid)
            rowid = maxid + 1;
        c.close();

        mDb.execSQL("INSERT INTO workOut (package,name,day,_id,edit_time,dayIndex) VALUES(" + routineId + ",?," + day + "," + rowid + ","
                + (int) (System.currentTimeMillis() / 1000L) + "," + dayIndex + ")", new String[] {name});

        return rowid;
    }

    /**
     * routineId is looked up as a workOut _id. The copy stays in the same routine when toWorkoutId
     * is 0; otherwise it is filed under toWorkoutId.
     */
    public void duplicateWorkoutDay(int routineId, int toWorkoutId) {
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM workOut where _id < 100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();

        rowid = rowid + 1;

        Cursor c2 = mDb.rawQuery("SELECT package,name,day,dayIndex FROM workOut where _id =" + routineId, null);
        c2.moveToFirst();
        long packageId;
        if (toWorkoutId == 0)
            packageId = c2.getLong(0);
        else
            packageId = toWorkoutId;
        String workoutName = c2.getString(1);
        int day = c2.getInt(2);
        int dayIndex = c2.getInt(3);
        c2.close();

        mDb.execSQL("INSERT INTO workOut (package,name,day,dayIndex,_id,edit_time) VALUES(" + packageId + ",?," + day + "," + dayIndex + "," + rowid + ","
                        + (int) (System.currentTimeMillis() / 1000L) + ")",
                new String[] {workoutName});

        Cursor c4 = mDb.rawQuery("SELECT max(_id) FROM workoutexerciselist where _id < 100000", null);
        c4.moveToFirst();
        // Item ids continue from the highest local item id and rise by one for each copied item.
        long workoutexerciselistID = c4.getLong(0);
        c4.close();

        Cursor c3 = mDb.rawQuery("SELECT * FROM workoutexerciselist where belongplan =" + routineId, null);
        c3.moveToFirst();
        while (!c3.isAfterLast()) {
            workoutexerciselistID = workoutexerciselistID + 1;
            // Copies keep exercise, set count, timer, body part, order and target reps. Superset
            // links reset to 0 and logs reset to '0x0'.
            mDb.execSQL("INSERT INTO workoutexerciselist (belongSys,superset,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,mysort,edit_time,_id,targetrep) VALUES("

                    + c3.getInt(c3.getColumnIndexOrThrow("belongSys"))
                    + ","
                    + 0
                    + ","
                    + c3.getInt(c3.getColumnIndexOrThrow("exercise_id"))
                    + ","
                    + rowid
                    + ",?,"
                    + c3.getInt(c3.getColumnIndexOrThrow("setcount"))
                    + ","
                    + c3.getInt(c3.getColumnIndexOrThrow("timer"))
                    + ","
                    + "'0x0',"
                    + c3.getInt(c3.getColumnIndexOrThrow("bodypart"))
                    + ","
                    + c3.getInt(c3.getColumnIndexOrThrow("mysort"))
                    + ","
                    + (int) (System.currentTimeMillis() / 1000L)
                    + ","
                    + workoutexerciselistID + "," + c3.getInt(c3.getColumnIndexOrThrow("targetrep")) + ")",
                    new String[] {c3.getString(c3.getColumnIndexOrThrow("exercisename"))});
            c3.moveToNext();
        }
        c3.close();

    }

    /**
     * Deletes one workout day and logs it. Its items in workoutexerciselist are not touched here.
     */
    public void deleteWorkOut(long rowId) {
        mDb.execSQL("delete from workOut where _id=" + rowId);
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('workout'," + rowId + ","
                + (int) (System.currentTimeMillis() / 1000L) + ")");
    }

    public Cursor fetchAllWorkOuts() {
        Cursor mCursor;
        try {
            mCursor = mDb.query("workOut", new String[]{"_id", "name", "day"}, null, null, null, null, null);
        } catch (SQLException e) {
            mDb.execSQL("ALTER TABLE workOut ADD day INT(1);");
            ContentValues args = new ContentValues();
            args.put("day", 1);
            mDb.update("workOut", args, null, null);
            mCursor = mDb.query("workOut", new String[]{"_id", "name", "day"}, null, null, null, null, null);
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Distinct full row of one workout day, positioned on it. The caller closes it.
     */
    public Cursor fetchWorkOut(int rowId) throws SQLException {
        Cursor mCursor = mDb.query(true, "workOut", null, "_id=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Updates a workout day's name, day, index and routine. False when no row has rowId.
     */
    public boolean updateWorkOut(long rowId, int routineId, String title, int day, int dayIndex) {
        ContentValues args = new ContentValues();
        args.put("name", title);
        args.put("day", day);
        args.put("dayIndex", dayIndex);
        args.put("package", routineId);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        return mDb.update("workOut", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Day type 0 orders days by day; any other type orders by dayIndex. Names break ties
     * case-insensitively.
     */
    public Cursor fetchByRoutinePackage(int id, int dayType) {
        Cursor mCursor;
        if (dayType == 0)
            mCursor = mDb.query("workOut", null, "package=" + id, null, null, null, "day asc, upper(name) asc");
        else
            mCursor = mDb.query("workOut", null, "package=" + id, null, null, null, "dayIndex asc, upper(name) asc");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Largest dayIndex across all workout days of every routine.
     */
    public int fetchMaxIndex() {
        Cursor c = mDb.rawQuery("SELECT max(dayIndex) FROM workOut", null);
        c.moveToFirst();
        int index = c.getInt(0);
        c.close();
        return index;
    }

    /**
     * Item count of one workout day.
     */
    public int getWorkoutDayItemCount(int dayID) {
        int count = 0;
        Cursor mCursor = mDb.rawQuery("select count(*) from workoutexerciselist where belongplan=" + dayID, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
        }
        mCursor.close();
        return count;
    }

    /**
     * Count of custom exercises.
     */
    public int getCustomExerciseCount() {
        int count = 0;
        Cursor mCursor = mDb.rawQuery("select count(*) from exercise", null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
        }
        mCursor.close();
        return count;
    }

    /**
     * Returns the stored finished-set count only when setdonetime falls on today's local date;
     * otherwise returns 0, so counts from earlier days read as none done.
     */
    public int getSetDone(int dayItemID) {
        int count = 0;
        Cursor mCursor = mDb.rawQuery("select setdone,setdonetime from workoutexerciselist where _id=" + dayItemID, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            int tempCount = mCursor.getInt(0);
            Date myDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String todayString = sdf.format(myDate);
            long setDoneTime = mCursor.getInt(1) * 1000L;
            Date doneTime = new Date(setDoneTime);
            String doneDay = sdf.format(doneTime);
            if (doneDay.equals(todayString))
                count = tempCount;
            // else count = 0
        }
        mCursor.close();
        return count;
    }

    /**
     * Adds an exercise to a workout day with the settings defaults, or 60 seconds, 3 sets and "8"
     * reps when those are unset, with mysort 100.
     */
    public void addExercisetoPlan(String eName, int eID, int planID, int partID, int belongSys) {
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM workoutexerciselist where _id <100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid = rowid + 1;

        int timer = 60;
        int sets = 3;
        String targetReps = "8";

        Cursor mCursor = mDb.rawQuery("select timer,sets,targetrep from setting where _id = 1", null);
        if (mCursor.moveToFirst()) {
            if (mCursor.getInt(0) != 0)
                timer = mCursor.getInt(0);
            if (mCursor.getInt(1) != 0)
                sets = mCursor.getInt(1);
            // A target of null, empty or "0" counts as unset and keeps "8".
            if (mCursor.getString(2) != null && !mCursor.getString(2).equals("") && !mCursor.getString(2).equals("0"))
                targetReps = mCursor.getString(2);
        }

        // Body part 10 is the part isCardio tests for. Such items get one set and target "0"
        // regardless of the defaults.
        if (partID == 10) {
            sets = 1;
            targetReps = "0";
        }
        mCursor.close();
        mDb.execSQL("INSERT INTO workOutExerciseList (exercisename,exercise_id,belongplan,setcount,timer,targetrep, logs,bodypart,_id,belongSys,edit_time,mysort) VALUES(?,"
                + eID
                + ","
                + planID
                + ","
                + sets
                + ","
                + timer
                + ",?,'0x0',"
                + partID
                + ","
                + rowid
                + ","
                + belongSys
                + ","
                + (int) (System.currentTimeMillis() / 1000L)
                + ",100)", new String[] {eName, targetReps});
    }

    /**
     * Imports a day item under an epoch-second id, or max plus one, always as a system exercise
     * (belongSys 1).
     */
    public void downloadDayItem(String eName, int eID, int planID, int partID, int restTime, int set, String targetRep) {
        int rowid = (int) (System.currentTimeMillis() / 1000L);

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM workoutexerciselist", null);
        int maxid = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            maxid = c.getInt(0);
        }

        if (maxid >= rowid)
            rowid = maxid + 1;
        c.close();

        mDb.execSQL("INSERT INTO workOutExerciseList (exercisename,exercise_id,belongplan,setcount,timer,targetrep, logs,bodypart,_id,belongSys,edit_time,mysort) VALUES(?,"
                + eID
                + ","
                + planID
                + ","
                + set
                + ","
                + restTime
                + ",?,'0x0',"
                + partID
                + ","
                + rowid
                + ",1,"
                + (int) (System.currentTimeMillis() / 1000L)
                + ",100)", new String[] {eName, targetRep});
    }

    /**
     * Deletes every item of a workout day one at a time, so each removal is logged.
     */
    public void deleteExerciseByPlanID(int planID) {
        Cursor c = mDb.query("workoutexerciselist", new String[]{"_id"}, "belongplan=" + planID, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                int rowId = c.getInt(0);
                deleteExerciseByRowID(rowId);
                c.moveToNext();
            }
        }
        c.close();
    }

    public void deleteExerciseByRowID(int rowId) {
        mDb.execSQL("delete from workOutExerciseList where _id=" + rowId);
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('workoutexerciselist'," + rowId + ","
                + (int) (System.currentTimeMillis() / 1000L) + ")");
    }

    /**
     * Items of a workout day in display order. The cursor is not moved.
     */
    public Cursor fetchByPlanID(int planID) {
        Cursor c =
                mDb.query("workoutexerciselist", new String[]{"_id", "exercisename", "exercise_id", "setcount", "timer", "bodypart", "superset", "belongSys",
                        "targetrep"}, "belongplan= " + planID, null, null, null, "mysort asc, _id asc");
        return c;
    }

    /**
     * Copies one day item to the end of its workout day under the next local id, with the superset
     * link cleared and logs reset.
     */
    public void duplicateExercise(int id) {
        Cursor c4 = mDb.rawQuery("SELECT max(_id),max(mysort) FROM workoutexerciselist where _id < 100000", null);
        if (c4.moveToFirst()) {
            int workoutexerciselistID = c4.getInt(0) + 1;
            Cursor c3 = mDb.rawQuery("SELECT * FROM workoutexerciselist where _id =" + id, null);
            if (c3.moveToFirst()) {
                Cursor c = mDb.rawQuery(
                        "select max(mysort) from workoutexerciselist where belongplan=" + c3.getInt(c3.getColumnIndexOrThrow("belongplan")), null);
                int newSort = 1;
                if (c.moveToFirst())
                    newSort = c.getInt(0) + 1;
                c.close();

                mDb.execSQL("INSERT INTO workoutexerciselist (belongSys,superset,exercise_id,belongplan,exercisename,setcount,timer,logs,bodypart,mysort,edit_time,_id,targetrep) VALUES("

                        + c3.getInt(c3.getColumnIndexOrThrow("belongSys"))
                        + ","
                        + 0
                        + ","
                        + c3.getInt(c3.getColumnIndexOrThrow("exercise_id"))
                        + ","
                        + c3.getInt(c3.getColumnIndexOrThrow("belongplan"))
                        + ",?,"
                        + c3.getInt(c3.getColumnIndexOrThrow("setcount"))
                        + ","
                        + c3.getInt(c3.getColumnIndexOrThrow("timer"))
                        + ","
                        + "'0x0',"
                        + c3.getInt(c3.getColumnIndexOrThrow("bodypart"))
                        + ","
                        + newSort
                        + ","
                        + (int) (System.currentTimeMillis() / 1000L)
                        + ","
                        + workoutexerciselistID + "," + c3.getInt(c3.getColumnIndexOrThrow("targetrep")) + ")",
                        new String[] {c3.getString(c3.getColumnIndexOrThrow("exercisename"))});

            }
            c3.close();
        }
        c4.close();
    }

    /**
     * Exchanges two items' positions by swapping both their ids and their sort values.
     */
    public void swap(int fromId, int toId) {
        int fromSort = 0;
        int toSort = 0;

        Cursor c = mDb.rawQuery("select mysort from workoutexerciselist where _id=" + fromId, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            fromSort = c.getInt(0);
        }
        c.close();

        Cursor c2 = mDb.rawQuery("select mysort from workoutexerciselist where _id=" + toId, null);
        if (c2.getCount() > 0) {
            c2.moveToFirst();
            toSort = c2.getInt(0);
        }
        c2.close();

        // Parks the target row at _id -1 so the next step can take its id without a key collision;
        // the three statements must run in this order.
        mDb.execSQL("update workoutexerciselist set _id = -1 where _id =" + toId + ";");

        // The row that was fromId becomes toId with toSort, and the parked row then becomes fromId
        // with fromSort.
        mDb.execSQL("update workoutexerciselist set _id = " + toId + ",edit_time=" + (int) (System.currentTimeMillis() / 1000L) + ",mysort=" + toSort
                + " where _id = " + fromId + ";");

        mDb.execSQL("update workoutexerciselist set _id = " + fromId + ",edit_time=" + (int) (System.currentTimeMillis() / 1000L) + ",mysort=" + fromSort
                + " where _id = -1;");
    }

    /**
     * Sets one item's sort position directly. Other items are not renumbered.
     */
    public void updateOrder(int rowid, int orderIndex) {
        mDb.execSQL("update workoutexerciselist set mysort = " + orderIndex + ",edit_time=" + (int) (System.currentTimeMillis() / 1000L) + " where _id = "
                + rowid);
    }

    /*
     * returns the next (or previous if reverse == 1) item of the plan, -1 if there is none
     */
    public int findNextExercise(int rowID, int planID, int reverse) {
        // Stays -1 when the plan is empty or the row has no neighbour in the requested direction.
        int i = -1;
        int currentExerID;
        Cursor mCursor =
                mDb.query("workoutexerciselist", new String[]{"_id", "exercisename", "exercise_id"}, "belongplan= " + planID, null, null, null,
                        "mysort asc, _id asc");
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            currentExerID = mCursor.getInt(mCursor.getColumnIndex("_id"));
            // Walks the day's items in display order until it reaches rowID, which must belong to
            // planID.
            while (currentExerID != rowID) {
                mCursor.moveToNext();
                currentExerID = mCursor.getInt(mCursor.getColumnIndex("_id"));
            }
            if (reverse == 1) {
                mCursor.moveToPrevious();
            } else {
                mCursor.moveToNext();
            }
            // After stepping off either end, the position equals the count or is before the first
            // row, so -1 is kept.
            if (mCursor.getCount() > mCursor.getPosition() && !mCursor.isBeforeFirst())
                i = mCursor.getInt(mCursor.getColumnIndex("_id"));
        }
        mCursor.close();
        return i;
    }

    /**
     * Returns the item's superset group id after checking the group. The id must name an item in
     * the same day whose own superset is the same id; otherwise the group is cleared and 0 is
     * returned.
     */
    public int getSuperSet(int rowID) {
        int superset = 0;

        Cursor c = mDb.rawQuery("select * from workoutexerciselist where _id=" + rowID, null);
        if (c.getCount() >= 1) {
            c.moveToFirst();
            superset = c.getInt(c.getColumnIndexOrThrow("superset"));
            int belongplan = c.getInt(c.getColumnIndexOrThrow("belongplan"));

            Cursor c2 = mDb.rawQuery("select * from workoutexerciselist where _id=" + superset + " and belongplan=" + belongplan, null);
            // The group's header item is gone, so every member of the group is unlinked.
            if (c2.getCount() == 0) {
                mDb.execSQL("update workoutexerciselist set superset=0,edit_time=strftime('%s','now') " + "where belongplan=" + belongplan
                        + " and superset = " + superset);
                superset = 0;
            } else {
                c2.moveToFirst();
                int anotherSuperset = c2.getInt(c2.getColumnIndex("superset"));
                // The header points at a different group, so members of both groups are unlinked.
                if (anotherSuperset != superset) {
                    mDb.execSQL("update workoutexerciselist set superset=0,edit_time=strftime('%s','now')  " + "where belongplan=" + belongplan
                            + " and superset = " + superset);
                    mDb.execSQL("update workoutexerciselist set superset=0,edit_time=strftime('%s','now')  " + "where belongplan=" + belongplan
                            + " and superset = " + anotherSuperset);
                    superset = 0;
                }
            }
            c2.close();
        }
        c.close();
        return superset;
    }

    /**
     * True when this exercise id already appears in the day, in either exercise table, since
     * belongSys is not checked.
     */
    public boolean alreadyIn(int exerID, int planID) {
        Cursor mCursor =
                mDb.query("workoutexerciselist", new String[]{"_id", "exercisename", "exercise_id", "record", "belongplan", "setcount", "timer", "logs"},
                        "exercise_id=" + exerID + " AND belongplan=" + planID, null, null, null, null);

        if (mCursor.getCount() >= 1) {
            mCursor.close();
            return true;
        } else {
            mCursor.close();
            return false;
        }
    }

    /**
     * Stores a log string on the day item whose _id is exerciseID.
     */
    public void setLogs(int exerciseID, String logs) {
        ContentValues args = new ContentValues();
        args.put("logs", logs);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        mDb.update("workoutexerciselist", args, "_id=" + exerciseID, null);
    }

    public void saveSetDone(int dayItemId, int exerciseID, String logs) {
    }

    /**
     * Updates set count, rest timer and target reps of one day item, where exerciseID is the
     * item's _id.
     */
    public void updateExercise(int exerciseID, int mySet, int myTimer, String targetReps) {
        ContentValues args = new ContentValues();
        args.put("setcount", mySet);
        args.put("timer", myTimer);
        args.put("targetrep", targetReps);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));

        mDb.update("workoutexerciselist", args, "_id=" + exerciseID, null);
    }

    /**
     * Removes every day item using this custom exercise. Each item's superset group is unlinked
     * first, across all days.
     */
    public void deleteCustomExercise(int exerciseID) {
        Cursor c = mDb.query("workoutexerciselist", new String[]{"superset", "_id"}, "exercise_id=" + exerciseID + " AND belongSys=0", null, null, null, null);

        if (c.getCount() >= 1) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                int superID = c.getInt(0);
                unlink(superID);
                int rowId = c.getInt(1);
                deleteExerciseByRowID(rowId);
                c.moveToNext();
            }
        }
        c.close();
    }

    /**
     * Unlinks members of one superset group within one workout day.
     */
    public void unlink(int routineID, int linkheader) {
        mDb.execSQL("update workoutexerciselist set superset = 0,edit_time=" + (int) (System.currentTimeMillis() / 1000L) + " where superset =" + linkheader
                + " and belongplan = " + routineID + ";");
    }

    /**
     * Unlinks a superset group id in every workout day at once.
     */
    public void unlink(int linkheader) {
        mDb.execSQL("update workoutexerciselist set superset = 0,edit_time=" + (int) (System.currentTimeMillis() / 1000L) + " where superset =" + linkheader
                + ";");
    }

    /**
     * Puts one item into a superset group by storing the group id.
     */
    public void setSuperSet(int rowID, int superID) {
        mDb.execSQL("update workoutexerciselist set superset = " + superID + ",edit_time=" + (int) (System.currentTimeMillis() / 1000L) + " where _id = "
                + rowID + ";");
    }

    /**
     * Gives every member of the group the set count of rowID, so linked exercises run the same
     * number of sets.
     */
    public void updateSuperSetSets(int rowID, int superID) {
        mDb.execSQL("update workoutexerciselist set setcount = (select setcount from workOutExerciseList where _id =" + rowID + "),edit_time="
                + (int) (System.currentTimeMillis() / 1000L) + " where superset =" + superID + ";");
    }

    /**
     * Body part 10 marks an item as cardio. False when the item does not exist.
     */
    public boolean isCardio(int rowID) {
        Cursor mCursor =
                mDb.query("workoutexerciselist", new String[]{"bodypart"}, "_id=" + rowID + " and bodypart=10", null, null, null, null);

        if (mCursor.getCount() >= 1) {
            mCursor.close();
            return true;
        } else {
            mCursor.close();
            return false;
        }
    }

    /**
     * Linkable when the item's exercise has a record type other than 2. False when the item or the
     * exercise row does not exist.
     */
    public boolean isLinkable(int rowID) {
        boolean linkable = false;
        Cursor mCursor = mDb.query("workoutexerciselist", new String[]{"belongSys", "exercise_id"}, "_id=" + rowID, null, null, null, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            int eid = mCursor.getInt(1);
            String tableName;
            if (mCursor.getInt(0) == 1) {
                tableName = "sysExercises";
            } else {
                tableName = "exercise";
            }
            Cursor c = mDb.query(tableName, new String[]{"recordtype"}, "_id=" + eid, null, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (c.getInt(0) != 2) {
                    linkable = true;
                }
            }
            c.close();
        }
        mCursor.close();
        return linkable;
    }

    /**
     * Full day item row, positioned on it when present.
     */
    public Cursor fetchExerciseFromWDL(int id) {
        Cursor mCursor = mDb.rawQuery("select * from workoutexerciselist where _id=" + id, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //can be optimized
    public int getWorkoutDayItemPosition(int dayID, int _id) {

        // Index of the item within the day's display order. Returns 0 for _id -1 or when the item
        // is not found.
        int position = 0;

        if (_id != -1) {
            Cursor mCursor = mDb.rawQuery("SELECT * FROM workoutexerciselist WHERE belongplan=" + dayID + " ORDER BY MYSORT ASC, _id ASC", null);
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("_id")) == _id)
                    position = i;
                mCursor.moveToNext();
            }
            mCursor.close();
        }

        return position;
    }

    /**
     * System exercises, case-insensitively by name, positioned on the first row.
     */
    public Cursor fetchAllSysExercises() {
        Cursor mCursor = mDb.query("sysExercises", new String[]{"_id", "name", "image1"}, null, null, null, null, "upper(name) ASC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Searches system exercises. Body part 11 applies no part filter, an empty keyword applies no
     * name filter, and every disabled equipment id is excluded from both equipment columns. The
     * parts are joined with and.
     */
    public Cursor searchExercise(String keyWord, int bodypart, int[] disableEquipList) {
        String bodypartToken = null;
        String keyWordToken = null;
        String equipToken = null;

        if (bodypart != 11)
            bodypartToken = " bodypart = " + bodypart;
        if (!keyWord.equals(""))
            keyWordToken = (" name like " + DatabaseUtils.sqlEscapeString("%" + keyWord + "%"));
        if (disableEquipList.length > 0) {
            // For example, disabled ids {3, 7} give equip1<>3 and equip2<>3 and equip1<>7 and
            // equip2<>7.
            equipToken = (" equip1<>" + disableEquipList[0] + " and equip2<>" + disableEquipList[0]);
            for (int i = 1; i < disableEquipList.length; i++) {
                equipToken = equipToken + " and equip1<>" + disableEquipList[i] + " and equip2<>" + disableEquipList[i];
            }
        }
        Cursor mCursor;

        if (bodypartToken == null && keyWordToken == null && equipToken == null) {
            // With no filters at all, the full list from fetchAllSysExercises is returned.
            mCursor = fetchAllSysExercises();
        } else {
            String finalCondiction = bodypartToken;
            if (keyWordToken != null) {
                if (finalCondiction == null) {
                    finalCondiction = keyWordToken;
                } else {
                    finalCondiction += " and " + keyWordToken;
                }
            }
            if (equipToken != null) {
                if (finalCondiction == null) {
                    finalCondiction = equipToken;
                } else {
                    finalCondiction += " and " + equipToken;
                }
            }
            mCursor = mDb.rawQuery("select _id,name,image1 from sysExercises where " + finalCondiction + " order by upper(name) ASC", null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }

        return mCursor;
    }

    /**
     * Builds the same conditions as searchExercise but returns the SQL text, with bodypart added
     * to the selected columns.
     */
    public String getSearchExerciseString(String keyWord, int bodypart, int[] disableEquipList) {
        String bodypartToken = null;
        String keyWordToken = null;
        String equipToken = null;
        String query;

        if (bodypart != 11)
            bodypartToken = " bodypart = " + bodypart;
        if (!keyWord.equals(""))
            keyWordToken = (" name like " + DatabaseUtils.sqlEscapeString("%" + keyWord + "%"));
        if (disableEquipList.length > 0) {
            equipToken = (" equip1<>" + disableEquipList[0] + " and equip2<>" + disableEquipList[0]);
            for (int i = 1; i < disableEquipList.length; i++) {
                equipToken = equipToken + " and equip1<>" + disableEquipList[i] + " and equip2<>" + disableEquipList[i];
            }
        }

        if (bodypartToken == null && keyWordToken == null && equipToken == null) {
            query = "select _id,name,image1,bodypart from sysExercises order by upper(name) ASC";
        } else {
            String finalCondiction = bodypartToken;
            if (keyWordToken != null) {
                if (finalCondiction == null) {
                    finalCondiction = keyWordToken;
                } else {
                    finalCondiction += " and " + keyWordToken;
                }
            }
            if (equipToken != null) {
                if (finalCondiction == null) {
                    finalCondiction = equipToken;
                } else {
                    finalCondiction += " and " + equipToken;
                }
            }
            query = "select _id,name,image1,bodypart from sysExercises where " + finalCondiction
                    + " order by upper(name) ASC";
        }

        return query;
    }

    /**
     * System exercises of one body part sorted by name.
     */
    public Cursor fetchSysExerciseByParts(int partID) {

        Cursor mCursor = mDb.query("sysExercises", new String[]{"_id", "name", "image1"}, "bodypart=" + partID, null, null, null, "bodypart asc,"
                + "upper(name) ASC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * One system exercise with its parts, images and description.
     */
    public Cursor fetchSysExercise(int id) {
        Cursor mCursor =
                mDb.query("sysExercises", new String[]{"_id", "name", "bodypart", "bodypart2", "bodypart3", "image1", "image2", "description"}, "_id=" + id,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Ids of system exercises in one part, or all of them by name for part 11. Returns null rather
     * than an empty array when none match.
     */
    public int[] fetchSysExerciseID(int partID) {
        Cursor mCursor;
        if (partID == 11) {
            mCursor = mDb.query("sysExercises", new String[]{"_id"}, null, null, null, null, "name ASC");
        } else {
            mCursor = mDb.query("sysExercises", new String[]{"_id"}, "bodypart=" + partID, null, null, null, "bodypart asc,"
                    + "upper(name) ASC");

        }
        int[] IDArray = null;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            IDArray = new int[mCursor.getCount()];
            for (int i = 0; i < mCursor.getCount(); i++) {
                IDArray[i] = mCursor.getInt(0);
                mCursor.moveToNext();
            }
        }

        mCursor.close();
        return IDArray;
    }

    /**
     * Record type from the table chosen by belongSys. Defaults to 0 when the exercise is not
     * found.
     */
    public int fetchRecordType(int exerciseid, int belongSys) {
        int recordType = 0;
        Cursor c;
        if (belongSys == 1) {
            c = mDb.rawQuery("SELECT recordtype FROM sysExercises WHERE _id = " + exerciseid, null);
        } else {
            c = mDb.rawQuery("SELECT recordtype FROM exercise WHERE _id = " + exerciseid, null);
        }
        if (c.getCount() > 0) {
            c.moveToFirst();
            recordType = c.getInt(0);
        }
        c.close();
        return recordType;
    }

    /**
     * Seconds per rep for a system exercise. Defaults to 3, the same figure calSession uses for
     * custom exercises.
     */
    public double fetchAvgTime(int exerciseid) {
        double avgTime = 3;
        Cursor c = mDb.rawQuery("SELECT avg_time FROM sysExercises WHERE _id = " + exerciseid, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            avgTime = c.getDouble(0);
        }
        c.close();
        return avgTime;
    }

    /**
     * Stored best record, or 0 when the exercise has no record row.
     */
    public double getExerciseRecord(int belongSys, int eid) {
        double record = 0;

        Cursor c = mDb.rawQuery("select record from exerciserecord where eid = " + eid + " and belongSys = " + belongSys, null);
        if (c.getCount() >= 1) {
            c.moveToFirst();
            record = c.getDouble(c.getColumnIndexOrThrow("record"));
        }
        c.close();
        return record;
    }

    /**
     * Updates the record value in place, leaving recordReachTime unchanged, or inserts a record
     * row with recordReachTime set to now.
     */
    public void setExerciseRecord(int exerID, int belongSys, double record) {

        if (hasExerciseRecord(belongSys, exerID)) {
            ContentValues args = new ContentValues();
            args.put("record", record);
            args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
            mDb.update("exerciserecord", args, "eid=" + exerID + " and belongSys=" + belongSys, null);
        } else {
            Cursor c = mDb.rawQuery("SELECT max(_id) FROM exerciseRecord where _id < 100000", null);
            c.moveToFirst();
            long rowid = c.getLong(0);
            c.close();
            rowid = rowid + 1;

            mDb.execSQL("INSERT INTO exerciseRecord (belongSys,record,eid,_id,edit_time,recordReachTime) VALUES(" + belongSys + "," + record + ","
                    + exerID + "," + rowid + "," + (int) (System.currentTimeMillis() / 1000L) + "," + (int) (System.currentTimeMillis() / 1000L) + ")");
        }
    }

    /**
     * Marks the record as reached now. calSession counts a record break for a session when this
     * time is at or after the session start.
     */
    public void setRecordReachTime(int exerID, int belongSys) {
        ContentValues args = new ContentValues();
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        args.put("recordReachTime", (int) (System.currentTimeMillis() / 1000L));
        mDb.update("exerciserecord", args, "eid=" + exerID + " and belongSys=" + belongSys, null);
    }

    /**
     * True when a record row exists for the exercise in the given table.
     */
    public boolean hasExerciseRecord(int belongSys, int eid) {
        boolean hasR = false;

        Cursor c = mDb.rawQuery("select _id from exerciseRecord where eid=" + eid + " and belongSys=" + belongSys, null);
        if (c.getCount() >= 1) {
            hasR = true;

        }
        c.close();
        return hasR;
    }

    /**
     * Sets the one-rep-max goal, creating a record row with record 0 when none exists.
     */
    public void set1RMGoal(int exerID, int belongSys, double goal) {
        if (hasExerciseRecord(belongSys, exerID)) {
            ContentValues args = new ContentValues();
            args.put("target1RM", goal);
            args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
            mDb.update("exerciserecord", args, "eid =" + exerID + " AND belongSys =" + belongSys, null);
        } else {
            Cursor c = mDb.rawQuery("SELECT max(_id) FROM exerciserecord where _id < 100000", null);
            c.moveToFirst();
            long rowid = c.getLong(0);
            c.close();
            rowid = rowid + 1;

            mDb.execSQL("INSERT INTO exerciserecord (belongSys,record,target1RM,eid,_id,edit_time) VALUES(" + belongSys + "," + 0.0 + "," + goal + "," + exerID
                    + "," + rowid + "," + (int) (System.currentTimeMillis() / 1000L) + ")");
        }
    }

    /**
     * Goal from the record row, or 0 when none exists.
     */
    public double get1RMGoal(int belongSys, int eid) {
        double goal = 0;

        Cursor c =
                mDb.query("exerciserecord", new String[]{"target1RM"}, "eid =? AND belongSys=?", new String[]{Integer.toString(eid),
                        Integer.toString(belongSys)}, null, null, null);
        if (c.getCount() >= 1) {
            c.moveToFirst();
            goal = c.getDouble(0);
        }
        c.close();
        return goal;
    }

    /**
     * Record row id, or 0, which deleteExericse reads as none.
     */
    public int getExerciseRecordRowID(int belongSys, int eid) {
        int rid = 0;

        Cursor c = mDb.query("exerciserecord", new String[]{"_id"}, "eid=" + eid + " AND belongSys=" + belongSys, null, null, null, null);

        if (c.getCount() >= 1) {
            c.moveToFirst();
            rid = c.getInt(0);
        }
        c.close();
        return rid;
    }

    /**
     * Adds a custom exercise with three body parts under the next local id. Only the name is
     * bound.
     */
    public void createExercise(String mName, int part, int part2, int part3) {

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM exercise where _id < 100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid = rowid + 1;

        mDb.execSQL("INSERT INTO exercise (name,bodypart,bodypart2,bodypart3,_id,edit_time) VALUES(?," + part + "," + part2 + "," + part3 + "," + rowid
                + "," + (int) (System.currentTimeMillis() / 1000L) + ")", new String[] {mName});
    }

    /**
     * Also stores record type and description, which are bound along with the name.
     */
    public void createExercise(String mName, int part, int part2, int part3, int recordType, String mDesc) {

        Cursor c = mDb.rawQuery("SELECT max(_id) FROM exercise where _id < 100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid = rowid + 1;

        mDb.execSQL("INSERT INTO exercise (name,bodypart,bodypart2,bodypart3,_id,edit_time, recordtype, description) VALUES(?,"
                + part + ", " + part2 + ", " + part3 + ", " + rowid + ", " + (int) (System.currentTimeMillis() / 1000L) +
                ", " + recordType + ",?)", new String[] {mName, mDesc});
    }

    /**
     * Updates a custom exercise, then copies its new name and main body part into every day item
     * that uses it.
     */
    public void updateExercise(int _id, String mName, int part, int part2, int part3, int recordType, String mdesc) {
        ContentValues args = new ContentValues();
        args.put("name", mName);
        args.put("bodypart", part);
        args.put("bodypart2", part2);
        args.put("bodypart3", part3);
        args.put("recordtype", recordType);
        args.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        args.put("description", mdesc);
        mDb.update("exercise", args, " _id=" + _id, null);

        Cursor c = mDb.rawQuery("select _id from workoutexerciselist where exercise_id=" + _id + " and belongSys=0", null);
        // A fresh cursor starts before the first row, so moveToNext visits every row from the
        // first.
        while (c.moveToNext()) {
            int id = c.getInt(0);
            ContentValues args2 = new ContentValues();
            args2.put("exercisename", mName);
            args2.put("bodypart", part);
            args2.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
            mDb.update("workoutexerciselist", args2, " _id=" + id, null);
        }
        c.close();
    }

    /**
     * Inserts under a caller-given id. The statement has two placeholders but binds only the name.
     */
    public void createExercise(int EID, String mName, int part, int part2, int part3) {

        mDb.execSQL("INSERT INTO exercise (name,bodypart,bodypart2,bodypart3,_id,edit_time,description) VALUES(?," + part + "," + part2 + "," + part3 + "," + EID
                + "," + (int) (System.currentTimeMillis() / 1000L) + ",?)", new String[] {mName});
    }

    /**
     * Custom exercises grouped by body part, then by name.
     */
    public Cursor fetchAllCustomExercises() {
        Cursor mCursor = mDb.query("exercise", new String[]{"_id", "name", "image1", "bodypart"}, null, null, null, null, "bodypart asc,upper(name) ASC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Deletes a custom exercise, its favorite entry and its record row, logging each removal. Logs
     * and day items using it stay.
     */
    public void deleteExericse(int id) {
        if (isInFavoriteExercise(id, 0)) {
            deleteFavorite(id, 0);
        }

        mDb.execSQL("DELETE FROM exercise WHERE _id =" + id);
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('exercise'," + id + "," + (int) (System.currentTimeMillis() / 1000L)
                + ")");

        int eRecordId = getExerciseRecordRowID(0, id);
        if (eRecordId != 0) {
            mDb.execSQL("DELETE FROM exerciseRecord WHERE _id =" + eRecordId);
            mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('exerciserecord'," + eRecordId + ","
                    + (int) (System.currentTimeMillis() / 1000L) + ")");
        }

    }

    /**
     * Custom exercises of one body part sorted by name.
     */
    public Cursor fetchCustomExerciseByParts(int partID) {

        Cursor mCursor = mDb.query("exercise", new String[]{"_id", "name", "image1", "bodypart"}, "bodypart=" + partID, null, null, null, "bodypart asc,"
                + "upper(name) ASC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * One custom exercise including its record type.
     */
    public Cursor fetchCustomExercise(int id) {
        Cursor mCursor =
                mDb.query("exercise", new String[]{"_id", "name", "bodypart", "bodypart2", "bodypart3", "image1", "image2", "description", "recordtype"},
                        "_id=" + id, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Ids of custom exercises in one part, or all for part 11; null when none match.
     */
    public int[] fetchCustomExerciseID(int partID) {
        Cursor mCursor;
        if (partID == 11) {
            mCursor = mDb.query("exercise", new String[]{"_id"}, null, null, null, null, "name ASC");
        } else {
            mCursor = mDb.query("exercise", new String[]{"_id"}, "bodypart=" + partID, null, null, null, "bodypart asc,"
                    + "upper(name) ASC");

        }
        int[] IDArray = null;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            IDArray = new int[mCursor.getCount()];
            for (int i = 0; i < mCursor.getCount(); i++) {
                IDArray[i] = mCursor.getInt(0);
                mCursor.moveToNext();
            }
        }

        mCursor.close();
        return IDArray;
    }

    /**
     * Exercises of either table sorted by part and name.
     */
    public Cursor fetchAllExercises(int beSys) {
        String tableName;
        if (beSys == 1) {
            tableName = "sysexercises";
        } else {
            tableName = "exercise";
        }

        Cursor mCursor = mDb.query(tableName, new String[]{"_id", "name"}, null, null, null, null, "bodypart asc,upper(name) ASC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Exercises of one part from the table chosen by beSys.
     */
    public Cursor fetchByParts(int partID, int beSys) {
        String tableName;
        if (beSys == 1) {
            tableName = "sysexercises";
        } else {
            tableName = "exercise";
        }
        Cursor mCursor = mDb.query(tableName, new String[]{"_id", "name"}, "bodypart=" + partID, null, null, null, "bodypart asc,"
                + "upper(name) ASC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Ids from either table. Part 11 means every part, sorted by name only; null when none match.
     */
    public int[] fetchExerciseID(int partID, int beSys) {
        String tableName;
        if (beSys == 1) {
            tableName = "sysexercises";
        } else {
            tableName = "exercise";
        }

        Cursor mCursor;
        if (partID == 11) {
            mCursor = mDb.query(tableName, new String[]{"_id"}, null, null, null, null, "upper(name) ASC");
        } else {
            mCursor = mDb.query(tableName, new String[]{"_id"}, "bodypart =" + partID, null, null, null,
                    "bodypart asc,upper(name) ASC");

        }
        int[] IDArray = null;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            IDArray = new int[mCursor.getCount()];
            for (int i = 0; i < mCursor.getCount(); i++) {
                IDArray[i] = mCursor.getInt(0);
                mCursor.moveToNext();
            }
        }

        mCursor.close();
        return IDArray;
    }

    /**
     * Adds a note under the next local id. logTime is local midnight of myDate in epoch seconds.
     */
    public void createNote(int eid, int belongSys, String myTitle, String myNote, String myDate) {
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM notes where _id < 100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid = rowid + 1;

        mDb.execSQL("INSERT INTO notes (belongSys,eid,title,mynote,_id,edit_time, mydate, logTime) VALUES ("
                + belongSys + "," + eid + ",?,?," + rowid + "," + (int) (System.currentTimeMillis() / 1000L)
                + ",?,strftime('%s',?,'utc'))", new String[]{myTitle, myNote, myDate, myDate});
    }

    /**
     * Rewrites a note's fields and recomputes its logTime from the new date.
     */
    public void updateNote(int rowid, int eid, int belongSys, String myTitle, String myNote, String myDate) {

        mDb.execSQL("update notes set belongSys =" + belongSys + ", eid=" + eid + ", title = ?, mynote = ?, mydate = ?," + "edit_time = "
                        + (int) (System.currentTimeMillis() / 1000L) + ", logTime = strftime('%s',?,'utc')" + " where _id=" + rowid,
                new String[] {myTitle, myNote, myDate, myDate});

    }

    /**
     * Notes of one date, most recently edited first. The cursor is not moved.
     */
    public Cursor fetchDayNotes(String myDate) {
        Cursor mCursor;
        mCursor = mDb.query("notes", null, "mydate= ?", new String[]{myDate}, null, null, "edit_time DESC");
        return mCursor;
    }

    /**
     * Notes of one exercise, newest date first, with edit time breaking ties.
     */
    public Cursor fetchExerciseNotes(int eid, int belongSys) {
        Cursor mCursor;
        mCursor = mDb.query("notes", null, "eid= " + eid + " and belongSys=" + belongSys, null, null, null, "mydate DESC,edit_time DESC");
        return mCursor;
    }

    /**
     * Builds, but does not run, the week query for notes, using the same exclusive seven-day range
     * as the other week queries.
     */
    public String fetchWeekNotes(long startDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date start = new Date(startDate);
        String startString = myFormat.format(start);

        String endDayString = myFormat.format(new Date(startDate + 60 * 60 * 24 * 7 * 1000));
        String queryString = "select * from notes where mydate >='" + startString + "' and mydate<'" + endDayString
                + "' order by mydate desc";
        return queryString;
    }

    /**
     * At most one note row. The cursor is not moved.
     */
    public Cursor fetchNote(int rowID) {
        Cursor mCursor = mDb.query("notes", null, "_id = " + rowID, null, null, null, null, "1");

        return mCursor;
    }

    /**
     * Deletes one note and logs its removal.
     */
    public void deleteNote(int rowID) {
        mDb.execSQL("DELETE FROM notes WHERE _id =" + rowID);
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('notes'," + rowID + ","
                + (int) (System.currentTimeMillis() / 1000L) + ")");
    }

    /* Favorite exercise functions */

    public void addFavorite(int exercise_id, int belongSys) {
        // Adds a favorite under the next local id. Duplicate favorites for the same exercise are
        // not prevented here.
        Cursor c = mDb.rawQuery("SELECT max(_id) FROM favorite_exercises WHERE _id < 100000", null);
        c.moveToFirst();
        long rowid = c.getLong(0);
        c.close();
        rowid++;
        mDb.execSQL("INSERT INTO favorite_exercises (_id, edit_time, exercise_id, belongSys) VALUES ("
                + rowid + ", "+ (int) (System.currentTimeMillis() / 1000L) + ", "
                + exercise_id + ", " + belongSys + ")");
    }

    /**
     * Returns -1 when the exercise is not a favorite.
     */
    public long getFavoriteRowId(int exercise_id, int belongSys) {
        long rowid = -1;
        Cursor c = mDb.rawQuery("SELECT _id FROM favorite_exercises WHERE exercise_id = "+ exercise_id +
                " AND belongSys = " + belongSys, null);
        if(c!=null && c.getCount()>0) {
            c.moveToFirst();
            rowid = c.getLong(0);
        }
        c.close();
        return rowid;
    }

    /**
     * Deletes and logs the favorite row found by getFavoriteRowId. deleteExericse calls
     * isInFavoriteExercise first.
     */
    public void deleteFavorite(int exercise_id, int belongSys) {
        long rowid = getFavoriteRowId(exercise_id, belongSys);
        mDb.execSQL("DELETE FROM favorite_exercises WHERE _id =" + rowid);
        mDb.execSQL("INSERT INTO deletetracking (tablename,removed_id,delete_time) VALUES('favorite_exercises'," + rowid + ","
                + (int) (System.currentTimeMillis() / 1000L) + ")");

    }

    /**
     * Number of favorites, read by the COUNT(*) column name.
     */
    public int getFavoriteCount() {
        int count = -1;
        Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM favorite_exercises", null);
        if(c!=null && c.getCount()>0) {
            c.moveToFirst();
            count = c.getInt(c.getColumnIndex("COUNT(*)"));
        }
        c.close();
        return count;
    }

    /**
     * One favorite row, positioned when present.
     */
    public Cursor getFavoriteExerciseById(long rowid) {
        Cursor c = mDb.rawQuery("SELECT * FROM favorite_exercises WHERE _id = "+ rowid, null);
        if(c!=null && c.getCount()>0) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * The where clause on favorite_exercises.belongSys discards rows without a favorite, so the
     * left join keeps only favorited exercises. Part 11 means every part; null is returned when
     * none match.
     */
    public int[] fetchFavoriteExerciseID(int partID, int beSys) {
        String tableName;

        if (beSys == 1) {
            tableName = "sysexercises";
        } else {
            tableName = "exercise";
        }
        Cursor mCursor;
        if (partID == 11) {
            mCursor = mDb.rawQuery("SELECT DISTINCT(" + tableName + "._id) AS _id " +
                    "FROM " + tableName + " LEFT JOIN favorite_exercises ON " + tableName + "._id=favorite_exercises.exercise_id " +
                    "WHERE favorite_exercises.belongSys = " + beSys + " ORDER BY UPPER(name) ASC", null);
        } else {
            mCursor = mDb.rawQuery("SELECT DISTINCT(" + tableName + "._id) AS _id " +
                    "FROM " + tableName + " LEFT JOIN favorite_exercises ON " + tableName + "._id=favorite_exercises.exercise_id " +
                    "WHERE favorite_exercises.belongSys = " + beSys + " AND bodypart = " + partID +" ORDER BY bodypart ASC, UPPER(name) ASC", null);
        }
        int[] IDArray = null;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            IDArray = new int[mCursor.getCount()];
            for (int i = 0; i < mCursor.getCount(); i++) {
                IDArray[i] = mCursor.getInt(0);
                mCursor.moveToNext();
            }
        }

        mCursor.close();
        return IDArray;
    }

    /**
     * True when a favorite row exists for this exercise in the given table.
     */
    public boolean isInFavoriteExercise(int exercise_id, int belongSys) {
        boolean isFound = false;
        Cursor c = mDb.rawQuery("SELECT _id FROM favorite_exercises WHERE exercise_id = "+ exercise_id + " AND belongSys = " + belongSys, null);
        if(c!=null && c.getCount()>0) {
            isFound = true;
        }
        c.close();
        return isFound;
    }

    /* Time Functions */
    public static String timeStampToLocalDateString(int timeStamp) {
        // Formats epoch seconds as local date, time and zone name. The long cast keeps the
        // multiplication from overflowing int.
        Date date = new Date((long) timeStamp * 1000);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedDate = sdf.format(date);

        return formattedDate;
    }

    /**
     * Returns four rows of 42 day flags starting at startTime: 0 for exercise logs, 1 for body
     * logs, 2 for notes and 3 for photos. A flag is set for each day that has at least one entry.
     */
    public boolean[][] get42DaysMarks(int startTime) {

        int daysWindow = 42;
        boolean[][] allMarks = new boolean[4][daysWindow];
        for (int j = 0; j < 4; j++)
            for (int i = 0; i < daysWindow; i++)
                allMarks[j][i] = false;

        Date startDate = new Date((long) startTime * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // The window's end is 42 calendar days after the start, exclusive.
        cal.add(Calendar.DAY_OF_YEAR, daysWindow);
        int endTime = (int) (cal.getTime().getTime() / 1000);

        Date logDate;
        // get logs marks
        Cursor c =
                mDb.query("exerciseLogs", new String[]{"logTime"}, " logTime >= " + startTime + " AND logTime < " + endTime, null, null, null,
                        "logTime ASC");
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int logTime = c.getInt(c.getColumnIndexOrThrow("logTime"));
                logDate = new Date((long) logTime * 1000);
                // Day index is the number of days from the window start to the log, as counted by
                // SFunction.daysBetween.
                int dayDifferent = (int) SFunction.daysBetween(startDate, logDate);
                // Only exercise marks are range-checked; an index outside 0 to 41 is ignored.
                if (dayDifferent >= 0 && dayDifferent < daysWindow)
                    allMarks[0][dayDifferent] = true;
                c.moveToNext();
            }
        }
        c.close();

        String queryString =
                "SELECT logTime FROM profile WHERE logTime >= " + startTime + " AND logTime < " + endTime + " AND _id <> 1 ORDER BY logTime ASC";
        Cursor c2 = mDb.rawQuery(queryString, null);
        if (c2.moveToFirst()) {
            while (!c2.isAfterLast()) {
                int logTime = c2.getInt(c.getColumnIndexOrThrow("logTime"));
                logDate = new Date((long) logTime * 1000);
                int dayDifferent = (int) SFunction.daysBetween(startDate, logDate);
                allMarks[1][dayDifferent] = true;
                c2.moveToNext();
            }
        }
        c2.close();

        queryString = "SELECT logTime FROM notes WHERE logTime >= " + startTime + " AND logTime < " + endTime + " ORDER BY logTime ASC";
        Cursor c3 = mDb.rawQuery(queryString, null);
        if (c3.moveToFirst()) {
            while (!c3.isAfterLast()) {
                int logTime = c3.getInt(c.getColumnIndexOrThrow("logTime"));
                logDate = new Date((long) logTime * 1000);
                int dayDifferent = (int) SFunction.daysBetween(startDate, logDate);
                allMarks[2][dayDifferent] = true;
                c3.moveToNext();
            }
        }
        c3.close();

        queryString =
                "SELECT time_taken FROM photos WHERE time_taken >= " + startTime + " AND time_taken < " + endTime + " ORDER BY time_taken ASC";
        Cursor c4 = mDb.rawQuery(queryString, null);
        if (c4.moveToFirst()) {
            while (!c4.isAfterLast()) {
                int logTime = c4.getInt(c.getColumnIndexOrThrow("logTime"));
                logDate = new Date((long) logTime * 1000);
                int dayDifferent = (int) SFunction.daysBetween(startDate, logDate);
                allMarks[3][dayDifferent] = true;
                c4.moveToNext();
            }
        }
        c4.close();

        return allMarks;
    }

    public Cursor fetchWDEByPlanID(int planID) {
        // Day items with the system image and both record types under distinct aliases, so a
        // caller can pick by belongSys.
        Cursor c = mDb.rawQuery("select workoutexerciselist.*,sysexercises.image1,sysexercises.recordtype as sysrecordtype,exercise.recordtype as customrecordtype from workoutexerciselist left join sysexercises on workoutexerciselist.exercise_id = sysexercises._id left join exercise on workoutexerciselist.exercise_id=exercise._id where belongplan=" + planID + " order by mysort asc, _id asc", null);
        return c;
    }

    /**
     * Full exercise row from the table chosen by beSys, with the id bound as a parameter.
     */
    public Cursor fetchExercise(int eid, int beSys) {
        Cursor mCursor;
        String tableName;
        if (beSys == 1) {
            tableName = "sysExercises";
        } else {
            tableName = "exercise";
        }

        String query = "select * from " + tableName + " where _id = ?";
        mCursor = mDb.rawQuery(query, new String[] {Integer.toString(eid)});

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /* Progress Pic Functions */

    public int[] fetchProgressPicIDs() {
        // Photo ids, newest taken first. An empty table gives an empty array.
        Cursor mCursor = mDb.rawQuery("SELECT _id, time_taken FROM photos ORDER BY time_taken desc;", null);
        if (mCursor.getCount() > 0)
            mCursor.moveToFirst();
        int[] picIds = new int[mCursor.getCount()];
        for (int i = 0; !mCursor.isAfterLast(); i++) {
            picIds[i] = mCursor.getInt(0);
            mCursor.moveToNext();
        }
        mCursor.close();

        return picIds;
    }

    /**
     * Photo ids with taken times, newest first, or null when there are no photos.
     */
    public Cursor fetchProgressPic() {
        Cursor mCursor = mDb.rawQuery("SELECT _id, time_taken FROM photos ORDER BY time_taken desc;", null);
        if (mCursor.getCount() > 0)
            mCursor.moveToFirst();
        else {
            mCursor.close();
            mCursor = null;
        }
        return mCursor;
    }

    /**
     * Taken time of one photo in epoch seconds, or 0.
     */
    public int getPhotoTakenTime(int photoid) {
        Cursor mCursor = mDb.rawQuery("SELECT time_taken FROM photos where _id=" + photoid, null);
        int unixtime = 0;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            unixtime = mCursor.getInt(0);
        }
        mCursor.close();
        return unixtime;
    }

    /**
     * Count of photos.
     */
    public int getPhotoCount() {
        Cursor mCursor = mDb.rawQuery("SELECT count(*) FROM photos", null);
        int count = 0;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            count = mCursor.getInt(0);
        }
        mCursor.close();
        return count;
    }

    /**
     * Deletes one photo row without logging it in deletetracking.
     */
    public void deleteUnexistProgressPic(int _id) {
        mDb.execSQL("DELETE FROM photos WHERE _id =" + _id);
    }

    /**
     * Photos use an edittime column rather than edit_time.
     */
    public void updatePicDate(int id, long time) {
        ContentValues args = new ContentValues();
        args.put("time_taken", time);
        args.put("edittime", (int) (System.currentTimeMillis() / 1000L));
        mDb.update("photos", args, "_id=" + id, null);
    }

    /**
     * Deletes one photo row, also without a tracking entry.
     */
    public void deleteProgPic(int my_id) {
        mDb.execSQL("delete from photos where _id=" + my_id);
    }

    public void updateProgressPic(int id, int attachId, int view, int takenTime) {
        // Values are positional: id, attachment id, view, taken time, then edit time. A row with
        // the same key is replaced.
        mDb.execSQL("INSERT or replace INTO photos  VALUES (" + id + "," + attachId + "," + view + "," + takenTime + ","
                + (int) (System.currentTimeMillis() / 1000L) + ");");
    }

    /**
     * Stores a timing snapshot keyed by plan id with the current epoch second.
     */
    public void insertIntoSessionTime(int planId, int total_time, int workout_time, int rest_time, int wasted_time) {
        mDb.execSQL("INSERT INTO sessiontimer (_id,unixtime,total_time,workout_time,rest_time,wasted_time) VALUES ("
                + planId + "," + (int) (System.currentTimeMillis() / 1000L) + "," + total_time + "," + workout_time + "," + rest_time + "," + wasted_time + ");");
    }

    /**
     * Newest timing snapshot for a plan, positioned when present.
     */
    public Cursor getLatestSessionTime(int planId) {
        Cursor mCursor =
                mDb.rawQuery("SELECT * FROM sessiontimer WHERE _id=" + planId + " ORDER BY unixtime DESC LIMIT 1",
                        null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /* Analytics Calc Functions */

    public void setAvgExerciseTime(long rowid, int exerTime, int exerReps) {
        System.out.println("rowid: " + rowid + ", " + exerTime + "/" + exerReps);
        // Seconds per rep truncated to two decimals. For example, 45 seconds over 10 reps gives
        // 4.5, and 10 over 3 gives 3.33.
        double avg_time = Math.floor(((double) exerTime) / exerReps * 100) / 100;
        mDb.execSQL("UPDATE exerciseLogs SET avg_time =" + avg_time + " where _id =" + rowid + ";");
    }

    /**
     * Converts weight and height of the highest-id non-goal body log to the new unit system. Other
     * logs keep their values.
     */
    public void updateBMI(String newMassUnit) { //lbs -> kgs or kgs -> lbs

        Cursor mCursor = mDb.rawQuery("SELECT _id, weight, height FROM profile WHERE _id<>1 ORDER BY _id DESC LIMIT 1", null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            int _id = mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"));
            double weight = mCursor.getDouble(mCursor.getColumnIndexOrThrow("weight"));
            double height = mCursor.getDouble(mCursor.getColumnIndexOrThrow("height"));

            // " lbs" means converting from kilograms and centimetres to pounds and inches. For
            // example, 100 becomes 220.46 and 180 becomes 70.86.
            if (" lbs".equals(newMassUnit)) { // lbs <-> kgs
                System.out.println("kgs -> lbs");
                weight = weight * 2.2046;
                height = height * 0.3937;
            } else {
                System.out.println("lbs -> kgs");
                // Any other unit label is treated as converting pounds and inches back to
                // kilograms and centimetres.
                weight = weight / 2.2046;
                height = height / 0.3937;
            }

            // Truncates, not rounds, to two decimals.
            weight = Math.floor(weight * 100) / 100; // round to two decimal place
            height = Math.floor(height * 100) / 100; // round to two decimal place

            mDb.execSQL("UPDATE profile SET weight = " + weight + ", height = " + height + " WHERE _id = " + _id);
        }
        mCursor.close();
    }

    /**
     * Reports whether the database holds data beyond the built-in defaults: more than 1 routine, 4
     * workout days or 24 day items, or any row in the other eight tables.
     */
    public boolean hasGuestData() {

        boolean hasData = false;
        String[] tableNames = {"routinePackage", "workOut", "workOutExerciseList", "cardioLogs", "photos", "workoutsession", "exerciseLogs", "exerciseRecord",
                "profile", "notes", "exercise"};
        int[] defaultCounts = {1, 4, 24};

        for (int i = 0; i < 11; i++) {
            Cursor mCursor = mDb.rawQuery("SELECT count(*) FROM " + tableNames[i], null);
            mCursor.moveToFirst();
            int count = mCursor.getInt(0);
            mCursor.close();
            if (i < 3) { // these three tables come with a default plan, workout day + exercises
                if (count > defaultCounts[i])
                    hasData = true;
            } else {
                if (count > 0)
                    hasData = true;
            }
        }

        return hasData;
    }

    /**
     * Empties the eleven data tables without writing tracking entries. Settings, favorites,
     * notes-free tables such as sessiontimer and deletetracking itself are not touched.
     */
    public void purgeDatabase() {
        String[] tableNames = {"routinePackage", "workOut", "workOutExerciseList", "cardioLogs", "photos", "workoutsession", "exerciseLogs", "exerciseRecord",
                "profile", "notes", "exercise"};
        for (String tablename : tableNames) {
            mDb.execSQL("delete from " + tablename);
        }
    }

    /**
     * Empties deletetracking, then removes routines, days and items whose edit_time is at or
     * before the fixed cutoff, so rows edited later are kept.
     */
    public void removeBuiltInData() {
        mDb.execSQL("delete from deletetracking");
        mDb.execSQL("delete from routinePackage where edit_time<=1349237543");
        mDb.execSQL("delete from workOut where edit_time<=1349237543");
        mDb.execSQL("delete from workOutExerciseList where edit_time<=1349237543");
    }

    public void repairDBFunction() {
    }

    /**
     * Latest session whose start falls on the same local date as logTime; 0 when there is none.
     */
    public int findLastSessionID(int logTime) {
        int sessionID = 0;

        Cursor c = mDb.rawQuery(
                "select _id from workoutsession where date(starttime,'unixepoch','localtime')="
                        + "date(" + logTime + ",'unixepoch','localtime') order by starttime desc limit 1", null);
        if (c.moveToFirst()) {
            sessionID = c.getInt(0);
        }
        c.close();
        return sessionID;
    }

    /**
     * Same as the int version but compares against a yyyy-MM-dd string bound as a parameter.
     */
    public int findLastSessionID(String myDate) {
        int sessionID = 0;

        Cursor c = mDb.rawQuery("select _id from workoutsession where date(starttime,'unixepoch','localtime')=?"
                + " order by starttime desc limit 1", new String[]{myDate});
        if (c.moveToFirst()) {
            sessionID = c.getInt(0);
        }
        c.close();
        return sessionID;
    }

    /**
     * One-hour session starting at the given second. Returns the new row id from insert, which is
     * -1 if the insert fails.
     */
    private long create1HourSession(int sessionStartTime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("starttime", sessionStartTime);
        initialValues.put("endtime", sessionStartTime + 3600);
        initialValues.put("edit_time", (int) (System.currentTimeMillis() / 1000L));
        return mDb.insert("workoutsession", null, initialValues);

    }

    /**
     * Inserts a session from local midnight of myDate to one hour later, then returns the highest
     * session id, taken to be the row just added.
     */
    public int create1HourSession(String myDate) {
        mDb.execSQL("insert into workoutsession (starttime,endtime,edit_time) values ((strftime('%s',?"
                + ",'utc'))," + "(strftime('%s',?,'utc')+3600),strftime('%s','now'))", new String[]{myDate, myDate});

        Cursor c = mDb.rawQuery("select _id from workoutsession order by _id desc limit 1", null);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();

        return id;
    }

    /**
     * Repairs log-to-session links and then rebuilds every session's totals. Logs whose session id
     * is 0 or deleted move to a session on the same local day, or to a new one-hour session.
     */
    public void reCalculateAllSessionData() {
        // Grouping by logTime yields one representative per distinct time, and the update below
        // then moves every log with that time together.
        Cursor c = mDb.rawQuery("select _id,logTime,belongsession from exerciselogs group by logTime order by logTime desc;", null);
        boolean needNewSession;
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                needNewSession = false;
                int logTime = c.getInt(1);
                int belongSession = c.getInt(2);
                if (belongSession > 0) {
                    Cursor c2 = mDb.rawQuery("select * from workoutsession where _id=" + belongSession, null);
                    if (c2.getCount() < 1)
                        needNewSession = true;
                    c2.close();
                } else {
                    needNewSession = true;
                }

                if (needNewSession) {
                    long newSessionID = findLastSessionID(logTime);
                    if (newSessionID <= 0)
                        newSessionID = create1HourSession(logTime);
                    // Reassigns all logs sharing this logTime, not just the representative row.
                    mDb.execSQL("update exerciselogs set edit_time=strftime('%s','now'),belongsession=" + newSessionID + " where logTime=" + logTime);
                }
                c.moveToNext();
            }
        }
        c.close();

        Cursor c3 = mDb.rawQuery("select _id from workoutsession", null);
        if (c3.moveToFirst()) {
            while (!c3.isAfterLast()) {
                int sessionID = c3.getInt(0);
                // Totals use each session's stored end and measured rest time, including for
                // sessions just created.
                updateSession(sessionID, true, true);
                c3.moveToNext();
            }
        }
        c3.close();
    }
}
