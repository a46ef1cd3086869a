/*
 * Checks that LORNERIOAccount keeps its login fields in the LORNERIOPreferences shared
 * preferences, so a second instance reads back what the first one set. It also checks that
 * hasBasicSetup follows whether the database has a profile. Screens.start runs the splash screen
 * first so that the database is installed.
 */
package com.lornerio.workoutpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lornerio.workoutpal.account.LORNERIOAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void accountKeepsCredentialsInPreferencesAndBasicSetupFromTheProfile() throws Exception {
		Screens.start();
		Application app = RuntimeEnvironment.getApplication();
		LORNERIOAccount account = new LORNERIOAccount(app);
		assertEquals(0, account.accountType);
		// A new account writes account type 0 at once; the -1 default would only appear if the key
		// were missing.
		assertEquals(0, app.getSharedPreferences("LORNERIOPreferences", 0).getInt("accounttype", -1));
		assertFalse(account.hasBasicSetup);
		// hasLoggedIn needs a username plus a password or an access token: the username alone
		// gives false, adding the password gives true, emptying it gives false again, and the
		// access token gives true.
		assertFalse(account.hasLoggedIn());
		account.setUsername("ann");
		assertFalse(account.hasLoggedIn());
		account.setPassword("secret");
		assertTrue(account.hasLoggedIn());
		// No stored preference value equals the plain password.
		assertFalse(app.getSharedPreferences("LORNERIOPreferences", 0).getAll().containsValue("secret"));
		account.emptyPassword();
		assertFalse(account.hasLoggedIn());
		account.setAccessToken("token");
		assertTrue(account.hasLoggedIn());
		account.setSessionToken("session");
		account.setUserID(42);
		account.setAccountType(1);
		DbAdapter db = new DbAdapter(app).open();
		db.createProfile("Ann", "1990-02-03", "F", " kgs", " cm");
		db.close();

		// hasBasicSetup is read when the account is built, so only an instance made after
		// createProfile sees true.
		LORNERIOAccount again = new LORNERIOAccount(app);
		// The password was emptied, so two separators meet, as in "ann||token".
		assertEquals("ann||token|session|42|1", again.username + "|" + again.password + "|" + again.accessToken + "|" + again.sessionToken + "|"
				+ again.userID + "|" + again.accountType);
		assertTrue(again.hasBasicSetup);
		assertTrue(again.hasLoggedIn());
	}
}
