/*
 * Reads the user name and password at each tap and signs in on the background worker. On success
 * the credentials are saved under the intent's module and the screen finishes with RESULT_OK; on
 * failure a toast shows and the screen stays for another try.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import app.core.data.forum.AccountData;
import app.core.support.BackgroundTask;

import store.maplepalm.R;

/**
 * Signs in to the forum module in ARG_MODULE_ID and saves the credentials that the account
 * screen's load signs in with again.
 */
public class ForumSignInActivity extends AppCompatActivity {
	public ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplicationContext();
		setTheme(appContext.themeManager.getStyle());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(v -> new SignInTask().execute(
				((EditText) findViewById(R.id.user_name)).getText().toString(),
				((EditText) findViewById(R.id.password)).getText().toString()));
	}

	public class SignInTask extends BackgroundTask<String, Void, Boolean> {
		/**
		 * Set on the worker in doInBackground and read on the main thread in onPostExecute, after
		 * the task is done.
		 */
		public String userName;
		public String password;

		@Override
		public void onPreExecute() {
		}

		@Override
		public Boolean doInBackground(String... params) {
			userName = params[0];
			password = params[1];
			// The session that signIn sets is shared by every module.
			return appContext.forumManager.signIn(userName, password);
		}

		@Override
		public void onPostExecute(Boolean signedIn) {
			// false also covers a failed request, since call turns errors into an empty result.
			if (signedIn) {
				// Module 0 when the intent carries no ARG_MODULE_ID.
				AccountData account = appContext.forumManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
				appContext.preferences.setUserName(account, userName);
				appContext.preferences.setPassword(account, password);
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(ForumSignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}
}
