/*
 * Reads and writes each module's user name and password under keys ending in the module id.
 */
package com.appyet.context;

import android.content.SharedPreferences;

import app.core.data.forum.AccountData;

/**
 * The saved credentials, kept per forum module; null clears.
 */
public class Preferences {
	private final SharedPreferences settings;

	public Preferences(SharedPreferences settings) {
		this.settings = settings;
	}

	public String getUserName(AccountData account) {
		// Module 1 reads user_name_1; null when nothing was saved.
		return settings.getString("user_name_" + account.moduleId, null);
	}

	public void setUserName(AccountData account, String userName) {
		// apply updates the in-memory store at once, so a following get sees the value, and writes
		// to disk later.
		settings.edit().putString("user_name_" + account.moduleId, userName).apply();
	}

	public String getPassword(AccountData account) {
		return settings.getString("password_" + account.moduleId, null);
	}

	public void setPassword(AccountData account, String password) {
		settings.edit().putString("password_" + account.moduleId, password).apply();
	}
}
