/*
 * Sends every forum request through call, which posts a form body with the shared session header
 * and parses the JSON reply into a ResultWrapper of the asked type. loadConfig and loadUser fill
 * the per-module AccountData in place. Any failure comes back as an empty result, not an
 * exception.
 */
package app.core.data.forum;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.core.util.ErrorLogger;
import app.forum.model.api.StatisticsPayload;
import app.forum.network.result.ResultWrapper;

/**
 * Talks to the forum at the address in the setting forum_url: each request is a form POST, each
 * reply a ResultWrapper in JSON. One session serves every module.
 */
public class ForumManager {
	private final SharedPreferences settings;
	/**
	 * Touched only in the synchronized getAccount, so each module id keeps one AccountData.
	 */
	private final Map<Long, AccountData> accounts = new HashMap<>();
	private final Gson gson = new Gson();
	/**
	 * Volatile because sign-in writes it on the task thread while other threads read it.
	 */
	private volatile String session;

	public ForumManager(SharedPreferences settings) {
		this.settings = settings;
	}

	public synchronized AccountData getAccount(long moduleId) {
		return accounts.computeIfAbsent(moduleId, AccountData::new);
	}

	public void loadConfig(long moduleId) {
		getAccount(moduleId).config = call("config", AccountData.Config.class).data;
	}

	public boolean hasSession() {
		return session != null;
	}

	/** Says whether it signed in; null or wrong credentials leave no session. */
	public boolean signIn(String username, String password) {
		// Cleared first so a failed sign-in leaves no old session, and so the signin request
		// itself goes without one.
		session = null;
		if (username != null && password != null) {
			session = call("signin", String.class, "user", username, "password", password).data;
		}
		return session != null;
	}

	/** The signed-in user, or none. */
	public void loadUser(long moduleId) {
		getAccount(moduleId).user = call("user", AccountData.User.class).data;
	}

	public boolean signOut(long moduleId) {
		return call("signout", Void.class).success;
	}

	public void reset() {
		session = null;
	}

	public ResultWrapper<StatisticsPayload> getStatistics(long moduleId) {
		return call("statistics", StatisticsPayload.class);
	}

	/** Posts the form's name and value pairs; a request that fails gives an unsuccessful result. */
	private <T> ResultWrapper<T> call(String path, Class<T> type, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			// form holds name and value pairs, so its length is even: user a, password b gives
			// user=a&password=b.
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			URL url = new URL(settings.getString("forum_url", "http://127.0.0.1:8080/") + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			if (session != null) {
				connection.setRequestProperty("Session", session);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
				// The parameterized type lets Gson build data as the asked class rather than a
				// generic map.
				return gson.fromJson(in, TypeToken.getParameterized(ResultWrapper.class, type).getType());
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			// success false and data null, read by callers as failure.
			return new ResultWrapper<T>();
		}
	}
}
