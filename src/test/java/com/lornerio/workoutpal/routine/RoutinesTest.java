/*
 * Exercises the routine screens against a local RoutineServer: WorkoutPlans' featured and shared
 * pages, paging, search, RoutineDetails, and downloads into the database. Before each test the
 * server starts and the JVM's http.proxyHost and http.proxyPort point at it, so plain-HTTP
 * requests made through the default proxy go there; stopServer undoes both. page builds
 * WorkoutPlans once per test (setting plans to null forces a new one) and waits for the page's
 * progress bar to go GONE. toastAfter clears the toast record, runs an action and waits for the
 * next toast, so it never returns a toast from earlier.
 */
package com.lornerio.workoutpal.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lornerio.routineserver.RoutineServer;
import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.R;
import com.lornerio.workoutpal.Screens;
import com.lornerio.workoutpal.exercises.BodyParts;
import com.lornerio.workoutpal.exercises.Exercise;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {
	private RoutineServer server;
	/**
	 * Built lazily by page; setting it to null makes the next page call start a new WorkoutPlans
	 * that loads again.
	 */
	private WorkoutPlans plans;

	@Before
	public void startServerAndApp() throws Exception {
		server = RoutineServer.start();
		// Proxy settings apply to plain-HTTP requests that use the JVM's default proxy selection.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private ListFragment page(int position) throws Exception {
		if (plans == null) plans = Robolectric.buildActivity(WorkoutPlans.class, Screens.start()).setup().get();
		ListFragment page = (ListFragment) plans.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
		return loaded(page);
	}

	private static ListFragment loaded(final ListFragment page) throws Exception {
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// GONE means the load has ended, whether it succeeded or failed.
				return page.getView().findViewById(R.id.progressBar1).getVisibility() == View.GONE;
			}
		});
		return page;
	}

	private static Adapter rows(ListView list) {
		// The list carries extra views, so its adapter is a HeaderViewListAdapter; the wrapped one
		// counts and draws only data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String row(ListView list, int index) {
		// Screens.texts renders a row as its texts, each followed by a newline, as the assertions
		// show.
		return Screens.texts(rows(list).getView(index, null, list));
	}

	private static Intent click(Fragment fragment, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// Returns null when the click started nothing, as at position 0 of the featured list.
		return shadowOf(fragment.getActivity()).getNextStartedActivity();
	}

	private ListFragment details(Intent intent) throws Exception {
		RoutineDetails activity = Robolectric.buildActivity(RoutineDetails.class, intent).setup().get();
		final ListFragment frag = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.routineDetailFrag);
		return Screens.idleUntil(new Callable<ListFragment>() {
			public ListFragment call() {
				// The callable returns null until the details fragment has its adapter, then the
				// fragment itself.
				return frag.getListAdapter() != null ? frag : null;
			}
		});
	}

	private String toastAfter(Callable<?> action) throws Exception {
		ShadowToast.reset();
		action.call();
		return Screens.idleUntil(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
	}

	@Test
	public void mainScreenShowsBothRoutinePagesAndOpensTheExerciseDatabase() throws Exception {
		ListFragment featured = page(0), shared = page(1);
		ViewPager pager = (ViewPager) plans.findViewById(R.id.viewPager);
		assertEquals("Featured Routines", pager.getAdapter().getPageTitle(0));
		assertEquals("Shared Routines", pager.getAdapter().getPageTitle(1));
		// 4 featured routines and a first page of 30 shared ones.
		assertEquals(4, rows(featured.getListView()).getCount());
		assertEquals(30, rows(shared.getListView()).getCount());
		plans.findViewById(R.id.bodyPartsButton).performClick();
		assertEquals(BodyParts.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void featuredRowsAndBannerOpenTheirRoutine() throws Exception {
		ListFragment featured = page(0);
		ListView list = featured.getListView();
		assertEquals("Athlete Power Program\nAdvanced Sport Specific, 3 d/week\n", row(list, 0));
		Intent intent = click(featured, list, 2);
		assertEquals(RoutineDetails.class.getName(), intent.getComponent().getClassName());
		// Featured rows send tag 1 and shared rows tag 2, with the routine's online id.
		assertEquals(1, intent.getIntExtra("FeaturedRoutinesTag", 0));
		assertEquals(3, intent.getIntExtra("onlineRoutineID", 0));
		list.findViewById(R.id.featuredImage).performClick();
		int banner = shadowOf(plans).getNextStartedActivity().getIntExtra("onlineRoutineID", 0);
		// The banner's routine id is only checked to be one of the four featured ids.
		assertTrue(banner >= 1 && banner <= 4);
		// An item click at position 0 starts no activity, unlike the data rows below it.
		assertNull(click(featured, list, 0));
	}

	@Test
	public void noServerOrABrokenAnswerGivesTheTimeoutToast() throws Exception {
		// With no server the request fails outright, which must still show the timeout toast.
		server.stop();
		Callable<Object> open = new Callable<Object>() {
			public Object call() throws Exception {
				return page(0);
			}
		};
		String timeout = RuntimeEnvironment.getApplication().getString(R.string.connection_timeout_please_check_your_connection_and_try_again_);
		assertEquals(timeout, toastAfter(open));

		// An answer whose body breaks off after its first byte.
		final ServerSocket broken = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				while (true) {
					try (Socket s = broken.accept()) {
						InputStream in = s.getInputStream();
						String head = "";
						// Reads the request head byte by byte until the blank line that ends it.
						for (int c; !head.endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head += (char) c;
						// Reads exactly Content-Length body bytes so that the request is used up;
						// (?is) makes the match ignore case and lets dot cross lines. A request
						// without the header fails to parse and ends the thread.
						in.readNBytes(Integer.parseInt(head.replaceAll("(?is).*content-length: *(\\d+).*", "$1")));
						// Promises 100 bytes but sends only '['; leaving the try block closes the
						// socket, cutting the body short.
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[".getBytes(StandardCharsets.US_ASCII));
					} catch (Exception e) {
						// accept fails once the test closes the socket, which ends the loop.
						return;
					}
				}
			}
		}.start();
		System.setProperty("http.proxyPort", String.valueOf(broken.getLocalPort()));
		// Forces a new WorkoutPlans, so the load goes through the broken proxy.
		plans = null;
		try {
			assertEquals(timeout, toastAfter(open));
		} finally {
			broken.close();
		}
	}

	@Test
	public void sharedListLoadsTheNextPageAsTheUserScrollsAndRowsNameTheirSubmitter() throws Exception {
		ListFragment shared = page(1);
		ListView list = shared.getListView();
		// Scrolling near the end of the 30 rows makes the list fetch its next page.
		list.setSelection(31);
		final Adapter rows = rows(list);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// 34 is the first 30 rows plus 4 from the next page.
				return rows.getCount() == 34;
			}
		});
		// Position 30 is routine 11, which also carries its submitter's name and avatar link.
		Intent intent = click(shared, list, 30);
		assertEquals(2, intent.getIntExtra("FeaturedRoutinesTag", 0));
		assertEquals(11, intent.getIntExtra("onlineRoutineID", 0));
		assertEquals("fitfrank", intent.getStringExtra("routineSubmitter"));
		assertEquals("http://www.fitapp.example/forum/customavatars/avatar109_2.gif", intent.getStringExtra("imageUrls"));
	}

	@Test
	public void pagingNeedsAScrollDownNearTheEndOfAFullPage() throws Exception {
		FeaturedRoutines shared = (FeaturedRoutines) page(1);
		ListView list = shared.getListView();
		View bar = shared.getView().findViewById(R.id.progressBar1);
		// With 32 items, first plus visible must reach the end: 20+8=28 and 10+20=30 fall short
		// (the second scrolls up), while 25+7=32 reaches it and starts a load. After that page,
		// 30+6=36 reaches the new end of 36, but the page came back short of a full one, so
		// nothing loads.
		shared.onScroll(list, 20, 8, 32);
		assertEquals(View.GONE, bar.getVisibility());
		shared.onScroll(list, 10, 20, 32);
		assertEquals(View.GONE, bar.getVisibility());
		shared.onScroll(list, 25, 7, 32);
		assertEquals(View.VISIBLE, bar.getVisibility());
		loaded(shared);
		shared.onScroll(list, 30, 6, 36);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void searchChecksTypesBeforeLevelsThenReplacesTheList() throws Exception {
		final ListFragment featured = page(0);
		shadowOf(plans).clickMenuItem(FeaturedRoutines.MENU_SEARCH);
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// After these clicks no type is checked and no level either; Find must name types first.
		for (int id : new int[] {R.id.ll_routine_search_type0, R.id.ll_routine_search_type1, R.id.ll_routine_search_type2,
				R.id.ll_routine_search_type3, R.id.fl_routine_search_level0})
			dialog.findViewById(id).performClick();
		Callable<Object> find = new Callable<Object>() {
			public Object call() {
				return dialog.findViewById(android.R.id.button1).performClick();
			}
		};
		assertEquals("Please check at least one routine type", toastAfter(find));
		dialog.findViewById(R.id.ll_routine_search_type1).performClick();
		// With one type ticked, the complaint moves on to levels and the dialog stays open.
		assertEquals("Please check at least one routine level", toastAfter(find));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.fl_routine_search_level1).performClick();
		find.call();
		assertFalse(dialog.isShowing());
		final Adapter rows = rows(featured.getListView());
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		// Only one featured routine matches type 1 at level 1.
		assertEquals("Classic Mass Builder\nIntermediate Bulking, 4 d/week\n", row(featured.getListView(), 0));
	}

	// A search shows only its own rows, even while a page is loading, and leaves the other list's filters alone.
	@Test
	public void aSearchShowsOnlyItsOwnRows() throws Exception {
		FeaturedRoutines featured = (FeaturedRoutines) page(0), shared = (FeaturedRoutines) page(1);
		// A search on the featured page must leave the shared page's paging alone, so the shared
		// list still grows to 34.
		featured.doPositiveClick(new boolean[] {true, true, true, true}, new boolean[] {false, false, true}, 4, false);
		loaded(featured);
		shared.onScroll(shared.getListView(), 25, 7, 32);
		assertEquals(34, rows(loaded(shared).getListView()).getCount());

		plans = null;
		shared = (FeaturedRoutines) page(1);
		// A page load is started and a search issued before it returns; only the search's 8 rows
		// may end up in the list.
		shared.onScroll(shared.getListView(), 25, 7, 32);
		shared.doPositiveClick(new boolean[] {false, true, false, false}, new boolean[] {true, true, true}, 4, false);
		final Adapter rows = rows(shared.getListView());
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 8;
			}
		});
		assertTrue(row(shared.getListView(), 0).startsWith("Winter Bulk\n"));
	}

	// Leaving the details before the routine arrives drops the answer quietly.
	@Test
	public void leavingTheDetailsWhileTheRoutineLoads() throws Exception {
		Screens.start();
		Robolectric.buildActivity(RoutineDetails.class, new Intent(RuntimeEnvironment.getApplication(), RoutineDetails.class)
				.putExtra("FeaturedRoutinesTag", 1).putExtra("onlineRoutineID", 3)).create().destroy();
		final long end = System.currentTimeMillis() + 2000;
		// Idles for two seconds so that the late answer comes in after the destroy and must cause
		// no failure.
		Screens.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	@Test
	public void detailsShowTheRoutineThenEachDayFollowedByItsExercises() throws Exception {
		ListFragment featured = page(0);
		ListFragment details = details(click(featured, featured.getListView(), 2));
		ListView list = details.getListView();
		// Child 0 is the header with the routine's level, focus and days a week.
		View header = list.getChildAt(0);
		assertEquals("Intermediate\nCutting\n4 days/week\n", Screens.texts(header.findViewById(R.id.levelText))
				+ Screens.texts(header.findViewById(R.id.focusText)) + Screens.texts(header.findViewById(R.id.dayAWeekText)));
		StringBuilder kinds = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++)
			kinds.append(rows(list).getView(i, null, list).findViewById(R.id.dayNameText) != null ? 'D' : 'e');
		// D marks a day row (it has dayNameText) and e an exercise row: 4 days with 2, 3, 4 and 2
		// exercises, 11 in all, the counts the download test reads back.
		assertEquals("DeeDeeeDeeeeDee", kinds.toString());
		assertEquals("Monday\nUpper Body\n", row(list, 0));
		assertTrue(row(list, 13).endsWith("Duration: 20 mins\n"));
		// Position 2 falls on an exercise row, which opens the Exercise detail.
		Intent exercise = click(details, list, 2);
		assertEquals(Exercise.class.getName(), exercise.getComponent().getClassName());
	}

	@Test
	public void sharedDetailsNoteTheSubmitterAndACustomExerciseOnlyToasts() throws Exception {
		ListFragment shared = page(1);
		final ListFragment details = details(click(shared, shared.getListView(), 30));
		final ListView list = details.getListView();
		// The header of a shared routine names its id and its submitter.
		assertTrue(Screens.texts(list.getChildAt(0).findViewById(R.id.descText)).contains("(#11) was shared by user fitfrank"));
		assertEquals("fitfrank\n", Screens.texts(list.getChildAt(0).findViewById(R.id.usernameTV)));
		String toast = toastAfter(new Callable<Object>() {
			public Object call() {
				// Position 5 is a custom exercise, which only toasts and starts no activity.
				return shadowOf(list).performItemClick(5);
			}
		});
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.this_is_a_custom_exercise), toast);
	}

	@Test
	public void downloadSavesTheRoutineItsDaysAndExercisesUntilTheLimit() throws Exception {
		ListFragment featured = page(0);
		final ListFragment details = details(click(featured, featured.getListView(), 2));
		final View download = details.getListView().getChildAt(0).findViewById(R.id.downloadButton);
		Callable<Object> press = new Callable<Object>() {
			public Object call() {
				return download.performClick();
			}
		};
		assertEquals("Routine downloaded.", toastAfter(press));
		DbAdapter db = new DbAdapter(plans);
		db.open();
		// Joins each day and each exercise row to the saved routine; the distinct day ids and the
		// row count give the 4 days and 11 exercises shown in the details.
		Cursor c = db.getDBHelper().getReadableDatabase().rawQuery("SELECT r.name, r.daytype, count(DISTINCT w._id), count(i._id)"
				+ " FROM routinePackage r JOIN workOut w ON w.package = r._id JOIN workOutExerciseList i ON i.belongplan = w._id", null);
		c.moveToFirst();
		assertEquals("Lean and Shredded|0|4|11", c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
		c.close();
		// Nine more routines, added directly, bring the total to the limit of 10.
		for (int i = 1; i < 10; i++) db.downloadRoutine("Routine " + i, 0, 0, 2, 0, "");
		// Pressing download again is refused with the limit toast, and the count stays at 10.
		assertEquals("You can keep at most 10 routines. Delete one to download another.", toastAfter(press));
		assertEquals(10, db.routineCount());
		db.close();
	}
}
