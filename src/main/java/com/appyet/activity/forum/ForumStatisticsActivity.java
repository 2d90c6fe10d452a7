/*
 * Themes itself, then hosts a StatisticsFragment that receives the starting intent's extras as its
 * arguments.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import app.forum.account.StatisticsFragment;

/**
 * Shows the statistics screen of the forum module in the intent's ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(((ApplicationContext) getApplicationContext()).themeManager.getStyle());
		super.onCreate(savedInstanceState);
		// A restored activity gets its fragment back from the fragment manager, so one is added
		// only on first creation.
		if (savedInstanceState == null) {
			StatisticsFragment fragment = new StatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
