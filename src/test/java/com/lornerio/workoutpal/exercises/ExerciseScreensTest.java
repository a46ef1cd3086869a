/*
 * Drives the exercise screens under Robolectric: WorkoutPlans leads to BodyParts, then to the
 * two-page ELScreenSlide list, then to the Exercise detail, while SearchExercise sends its result
 * back into the list. Helpers build each activity from the Intent the previous one started, read
 * through shadowOf(...).getNextStartedActivity, wait on the list loaders with Screens.idleUntil,
 * and read rows, texts and drawable resource names back for the assertions. Some tests use
 * DbAdapter directly, either to read back a saved 1RM goal or to run the SQL that
 * getSearchExerciseString builds. Tests that open a screen directly first call Screens.start,
 * which StartTest shows creating the database.
 */
package com.lornerio.workoutpal.exercises;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.R;
import com.lornerio.workoutpal.Screens;
import com.lornerio.workoutpal.routine.WorkoutPlans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExerciseScreensTest {
	/**
	 * The twelve buttons BodyParts shows; eachButtonMapsToThePartItsLabelNames clicks every one
	 * and checks the part it sends.
	 */
	private static final int[] BUTTONS = {R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05, R.id.Button06,
			R.id.Button07, R.id.Button08, R.id.Button09, R.id.Button10, R.id.Button11, R.id.Button12};

	// WorkoutPlans' button opens BodyParts, whose Chest button opens Chest's list.
	@Test
	public void bodyPartButtonOpensTheListOfItsPart() throws Exception {
		ELScreenSlide list = openList(R.id.Button03);
		assertEquals("Chest", list.getActionBar().getTitle());
	}

	// Both pages of Abs, with thumbnails and " (B.E.)"; a most-popular row opens its detail.
	@Test
	public void listPagesShowThePartsExercisesAndARowOpensTheDetail() throws Exception {
		// Page 0 lists the four Abs exercises A-Z; page 1 holds the same four in another order, so
		// position 1 there is Hanging Leg Raise, not Exercise Ball Crunch. Each entry is the row
		// text plus its thumbnail's resource name.
		ELScreenSlide list = openList(R.id.Button04);
		assertEquals(Arrays.asList("Crunches a4", "Exercise Ball Crunch (B.E.) a8", "Hanging Leg Raise a12", "Russian Twist a16"),
				rows(list, 0));
		assertEquals(Arrays.asList("Crunches a4", "Hanging Leg Raise a12", "Exercise Ball Crunch (B.E.) a8", "Russian Twist a16"),
				rows(list, 1));
		Exercise detail = clickRow(list, 1, 1);
		assertEquals("Hanging Leg Raise", text(detail, R.id.exercisename));
	}

	// SEARCH opens SearchExercise; with no equipment ticked SUBMIT toasts and stays; then the list shows the results.
	@Test
	public void searchFindsByKeywordPartAndEquipment() throws Exception {
		ELScreenSlide list = openList(R.id.Button10);
		((ViewPager) list.findViewById(R.id.viewPager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Search", shadowOf(list).getOptionsMenu().findItem(2).getTitle());
		shadowOf(list).getOptionsMenu().performIdentifierAction(2, 0);
		// The request is kept so the search result can be handed back to the list under that same
		// intent.
		Intent request = shadowOf(list).getNextStartedActivity();
		SearchExercise search = Robolectric.buildActivity(SearchExercise.class, request).setup().get();
		assertEquals("All", ((Spinner) search.findViewById(R.id.BodypartSpinner)).getSelectedItem());

		// After one click on box 0 only box 4 is ticked; clicking box 4 then clears it, leaving
		// nothing ticked, so SUBMIT must refuse.
		search.findViewById(R.id.checkBox0).performClick();
		assertEquals(Arrays.asList(4), ticked(search));
		search.findViewById(R.id.checkBox4).performClick();
		submit(search);
		assertEquals(search.getString(R.string.please_select_at_least_one_equipment_or_check_body_only_), ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());

		// Box 0 again plus box 8, a keyword and spinner position 2 now pass the check, so SUBMIT
		// finishes the activity.
		search.findViewById(R.id.checkBox0).performClick();
		search.findViewById(R.id.checkBox8).performClick();
		((TextView) search.findViewById(R.id.searchEditText)).setText("curl");
		((Spinner) search.findViewById(R.id.BodypartSpinner)).setSelection(2);
		submit(search);
		assertTrue(search.isFinishing());
		// Hands SearchExercise's result code and intent to the list, as the system would on
		// return.
		shadowOf(list).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		final ListView lv = listView(list, 0);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// More than one row, because the last row is the footer, so at least one result
				// has arrived.
				return lv.getAdapter().getCount() > 1;
			}
		});
		assertEquals("Search Results", list.getActionBar().getTitle());
		assertEquals(Arrays.asList("Barbell Curl a36", "Dumbbell Hammer Curl (B.E.) a40", "Resistance Band Curl (B.E.) a48"), rows(list, 0));
	}

	// A row opens the detail: texts, bold headings, its own two images; next shows the following row.
	@Test
	public void detailShowsTheExerciseAndNextWalksTheList() throws Exception {
		// Row 0 of page 0 is Crunches, the first of Abs A-Z.
		Exercise detail = clickRow(openList(R.id.Button04), 0, 0);
		assertEquals("Crunches", text(detail, R.id.exercisename));
		assertEquals("Main Muscle: Abs", text(detail, R.id.TextView01));
		assertEquals(View.GONE, detail.findViewById(R.id.TextView02).getVisibility());
		assertEquals("Equipment: Body Only", text(detail, R.id.equipment));
		assertEquals("Exercise Type: Strength", text(detail, R.id.exerciseType));
		Spanned desc = (Spanned) ((TextView) detail.findViewById(R.id.description)).getText();
		// Collects the text under each StyleSpan, so exactly the two headings, in order, must be
		// bold.
		assertTrue(desc.toString().startsWith("Steps :\n1. "));
		List<String> bold = new ArrayList<String>();
		for (StyleSpan span : desc.getSpans(0, desc.length(), StyleSpan.class)) {
			bold.add(desc.subSequence(desc.getSpanStart(span), desc.getSpanEnd(span)).toString());
		}
		assertEquals(Arrays.asList("Steps :", "Tips :"), bold);
		// Both of the exercise's images run as frames of one AnimationDrawable; a4 is also its
		// thumbnail in the list.
		AnimationDrawable images = (AnimationDrawable) ((ImageView) detail.findViewById(R.id.ImageView01)).getDrawable();
		assertEquals(2, images.getNumberOfFrames());
		assertEquals("a4", name(images.getFrame(0)));
		assertEquals("a5", name(images.getFrame(1)));

		// Next follows page 0's order, so Crunches is followed by Exercise Ball Crunch, whose
		// frame 0 is a8 as in the list.
		detail.findViewById(R.id.nextExercise).performClick();
		assertEquals("Exercise Ball Crunch", text(detail, R.id.exercisename));
		assertEquals("Equipment: Exercise Ball", text(detail, R.id.equipment));
		assertEquals("a8", name(((AnimationDrawable) ((ImageView) detail.findViewById(R.id.ImageView01)).getDrawable()).getFrame(0)));
	}

	// The goal button opens the dialog; zero and non-numeric entries toast and keep it; a good goal is saved.
	@Test
	public void goalDialogRefusesZeroAndSavesAGoodGoal() throws Exception {
		// Row 3 of page 0 is Russian Twist, which the prev/next test opens as exercise id 4; the
		// saved goal is read back under that 4.
		Exercise detail = clickRow(openList(R.id.Button04), 0, 3);
		detail.findViewById(R.id.button1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please enter your 1RM goal", ((TextView) dialog.findViewById(R.id.headerTxt)).getText().toString());
		// The field shows 0.0 before any goal has been saved.
		assertEquals("0.0", ((TextView) dialog.findViewById(R.id.editgoal)).getText().toString());
		// A zero and an entry that does not parse both give the same toast and leave the dialog
		// open.
		for (String bad : new String[] {"0", "abc"}) {
			((TextView) dialog.findViewById(R.id.editgoal)).setText(bad);
			dialog.findViewById(R.id.Button09).performClick();
			assertEquals("Goal has to be > 0.", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		((TextView) dialog.findViewById(R.id.editgoal)).setText("120.5");
		dialog.findViewById(R.id.Button09).performClick();
		assertFalse(dialog.isShowing());
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// The exact 120.5 typed in is stored, so delta 0 holds.
		assertEquals(120.5, db.get1RMGoal(1, 4), 0);
		db.close();
	}

	// The goal button also works in SINGLE_MODE (routine details), where prev/next are hidden.
	@Test
	public void goalButtonWorksInSingleMode() throws Exception {
		Screens.start();
		// The extras are set by hand: system exercise 1 in SINGLE_MODE, with no list behind it.
		Exercise detail = detail(new Intent().putExtra("SYSMODE", 1).putExtra("droid.fit.exerID", 1).putExtra("SINGLE_MODE", 1));
		// part2 holds prev and next, which SINGLE_MODE hides.
		assertEquals(View.GONE, detail.findViewById(R.id.part2).getVisibility());
		detail.findViewById(R.id.button1).performClick();
		// For exercise 1 the header asks for a rep max goal, unlike the 1RM header Russian Twist
		// shows.
		assertEquals("Please enter your rep max goal",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.headerTxt)).getText().toString());
	}

	// Each button opens the part its label names (All = 11).
	@Test
	public void eachButtonMapsToThePartItsLabelNames() throws Exception {
		Activity parts = bodyParts();
		// "All" is appended after the string array, so the "parts" extra of every button indexes
		// this one list.
		List<String> names = new ArrayList<String>(Arrays.asList(parts.getResources().getStringArray(R.array.bodyParts)));
		names.add("All");
		for (int id : BUTTONS) {
			parts.findViewById(id).performClick();
			// Each call takes the intent that the click just started, so every pass of the loop
			// checks its own button.
			Intent next = shadowOf(parts).getNextStartedActivity();
			assertEquals(ELScreenSlide.class.getName(), next.getComponent().getClassName());
			// A button wired to the wrong index shows up here as a mismatch between its label and
			// the name at that index.
			assertEquals(((TextView) parts.findViewById(id)).getText(), names.get(next.getIntExtra("parts", -1)));
		}
	}

	// The equipment list sent back holds every unticked box 1-14; the spinner starts at the list's part.
	@Test
	public void searchSendsBackTheUntickedEquipment() throws Exception {
		// partID 3 preselects Chest in the spinner, the same part that Button03 opens.
		SearchExercise search = Robolectric.buildActivity(SearchExercise.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchExercise.class).putExtra("partID", 3)).setup().get();
		assertEquals("Chest", ((Spinner) search.findViewById(R.id.BodypartSpinner)).getSelectedItem());
		search.findViewById(R.id.checkBox0).performClick();
		// With boxes 4 and 13 ticked, the disabled list sent back is every other box from 1 to 14;
		// box 0 is never part of it.
		search.findViewById(R.id.checkBox13).performClick();
		submit(search);
		Intent result = shadowOf(search).getResultIntent();
		// The code constant is used as SearchFragment declares it.
		assertEquals(SearchFragment.RESUTL_SEARCHOK, shadowOf(search).getResultCode());
		assertArrayEquals(new int[] {1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 14}, result.getIntArrayExtra("disableEquipList"));
		// The spinner was left alone, so the part sent back is the partID it started at.
		assertEquals(3, result.getIntExtra("bodypartSearch", -1));
		// With no keyword typed, an empty string comes back, not null.
		assertEquals("", result.getStringExtra("keyWord"));
	}

	// getSearchExerciseString's body-part, keyword and equipment conditions.
	@Test
	public void searchSqlKeepsPartKeywordAndEquipment() throws Exception {
		Screens.start();
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// Part 11 with no keyword and nothing disabled returns every built-in exercise, 44.
		assertEquals(44, names(db, "", 11, new int[0]).size());
		assertEquals(Arrays.asList("Crunches", "Exercise Ball Crunch", "Hanging Leg Raise", "Russian Twist"), names(db, "", 0, new int[0]));
		assertEquals(Arrays.asList("Dumbbell Lateral Raise", "Hanging Leg Raise", "Seated Calf Raise", "Smith Machine Calf Raise",
				"Standing Calf Raises"), names(db, "RAISE", 11, new int[0]));
		// A keyword with an apostrophe still yields SQL that runs, returning no rows.
		assertEquals(0, names(db, "farmer's", 11, new int[0]).size());
		// Disabling every equipment id from 1 to 14 except 4 leaves these five, Crunches among
		// them.
		assertEquals(Arrays.asList("Box Jump", "Crunches", "Glute Bridge", "Jump Rope", "Push-Ups"),
				names(db, "", 11, new int[] {1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}));
		db.close();
	}

	// Prev stops at the first, next at the last, and the walk follows the A-Z list ("EZ" after "Exercise").
	@Test
	public void prevAndNextFollowTheListAndStopAtBothEnds() throws Exception {
		Screens.start();
		// Exercise 1 is Crunches, first in Abs, so prev keeps it.
		Exercise first = detail(new Intent().putExtra("droid.fit.exerID", 1).putExtra("partID", 0));
		first.findViewById(R.id.prevExercise).performClick();
		assertEquals("Crunches", text(first, R.id.exercisename));
		// Exercise 4 is Russian Twist, last in Abs, so next keeps it.
		Exercise last = detail(new Intent().putExtra("droid.fit.exerID", 4).putExtra("partID", 0));
		last.findViewById(R.id.nextExercise).performClick();
		assertEquals("Russian Twist", text(last, R.id.exercisename));
		// Part 11 walks the whole A-Z list; "EZ" comes after "Exercise" only when case is ignored
		// ('z' after 'x'), since by raw code 'Z' sorts before 'x'.
		Exercise all = detail(new Intent().putExtra("droid.fit.exerID", 20).putExtra("partID", 11));
		List<String> walk = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			all.findViewById(R.id.nextExercise).performClick();
			walk.add(text(all, R.id.exercisename));
		}
		assertEquals(Arrays.asList("Elliptical Trainer", "Exercise Ball Crunch", "EZ-Bar Preacher Curl", "EZ-Bar Skullcrusher"), walk);
	}

	// A search opened at once (directSearch) fills the list; a detail keeping the search closes with 444.
	@Test
	public void searchResultsReachTheirCaller() throws Exception {
		Screens.start();
		// With directSearch the list starts SearchExercise itself on creation, before any menu is
		// used.
		ELScreenSlide list = Robolectric.buildActivity(ELScreenSlide.class,
				new Intent(RuntimeEnvironment.getApplication(), ELScreenSlide.class).putExtra("directSearch", true)).setup().get();
		Intent request = shadowOf(list).getNextStartedActivity();
		assertEquals(SearchExercise.class.getName(), request.getComponent().getClassName());
		// The result is handed straight to the list without building SearchExercise.
		shadowOf(list).receiveResult(request, SearchFragment.RESUTL_SEARCHOK,
				new Intent().putExtra("keyWord", "curl").putExtra("bodypartSearch", 11).putExtra("disableEquipList", new int[0]));
		assertEquals("Search Results", list.getActionBar().getTitle());
		Bundle search = new Bundle();
		search.putString("keyWord", "curl");
		Exercise detail = detail(new Intent().putExtra("droid.fit.exerID", 1).putExtra("searchBundle", search).putExtra("KeepSearchResult", true));
		// finish is called directly, so the result code is the one the detail set when created
		// with KeepSearchResult.
		detail.finish();
		assertEquals(444, shadowOf(detail).getResultCode());
	}

	/**
	 * Each call starts a new WorkoutPlans from Screens.start's intent and follows its body-parts
	 * button to a built BodyParts.
	 */
	private static Activity bodyParts() throws Exception {
		Activity plans = Robolectric.buildActivity(WorkoutPlans.class, Screens.start()).setup().get();
		plans.findViewById(R.id.bodyPartsButton).performClick();
		return Robolectric.buildActivity(BodyParts.class, shadowOf(plans).getNextStartedActivity()).setup().get();
	}

	/** Opens the list of a body-part button and waits for both pages' loaders. */
	private static ELScreenSlide openList(int button) throws Exception {
		Activity parts = bodyParts();
		parts.findViewById(button).performClick();
		final ELScreenSlide list = Robolectric.buildActivity(ELScreenSlide.class, shadowOf(parts).getNextStartedActivity()).setup().get();
		// Waits until both pages hold more than their footer row, so neither loader is still empty
		// when the test reads rows.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listView(list, 0).getAdapter().getCount() > 1 && listView(list, 1).getAdapter().getCount() > 1;
			}
		});
		return list;
	}

	/**
	 * Finds the pager's fragment by the tag FragmentPagerAdapter gives it, "android:switcher:"
	 * plus the pager id and the position.
	 */
	private static ListView listView(ELScreenSlide list, int page) {
		return (ListView) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)
				.getView().findViewById(android.R.id.list);
	}

	/** Each row as drawn: its text and its thumbnail's drawable name (the last row is the footer). */
	private static List<String> rows(ELScreenSlide list, int page) {
		ListView lv = listView(list, page);
		List<String> rows = new ArrayList<String>();
		// Stops one short of the count to skip the footer row.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			// A null convertView makes the adapter inflate and bind a new row for position i.
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.text1) + " " + name(((ImageView) row.findViewById(R.id.thumbImage)).getDrawable()));
		}
		return rows;
	}

	private static Exercise clickRow(ELScreenSlide list, int page, int position) {
		ListView lv = listView(list, page);
		// The id comes from the adapter, so the started detail gets the same row id that a real
		// tap passes.
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(Exercise.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Exercise.class, next).setup().get();
	}

	private static Exercise detail(Intent extras) {
		return Robolectric.buildActivity(Exercise.class, extras.setClass(RuntimeEnvironment.getApplication(), Exercise.class)).setup().get();
	}

	/**
	 * Checks that item 1 is Submit before firing it, so a reordered menu fails here and not later.
	 */
	private static void submit(SearchExercise search) {
		assertEquals("Submit", shadowOf(search).getOptionsMenu().findItem(1).getTitle());
		shadowOf(search).getOptionsMenu().performIdentifierAction(1, 0);
	}

	private static List<Integer> ticked(Activity search) {
		List<Integer> boxes = new ArrayList<Integer>();
		// Looks up checkBox0 to checkBox14 by name and returns the indices of those that are
		// ticked.
		for (int i = 0; i <= 14; i++) {
			int id = search.getResources().getIdentifier("checkBox" + i, "id", search.getPackageName());
			if (((CheckBox) search.findViewById(id)).isChecked()) boxes.add(i);
		}
		return boxes;
	}

	private static List<String> names(DbAdapter db, String keyWord, int part, int[] disabled) {
		// Runs the SQL string exactly as getSearchExerciseString builds it and collects the names
		// in query order.
		Cursor c = db.getDBHelper().getReadableDatabase().rawQuery(db.getSearchExerciseString(keyWord, part, disabled), null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
		c.close();
		return names;
	}

	private static String text(Activity activity, int id) {
		// Searches the whole window, so views outside the content layout are found too.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String name(Drawable drawable) {
		// Gives the resource entry name the drawable was created from, for example "a4".
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}
}
