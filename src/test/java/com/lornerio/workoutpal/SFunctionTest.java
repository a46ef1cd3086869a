/*
 * Checks SFunction's static helpers and Function's instance helpers against fixed inputs: number
 * validation, log strings, times and dates, age, YouTube ids, MD5, and news-feed headlines built
 * from the app's string resources.
 */
package com.lornerio.workoutpal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SFunctionTest {
	/**
	 * Ten "weight x reps" entries with reps 1 to 10, which make two blocks of five.
	 */
	private static final String TEN_SETS = "100x1,100x2,100x3,100x4,100x5,90x6,90x7,90x8,90x9,90x10";

	@Test
	public void inputChecks() {
		assertTrue(SFunction.checkInputDec("12.5"));
		assertFalse(SFunction.checkInputDec("1.2.3"));
		assertFalse(SFunction.checkInputDec("1a"));
		assertFalse(SFunction.checkInputDec(""));
		assertTrue(SFunction.checkInputNum("120"));
		assertFalse(SFunction.checkInputNum("1.5"));
		assertTrue(SFunction.checkInputDouble("-2.5"));
		assertFalse(SFunction.checkInputDouble("x"));
		assertFalse(SFunction.isStringNumber("ten"));
	}

	@Test
	public void logParsingAndFormatting() {
		Function f = new Function();
		// Counts whole blocks of five entries, so 4 entries give 0 and 10 give 2, while
		// getCurrentSets counts every entry.
		assertEquals(0, SFunction.countNumberOfSets("100x1,100x2,100x3,100x4"));
		assertEquals(2, SFunction.countNumberOfSets(TEN_SETS));
		assertEquals(10, SFunction.getCurrentSets(TEN_SETS));
		// Returns the reps of one five-entry block. Index 2 and -1 both give the last block, and a
		// block with fewer than five entries gives five zeros.
		assertArrayEquals(new String[] {"6", "7", "8", "9", "10"}, f.parseLogWithSetIndex(TEN_SETS, 2));
		assertArrayEquals(new String[] {"6", "7", "8", "9", "10"}, f.parseLogWithSetIndex(TEN_SETS, -1));
		assertArrayEquals(new String[] {"1", "2", "3", "4", "5"}, f.parseLogWithSetIndex(TEN_SETS, 1));
		assertArrayEquals(new String[] {"0", "0", "0", "0", "0"}, f.parseLogWithSetIndex("100x1,100x2", 1));
		// With 1 only the reps are shown, one per line; with 0 the whole entries are shown.
		assertEquals("8\n6", f.formattedLogs("50x8,60x6", 1));
		assertEquals("50x8\n60x6", f.formattedLogs("50x8,60x6", 0));
		assertEquals("8, 6", f.formatRepLogs("50x8,60x6"));
		// The volume is 50 × 8 + 60 × 6 = 760; with true it sums the reps instead, 8 + 6 = 14.
		assertEquals(760.0, SFunction.getTotalVolume("50x8,60x6", false), 0.001);
		assertEquals(14.0, SFunction.getTotalVolume("50x8,60x6", true), 0.001);
		assertEquals(2.5, SFunction.calclateAvgTime(10, 4), 0.001);
		// A zero divisor gives 0, not infinity or an exception.
		assertEquals(0.0, SFunction.calclateAvgTime(10, 0), 0.001);
	}

	@Test
	public void timesAndDates() {
		// 3725 s = 1 h 2 min 5 s, with every field zero-padded; the formatted form leaves the
		// hours unpadded.
		assertArrayEquals(new String[] {"01", "02", "05"}, SFunction.convertToTimeString(3725));
		assertEquals("1:02:05", SFunction.secondToFormattedTime(3725));
		assertEquals("2014-03-09", SFunction.getDateString(SFunction.dateStringToDate("2014-03-09")));
		assertEquals("2014-03-09", SFunction.getDateString((int) SFunction.dateStringToUnixTime("2014-03-09")));
		// An unparseable date gives 0.
		assertEquals(0, SFunction.dateStringToUnixTime("not a date"));
		assertEquals(31, SFunction.daysBetween(SFunction.dateStringToDate("2014-03-01"), SFunction.dateStringToDate("2014-04-01")));
		// The first four values are seconds shown as times, and the last two are swapped: 1500.5
		// and 3 come out as 3 and 1500.5.
		assertArrayEquals(new String[] {"0:01:00", "0:00:30", "0:00:10", "0:00:05", "12", "3", "1500.5"},
				SFunction.formatSummary(new String[] {"60", "30", "10", "5", "12", "1500.5", "3"}));
	}

	@Test
	public void ageCountsOnlyBirthdaysAlreadyPassed() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		// A birthday exactly 30 years ago gives 30; moving it one day later, so it has not yet
		// come this year, gives 29. An empty date gives 0.
		assertEquals(30, SFunction.getAge(SFunction.getDateString(c.getTime())));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(29, SFunction.getAge(SFunction.getDateString(c.getTime())));
		assertEquals(0, SFunction.getAge(""));
	}

	@Test
	public void youtubeIdAndMd5() {
		// The id is the text after v= up to the next &, or the youtu.be path; an id that is too
		// short, or null, gives "".
		assertEquals("dQw4w9WgXcQ", SFunction.getYoutubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5"));
		assertEquals("dQw4w9WgXcQ", SFunction.getYoutubeId("http://youtu.be/dQw4w9WgXcQ"));
		assertEquals("", SFunction.getYoutubeId("https://www.youtube.com/watch?v=short"));
		assertEquals("", SFunction.getYoutubeId(null));
		// MD5 is returned as 32 lower-case hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SFunction.MD5("abc"));
	}

	@Test
	public void newsFeedHeadline() {
		Context ctx = RuntimeEnvironment.getApplication();
		String friends = ctx.getString(R.string._is_now_friends_with_);
		// Type 1 returns the text unchanged and type 6 a fixed resource.
		assertEquals("ran 5k", SFunction.getNewfeedHeadline(1, "ran 5k", ctx));
		assertEquals(ctx.getString(R.string._has_shared_a_new_routine_), SFunction.getNewfeedHeadline(6, "", ctx));
		// Type 9 counts the entries after the first: one picture gives the singular text with no
		// leading space, and three give the plural.
		assertEquals("has uploaded a new picture.", SFunction.getNewfeedHeadline(9, "x,1.jpg", ctx));
		assertEquals(" has uploaded 3 new pictures.", SFunction.getNewfeedHeadline(9, "x,1.jpg,2.jpg,3.jpg", ctx));
		// Type 11 takes the names at even positions: one name alone, two as "and 1 other", three
		// as "and 2 others". An unknown type such as 3 gives "".
		assertEquals(friends + "ann", SFunction.getNewfeedHeadline(11, "ann,1", ctx));
		assertEquals(friends + "ann" + ctx.getString(R.string._and_1_other_), SFunction.getNewfeedHeadline(11, "ann,1,bob,2", ctx));
		assertEquals(friends + "ann" + ctx.getString(R.string._and_) + 2 + ctx.getString(R.string._others_),
				SFunction.getNewfeedHeadline(11, "ann,1,bob,2,cy,3", ctx));
		assertEquals("", SFunction.getNewfeedHeadline(3, "x", ctx));
	}
}
