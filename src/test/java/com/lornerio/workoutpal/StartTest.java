/*
 * Checks that a first start, with no database file yet, routes to WorkoutPlans and leaves a
 * database whose stored version reads 5.4.
 */
package com.lornerio.workoutpal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lornerio.workoutpal.routine.WorkoutPlans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartInstallsTheDatabaseAndOpensWorkoutPlans() throws Exception {
		Intent next = Screens.start();
		assertEquals(WorkoutPlans.class.getName(), next.getComponent().getClassName());
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// 5.4 is the same version UpgradeTest expects after an upgrade, so a fresh install and an
		// upgraded one end at one version.
		assertEquals(5.4, db.getDbVersion(), 0.0001);
		db.close();
	}
}
