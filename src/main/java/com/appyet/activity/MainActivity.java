/*
 * Starts the app on the account screen and swaps in a fresh one whenever a sign-in or sign-up
 * screen returns. Each swap removes the shown fragment at once and adds a new ForumAccountFragment
 * carrying the module id, which then loads on its own.
 */
package com.appyet.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.context.ApplicationContext;

import app.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the forum module named by the setting module_id.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The style must be set before super.onCreate so the window is built with it.
		setTheme(((ApplicationContext) getApplicationContext()).themeManager.getStyle());
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the shown screen, so adding one here would
		// stack a second.
		if (savedInstanceState == null) {
			// Module 1 unless the setting names another.
			reloadModule(false, false, getSharedPreferences("settings", MODE_PRIVATE).getLong("module_id", 1));
		}
	}

	/** Puts a fresh account screen for the module in place. */
	public void reloadModule(boolean reload, boolean animate, long moduleId) {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", moduleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		FragmentManager manager = getSupportFragmentManager();
		Fragment shown = manager.findFragmentById(android.R.id.content);
		// The account screen finds its cards in the activity's views, so the old screen goes first.
		if (shown != null) {
			manager.beginTransaction().remove(shown).commitNow();
		}
		manager.beginTransaction().add(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign in (3) and sign up (7) are started from here by the account screen.
		if (requestCode == 3 || requestCode == 7) {
			// The reload takes the module id from the screen being replaced, which must be a
			// ForumAccountFragment.
			ForumAccountFragment shown = (ForumAccountFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			reloadModule(true, false, shown.moduleId);
		}
	}
}
