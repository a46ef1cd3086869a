/*
 * Keeps the signed-in account's details (username, password digest, access and session tokens,
 * account type, user ID) in a private preferences file and mirrors them in public fields. The
 * constructor loads every field from preferences, fills in a default account type on first run,
 * and reads from the database whether a basic profile exists. Each setter writes one key and
 * commits it at once before updating its field, so preferences and fields agree after each call.
 * hasLoggedIn rereads the credential keys before deciding, so it sees changes made through another
 * instance.
 */
package com.lornerio.workoutpal.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornerio.workoutpal.DbAdapter;
import com.lornerio.workoutpal.SFunction;

public class LORNERIOAccount {
	private Context mCtx;
	private SharedPreferences settings;
	private SharedPreferences.Editor prefEditor;
	public String password;
	public String username;
	public String accessToken;
	public String sessionToken;
	public int accountType;
	public int userID;
	
	/**
	 * Stays false when the database reports no settings, because it is assigned only inside that
	 * check.
	 */
	public boolean hasBasicSetup;
	
	public LORNERIOAccount(Context myCtx) {
		mCtx = myCtx;
		settings = mCtx.getSharedPreferences("LORNERIOPreferences", 0);
		prefEditor = settings.edit();
		username = settings.getString("username", "");
		password = settings.getString("password", "");
		accessToken = settings.getString("lornerioToken", "");
		sessionToken = settings.getString("sessionToken", "");
		accountType = settings.getInt("accounttype", -1);
		userID = settings.getInt("user_id", 0);
		
		// -1 marks a type never stored; the default is 1 when the package name matches a fixed
		// name, otherwise 0, and is saved so this branch runs only once.
		if(accountType == -1) {
			accountType = mCtx.getPackageName().equals("je.fit.pro")?1:0;
			prefEditor.putInt("accounttype", accountType);
			prefEditor.commit();
		}
		
		// The database is opened only for these two queries and closed again before the
		// constructor returns.
		DbAdapter myDB = new DbAdapter(mCtx);
		myDB.open();
		if(myDB.settingExist()) {
			hasBasicSetup = myDB.hasProfile();
		}
		myDB.close();
	}
	
	public boolean hasLoggedIn() {
		username = settings.getString("username", "");
		password = settings.getString("password", "");
		accessToken = settings.getString("lornerioToken", "");
		sessionToken = settings.getString("sessionToken", "");
		// Logged in means a non-empty username plus either a stored password or an access token;
		// for example username "a", password "" and token "t" counts as logged in.
		if(username.equals("")||((password.equals("")&&accessToken.equals("")))) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Clears both credentials, so hasLoggedIn returns false afterwards even though the username is
	 * kept.
	 */
	public void emptyPassword() {
		prefEditor.putString("lornerioToken", "");
		prefEditor.putString("password", "");
		prefEditor.commit();
		password = "";
		accessToken = "";
	}
	
	public void setUsername(String username) {
		prefEditor.putString("username", username);
		prefEditor.commit();
		this.username = username;
	}
	public void setSessionToken(String sToken) {
		prefEditor.putString("sessionToken", sToken);
		prefEditor.commit();
		this.sessionToken = sToken;
	}
	// Only a digest of the password is stored, never the password itself.
	public void setPassword(String passwd) {
		// An empty password is stored as empty rather than hashed, so hasLoggedIn still sees it as
		// missing; the field keeps the text passed in, but after the next reload it holds the
		// stored digest.
		prefEditor.putString("password", passwd.equals("") ? "" : SFunction.MD5(passwd));
		prefEditor.commit();
		this.password = passwd;
	}
	public void setAccessToken(String aToken) {
		prefEditor.putString("lornerioToken", aToken);
		prefEditor.commit();
		this.accessToken = aToken;
	}
	public void setAccountType(int type) {
		prefEditor.putInt("accounttype", type);
		prefEditor.commit();
		accountType = type;
	}
	public void setUserID(int userid) {
		prefEditor.putInt("user_id", userid);
		prefEditor.commit();
		this.userID = userid;
	}
}
