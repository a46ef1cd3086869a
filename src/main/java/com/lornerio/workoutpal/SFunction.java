/*
 * Static helpers for the workout app, plus a few instance methods that read no fields. They check
 * typed numbers, read comma-separated set logs, format times and dates, build news-feed headline
 * text, send an HTTP form POST, and resize a stored progress picture into the profile picture. In
 * a set log each comma-separated entry is split on 'x' into a weight part and a reps part; several
 * methods use only the reps part. The static int fields are the only shared state. The inner
 * Starter class needs an SFunction instance to be created.
 */
package com.lornerio.workoutpal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SFunction {

    /**
     * Static ints start at 0 and are shared by every caller in the process, because they belong to
     * the class and not to an instance.
     */
    static int arms2;
    static int calves2;
    static int chest2;
    static int fat2;
    static int forearms2;
    static int height2;
    static int hips2;
    static int neck2;
    static int shoulders2;
    static int thighs2;
    static int waist2;
    static int weight2;

    /**
     * Accepts only ASCII or Unicode digits plus at most one '.', with no sign or exponent, so ".",
     * ".5" and "5." all pass. The dot count is raised before the check, so the loop fails on the
     * second '.' itself; "1.2.3" fails at index 3. An empty string returns false.
     */
    public static boolean checkInputDec(String input)
    {
        boolean result = false;
        if (!input.equals(""))
        {
            int pointCount = 0;
            for (int i=0; i<input.length(); ++i) {

                if (input.charAt(i) == '.') {
                    pointCount++;
                }

                if (!Character.isDigit(input.charAt(i)) && input.charAt(i) != '.') {
                    return result;
                } else if (pointCount > 1) {
                    return result;
                }
            }
            return true;
        }
        return result;
    }
    /**
     * True only for a non-empty string made entirely of characters that Character.isDigit accepts,
     * so "-3", "3.0" and "" all return false.
     */
    public static boolean checkInputNum(String input)
    {
        boolean result = false;
        if (!input.equals(""))
        {
            for (int i=0; i<input.length(); ++i)
            {
                if (!Character.isDigit(input.charAt(i)))
                {
                    return result;
                }
            }
            return true;
        }
        return result;
    }
    /**
     * Unlike checkInputDec, this accepts whatever Double.parseDouble accepts, including signs,
     * exponents, "NaN", "Infinity" and surrounding whitespace. The empty-string check returns
     * false before any parsing.
     */
    public static boolean checkInputDouble(String input) {
        boolean result = false;
        if (!input.equals("")) {
            try {
                Double.parseDouble(input);
                result = true;
            } catch (NumberFormatException nfe) {
                result = false;
            }
        }
        return result;
    }
    /**
     * Counts finished groups of five entries. setCount starts at 1 and wraps to 1 each time it
     * reaches 6, so for 12 entries groups finish after the 5th and 10th entries and the result is
     * 2. StringTokenizer skips empty pieces, so an entry made only of 'x' characters is not
     * counted.
     */
    public static int countNumberOfSets(String logs)
    {
        int groupCount = 0;
        int setCount = 1;

        StringTokenizer st = new StringTokenizer(logs, ",");

        while( st.hasMoreTokens())
        {
            StringTokenizer st2 = new StringTokenizer(st.nextToken(),"x");
            if (st2.hasMoreTokens()) {
                st2.nextToken();
                setCount++;
                // every five sets form one group
                if (setCount == 6)
                {
                    setCount = 1;
                    groupCount++;
                }
            }
        }
        return groupCount;
    }
    /**
     * Counts the entries that hold at least one character other than 'x', with no grouping;
     * "50x10,60x8" gives 2.
     */
    public static int getCurrentSets(String logs)
    {
        int setCount = 0;

        StringTokenizer st = new StringTokenizer(logs, ",");

        while( st.hasMoreTokens())
        {
            StringTokenizer st2 = new StringTokenizer(st.nextToken(),"x");
            if (st2.hasMoreTokens()) {

                st2.nextToken();
                setCount++;

            }
        }
        return setCount;
    }
    /**
     * Returns the reps parts of one five-entry group, with "0" for any entry that has nothing
     * after its first 'x'. setIndex is 1-based, or -1 for the last complete group. With 12 entries
     * and setIndex -1, logSize is 2, five entries are skipped and entries 6 to 10 are read. Other
     * setIndex values need to lie between 1 and logSize, or the tokenizer runs out of tokens.
     */
    public String[] parseLogWithSetIndex(String log, int setIndex) {
        String[] logs = {"0", "0", "0", "0", "0"};

        StringTokenizer st = new StringTokenizer(log,",");
        // Integer division drops a trailing partial group, so 12 entries give 2 groups and 4
        // entries give 0, which returns the all-"0" array.
        int logSize = st.countTokens() / 5;

        if (logSize < 1) {
            return logs;
        }

        int skipCount;

        // -1 selects the last set
        if (setIndex == -1) {
            skipCount = (logSize-1)*5;
        } else {
            skipCount = (setIndex-1)*5;
        }

        int i = 0;
        while (i < skipCount) {
            st.nextToken();
            i++;
        }

        int j = 0;

        while (j < 5) {
            StringTokenizer st2 = new StringTokenizer(st.nextToken(),"x");
            st2.nextToken();
            if (st2.hasMoreTokens()) {
                logs[j] = st2.nextToken();
            }
            j++;
        }

        return logs;
    }
    /**
     * Compares the live session's start time, in Unix seconds, with the current time. If it
     * started more than 4 × 3600 = 14400 seconds ago, the session is force-ended in the database
     * and 0 is returned. Otherwise the start time comes back unchanged, and a value of 0 or below
     * is never checked.
     */
    public int checkExistingSession(DbAdapter myDB)
    {
        int startTime = myDB.getLiveSessionStartTime();

        if (startTime > 0) {
            if ((System.currentTimeMillis() / 1000L) - startTime > (4 * 3600L)) {
                // end current session
                myDB.forceEndSession(startTime);
                startTime = 0;
            }
        }

        return startTime;
    }

    /**
     * Splits a second count into zero-padded hours, minutes and seconds strings. For 3725, hours
     * is 1, mins is (3725 − 3600) / 60 = 2 and secs is 5, giving "01", "02" and "05". Hours of 100
     * or more simply take more digits.
     */
    public static String[] convertToTimeString(int inSecs) {

        String[] time = new String[3];

        int hours = inSecs/3600;
        int mins = (inSecs - (hours * 3600)) / 60;
        int secs = inSecs - ((hours * 3600) + (mins*60));

        if (hours < 10)
            time[0] = "0" + hours;
        else
            time[0] = "" + hours;

        if (mins < 10)
            time[1] = "0" + mins;
        else
            time[1] = "" + mins;

        if (secs < 10)
            time[2] = "0" + secs;
        else
            time[2] = "" + secs;

        return time;

    }
    /**
     * Returns true only when external storage reports MEDIA_MOUNTED, the state Android uses for
     * mounted with read and write access.
     */
    public boolean checkSDAvailable()
    {
        // Check if SD card is available for use...
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        } else {
            return false;
        }
        return true;
    }
    /**
     * The first element seeds the search, so the array must hold at least one value.
     * getHighestNumber below works the same way with the comparison reversed.
     */
    public double getLowestNumber(double[] myArray) {

        double myDouble = myArray[0];

        for (double temp : myArray) {
            if (myDouble > temp) {
                myDouble = temp;
            }
        }
        return myDouble;
    }
    public double getHighestNumber(double[] myArray) {

        double myDouble = myArray[0];

        for (double temp : myArray) {
            if (myDouble < temp) {
                myDouble = temp;
            }
        }
        return myDouble;
    }
    public void setADs(LinearLayout adsLY, int bannerType) {

    }
    /**
     * Wraps an AnimationDrawable so that starting it can be handed to anything that runs a
     * Runnable.
     */
    public class Starter implements Runnable {
        private AnimationDrawable animation;

        public Starter(AnimationDrawable animat) {
            this.animation = animat;
        }

        @Override
        public void run() {
            this.animation.start();
        }
    }
    /**
     * If no view has focus there is no window token to pass, so nothing is hidden. HIDE_NOT_ALWAYS
     * leaves the keyboard open if the user opened it explicitly.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Sums each entry's reps when repMode is set, or weight × reps otherwise. For "50x10,60x8"
     * that gives 18 or 500 + 480 = 980. A part that is not a number throws NumberFormatException.
     */
    public static double getTotalVolume(String log, boolean repMode)
    {
        double total = 0.0;
        String[] logs = log.split("[,]");
        for (String log1 : logs) {
            String[] temp = log1.split("[x]"); // 0 for weight, 1 for reps
            double weight = 0.0;
            int reps = 0;
            // An entry that does not split into exactly two parts, such as "50x" (String.split
            // drops the trailing empty piece), adds 0 to the total.
            if (temp.length == 2) {
                weight = Double.parseDouble(temp[0]);
                reps = Integer.parseInt(temp[1]);
            }
            if (repMode) {
                total = total + reps;
            } else {
                total = total + weight * reps;
            }
        }
        return total;
    }
    public static String getTodayString() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        return getDateString(date);
    }
    /**
     * Formats the date as yyyy-MM-dd in the default time zone and locale.
     */
    public static String getDateString(Date d){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(d);
    }
    public static String getDateString(int sec){
        // Because 1000L is a long, the product is computed as a long, so large second counts do
        // not overflow int before the Date is built.
        Date date = new Date(sec*1000L); // *1000 is to convert seconds to milliseconds
        return getDateString(date);
    }
    /**
     * Date.toString gives the full "EEE MMM dd HH:mm:ss zzz yyyy" text in the default time zone.
     */
    public static String getDateStringFull(int sec){
        Date date = new Date(sec*1000L); // *1000 is to convert seconds to milliseconds
        return date.toString();
    }
    /**
     * With recordType 1 it outputs only each entry's reps part; with any other value it outputs
     * whole entries. The results are joined by newlines, so "50x10,60x8" gives "10\n8" or
     * "50x10\n60x8". An entry with no reps part still adds its newline, leaving an empty line.
     */
    public String formattedLogs(String logs, int recordType)
    {
        String tempStr = "";
        StringTokenizer st = new StringTokenizer(logs,",");
        int setCount = 1;

        while (st.hasMoreTokens())
        {
            if (setCount > 1) {
                tempStr = tempStr + "\n";
            }

            if (recordType ==1 ) {
                StringTokenizer st2 = new StringTokenizer(st.nextToken(),"x");
                if (st2.hasMoreTokens()) {
                    st2.nextToken();

                    if (st2.hasMoreTokens()) {
                        tempStr = tempStr + st2.nextToken();
                    }
                }

            } else {
                tempStr = tempStr + st.nextToken();
            }

            setCount++;
        }
        return tempStr;
    }
    /**
     * Hours are not padded but minutes and seconds are; 3725 gives "1:02:05".
     */
    public static String secondToFormattedTime(int sec)
    {
        return String.format(Locale.getDefault(), "%d:%02d:%02d", sec / 3600, (sec % 3600) / 60, (sec % 60));
    }
    /**
     * Joins the reps parts with ", ", so "50x10,60x8" gives "10, 8". Each entry needs a part after
     * 'x', or nextToken throws.
     */
    public String formatRepLogs(String logs) {

        String tempStr = "";
        StringTokenizer st = new StringTokenizer(logs, ",");

        int setCount = 1;
        while (st.hasMoreTokens()) {
            if (setCount != 1) {
                tempStr = tempStr + ", ";
            }
            StringTokenizer st2 = new StringTokenizer(st.nextToken(), "x");
            st2.nextToken();
            tempStr = tempStr + st2.nextToken();
            setCount++;
        }
        return tempStr;
    }
    /**
     * Returns the lowercase 32-character hex MD5 of the string's bytes in the platform default
     * charset. If the MD5 algorithm is not available it returns "".
     */
    public static String MD5(String pass) {
        MessageDigest md;
        String hashtext = "";
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            byte[] buffer = pass.getBytes();
            md.update(buffer);
            byte[] digest = md.digest();
            // A signum of 1 makes the digest read as a positive number, so toString(16) never
            // starts with '-'.
            BigInteger bi = new BigInteger(1, digest);
            hashtext = bi.toString(16);
            // BigInteger drops leading zero digits, so a digest that starts with a zero byte would
            // be shorter than 32 characters without this padding.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashtext;
    }

    public String decodeString(String encodedpass) {

        return "";
    }
    /**
     * 90 seconds over 4 reps gives 22.5. Reps of 0 or below return 0, not the Infinity or NaN that
     * double division would give.
     */
    public static double calclateAvgTime(int seconds, int reps) {

        return reps > 0 ? (double) seconds / reps : 0;
    }
    /**
     * Picks headline text by feed type code. Codes not listed in the switch return "". Apart from
     * type 1, which returns content itself, only types 9 and 11 read content.
     */
    public static String getNewfeedHeadline(int newfeedType, String content, Context myContext) {

        String headline = "";
        switch (newfeedType) {
            case 1:

                headline = content;
                break;
            case 2:

                headline = myContext.getResources().getString(R.string._has_updated_their_profile_picture_);
                break;
            case 5:

                headline = myContext.getResources().getString(R.string._has_updated_their_body_stats_);
                break;
            case 6:

                headline = myContext.getResources().getString(R.string._has_shared_a_new_routine_);
                break;
            case 7:

                headline = myContext.getResources().getString(R.string._has_set_new_body_stat_goals_);
                break;
            case 8:

                headline = myContext.getResources().getString(R.string._has_reached_a_body_stat_goal_);
                break;
            case 9:

                String[] photos = content.split(",");
                // One less than the number of comma-separated pieces, so "p1,p2,p3" counts 2
                // pictures. String.split removes trailing empty pieces before the count is taken.
                int numofPhoto = photos.length - 1;

                if (numofPhoto == 1) {

                    headline = "has uploaded a new picture.";
                } else {

                    headline = " has uploaded " + numofPhoto + " new pictures.";
                }
                break;
            case 11:

                headline = myContext.getResources().getString(R.string._is_now_friends_with_);

                // Pieces are counted in pairs, with temp[0] as the first name. Two pieces give
                // just the name, four add "and 1 other", and six give name + "and" + 2 + "others".
                // A single piece, which is what "" splits into, gives a pair count of 0, matches
                // no branch, and leaves only the prefix.
                String[] temp = content.split(",");

                if (temp.length == 0) {

                    headline = headline + "'No Username'.";
                } else if (temp.length / 2 == 1) {

                    headline = headline + temp[0];
                } else if (temp.length / 2 == 2) {

                    headline = headline
                            + temp[0]
                            + myContext.getString(R.string._and_1_other_);
                } else if (temp.length / 2 > 2) {
                    headline = headline + temp[0] + myContext.getString(R.string._and_)
                            + (temp.length / 2 - 1)
                            + myContext.getString(R.string._others_);
                }
                break;
            case 12:


                headline = myContext.getResources().getString(R.string._has_shared_a_youtube_video_);
                break;
            case 15:
                headline = myContext.getString(R.string.has_finished_a_workout_session_);
                break;

        }

        return headline;
    }
    /**
     * Lines are read with the platform default charset and each gets "\n" appended. So "\r\n"
     * endings become "\n", and a final newline is added even if the input had none. The stream is
     * closed in every case.
     */
    public static String convertStreamToString(InputStream is) {

		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();

    }
    /**
     * The arguments are in the reverse order of String.indexOf; the result is -1 when lookFor is
     * absent.
     */
    public static int indexOfString(String lookFor, String str) {

        return str.indexOf(lookFor);
    }
    /**
     * Sends the map as a UTF-8 form body, with a 6-second connect timeout and a 180-second read
     * timeout. A null or empty map sends a POST with no body. On a timeout or other IOException
     * the stack trace is printed and null is returned, so callers must check for null.
     */
    public static HttpResponse doPost(String url, Map<String, String> kvPairs) {
        HttpResponse response = null;
        int timeoutConnection = 6000;
        int timeoutSocket = 180000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        // Uses the JVM proxy system properties when a proxy host is set; the port falls back to 80
        // when none is given.
        if (System.getProperty("http.proxyHost") != null)
            ConnRouteParams.setDefaultProxy(httpParameters, new HttpHost(System.getProperty("http.proxyHost"), Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(url);

        if (kvPairs != null && kvPairs.isEmpty() == false) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    kvPairs.size());
            String k, v;
            Iterator<String> itKeys = kvPairs.keySet().iterator();

            while (itKeys.hasNext()) {
                k = itKeys.next();
                v = kvPairs.get(k);
                nameValuePairs.add(new BasicNameValuePair(k, v));
            }

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "utf-8"));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        }

        try {
            response = httpclient.execute(httppost);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
    /**
     * Builds a string by drawing each character evenly from the 62 ASCII digits and letters; a
     * length of 0 returns "".
     */
    public static String randomString(int length) {

        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * Fixes the current orientation while still allowing a 180° flip through the sensor variants.
     * Orientations other than portrait and landscape are left as they are. mCtx must be an
     * Activity, or the cast throws ClassCastException.
     */
    @SuppressWarnings("deprecation")
    public static void lockScreenRotation(Context mCtx) {

        switch (mCtx.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:

                ((Activity)mCtx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:

                ((Activity) mCtx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }
    /**
     * Hands orientation back to the sensor only if the user's auto-rotate setting is on; otherwise
     * the locked orientation stays.
     */
    @SuppressWarnings("deprecation")
    public static void unLockScreenRotation(Context mCtx) {
        if (android.provider.Settings.System.getInt(mCtx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0)
            ((Activity) mCtx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    /**
     * Takes a progress picture by position, scales it down and saves it as profilepic.jpg in
     * internal storage. It reads that picture's full-size copy from external storage.
     */
    public static void setProfilePicture(DbAdapter myDB, int position, Context c, int userid) { // position can be negative

        String imagesDirPath_thumbnail;
        String imagesDirPath_fullsize;
        String fileNameThumb;
        String OriFilePath;
        File picFile;
        File OriFile;
        int[] picList = myDB.fetchProgressPicIDs();

        // The adapter passed in is closed here, so the caller must reopen it before using it
        // again.
        myDB.close();

        int curPic = position;
        // Wraps the index only once. -1 becomes the last picture and an index equal to the length
        // becomes 0, but an index of twice the length or more still falls outside the array.
        if (position < 0) {

            curPic = picList.length - 1;
        } else if (position >= picList.length) {

            curPic = curPic - picList.length;
        }

        // Thumbnail and full-size picture folders
        imagesDirPath_thumbnail = Environment
                .getExternalStorageDirectory().toString()
                + "/lornerio/PPictures/Thumbnails/";
        imagesDirPath_fullsize = Environment
                .getExternalStorageDirectory().toString()
                + "/lornerio/PPictures/Fullsize/";

        // A userid above 0 adds a per-user subfolder to both folders; 0 or below uses the shared
        // folders.
        if(userid>0){
            imagesDirPath_thumbnail = imagesDirPath_thumbnail + userid+"/";
            imagesDirPath_fullsize = imagesDirPath_fullsize + userid+"/";
        }

        // The thumbnail path is built only to get the file name "<id>.jpg", which is then looked
        // up in the full-size folder.
        picFile = new File(imagesDirPath_thumbnail + picList[curPic]
                + ".jpg");

        fileNameThumb = picFile.getName();
        OriFilePath = imagesDirPath_fullsize + fileNameThumb;
        OriFile = new File(OriFilePath);

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // The first pass reads only the width and height, with no pixel memory, so the sample size
        // can be chosen before the real decode.
        bmpFactoryOptions.inJustDecodeBounds = true;
        try
        {
            FileInputStream boundsStream = new FileInputStream(OriFile);
            BitmapFactory.decodeStream(boundsStream, null, bmpFactoryOptions);
            boundsStream.close();
            int widthOrg = bmpFactoryOptions.outWidth;
            int heightOrg = bmpFactoryOptions.outHeight;
            int samplesize = 1;
            int newDimension;
            int desireDemension = 440;
            int rotateDegree = 0;

            if (widthOrg > heightOrg) {
                newDimension = heightOrg;
            } else {
                newDimension = widthOrg;
            }

            // Halves the shorter side until it is at most 440, doubling the sample size each time.
            // For 3000×2000, 2000 goes to 1000, 500 and 250, giving a sample size of 8 and roughly
            // 375×250 pixels.
            while (newDimension > desireDemension) {
                newDimension /= 2;
                samplesize *= 2;
            }
            BitmapFactory.Options bmpFactoryOptions2 = new BitmapFactory.Options();
            bmpFactoryOptions2.inSampleSize = samplesize;
            FileInputStream oriStream = new FileInputStream(OriFile);
            Bitmap newOri = BitmapFactory.decodeStream(oriStream, null, bmpFactoryOptions2);
            oriStream.close();
            int newOriWidth = newOri.getWidth();
            int newOriHeight = newOri.getHeight();

            Matrix matrix = new Matrix();
            // With 0 degrees the matrix is the identity, so createBitmap makes a filtered copy of
            // the same size.
            matrix.postRotate(rotateDegree);
            Bitmap resizedBitmap = Bitmap.createBitmap(newOri, 0, 0, newOriWidth, newOriHeight, matrix, true);

            // A userid of 0 or below writes to the root of the app's files directory; otherwise it
            // writes to a subfolder named after the id. Any earlier file is deleted first, and the
            // JPEG is saved at quality 100.
            String userDirName = (userid>0 ? Integer.toString(userid) : "");
            File path = new File(c.getFilesDir().toString()+"/"+userDirName);
            File file = new File(path, "profilepic.jpg");

            if (file.exists()) {
                file.delete();
            }
            path.mkdirs();
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();

            newOri.recycle();
            resizedBitmap.recycle();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * True if either the "lornerioToken" or the "password" key holds a stored value.
     */
    public static boolean hasPassword(SharedPreferences pre) {

        if (pre.getString("lornerioToken", null) != null || pre.getString("password", null) != null)
            return true;
        else
            return false;
    }
    /**
     * Reads a "yyyy-MM-dd" string and returns completed years, or 0 for null or empty input. The
     * year difference is lowered by one while this year's birthday is still ahead. A birthday
     * later in the current month, or in any later month, counts as still ahead.
     */
    public static int getAge(String dob) {

        int age = 0;

        if (dob != null && !dob.isEmpty()) {
            String[] date = dob.split("[-]");

            int year = Integer.parseInt(date[0]);
            // Calendar months run from 0, so the month "08" becomes 7.
            int month = Integer.parseInt(date[1]) - 1;
            int day = Integer.parseInt(date[2]);

            Calendar bday = new GregorianCalendar(year, month, day);

            Calendar now = new GregorianCalendar();

            age = now.get(Calendar.YEAR) - bday.get(Calendar.YEAR);

            boolean isMonthGreater = bday.get(Calendar.MONTH) > now.get(Calendar.MONTH) ? true : false;
            boolean isDayGreater = false;

            if (bday.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {

                isDayGreater = bday.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH) ? true : false;
            }


            if (isMonthGreater || isDayGreater) {

                age--;
            }
        }
        return age;
    }
    /**
     * Returns local midnight of the given yyyy-MM-dd day in Unix seconds, or 0 when the text
     * cannot be parsed.
     */
    public static long dateStringToUnixTime(String d) {

        long unixTime = 0;
        Date date = dateStringToDate(d);

        if (date != null) {

            unixTime = date.getTime()/1000;
        }

        return unixTime;
    }
    /**
     * Uses the default time zone. It returns null when parsing fails, after printing the stack
     * trace.
     */
    public static Date dateStringToDate(String d) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null; // You will need try/catch around this
        try {
            date = dateFormat.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Day saving time in seconds
     *
     * @return the daylight saving offset in seconds, or 0 outside daylight saving time
     */
    public static int daySaveingTime() {

        int daySavingTime = 0;

        if (TimeZone.getDefault().useDaylightTime()) {
            if (TimeZone.getDefault().inDaylightTime(new Date())) {
                // The offset is always a fixed −3600 seconds while the default zone is in daylight
                // time, whatever that zone's actual savings amount is.
                daySavingTime = -1 * (3600);
            }
        }

        return daySavingTime;
    }
    /**
     * Both dates are cut to midnight, then the start is stepped one day at a time until it reaches
     * the end. So 23:00 on one day to 01:00 two days later gives 2, and a start on or after the
     * end gives 0. The loop runs once per day counted.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);

        long daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
    public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * Returns an 11-character video id found after one of the listed URL markers, or "" for null,
     * blank or non-matching input.
     */
    public static String getYoutubeId(String youtubeUrl) {

        String video_id="";
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0) {

            String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?v=|\\&v=))([^#\\&\\?]*).*";
            CharSequence input = youtubeUrl;
            Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);

            if (matcher.matches()){

                // Group 7 is the run of characters after the marker, stopping at '#', '&' or '?'.
                // It is kept only when it is exactly 11 characters long.
                String groupIndex1 = matcher.group(7);
                if(groupIndex1!=null && groupIndex1.length()==11)

                    video_id = groupIndex1;
            }
        }
        return video_id;

    }

    /**
     * Needs at least seven fields. Fields 0 to 3 are second counts shown as h:mm:ss, and fields 4
     * and 6 are reparsed as ints, so "007" becomes "7". Field 6 is output before field 5, which is
     * reparsed as a double.
     */
    public static String[] formatSummary(String[] summary) {

        String[] formatted = {SFunction.secondToFormattedTime(Integer.parseInt(summary[0]))
                , SFunction.secondToFormattedTime(Integer.parseInt(summary[1])),
                SFunction.secondToFormattedTime(Integer.parseInt(summary[2])),
                SFunction.secondToFormattedTime(Integer.parseInt(summary[3])),
                Integer.toString(Integer.parseInt(summary[4])),
                Integer.toString(Integer.parseInt(summary[6])),
                Double.toString(Double.parseDouble(summary[5]))};
        return formatted;
    }

    /**
     * Same test as checkInputDouble but without the empty check; "" still returns false because
     * parseDouble throws on it.
     */
    public static boolean isStringNumber(String str) {
        boolean result = false;

        try {
            Double.parseDouble(str);
            result = true;
        } catch (NumberFormatException nfe) {
            result = false;
        }

        return result;
    }
}
