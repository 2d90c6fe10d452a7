/*
 * Carries one forum module's state between ForumManager, which fills config through loadConfig and
 * user through loadUser, and the screens that read it. The is*Enabled checks give false until a
 * config has arrived, so callers never test config for null themselves.
 */
package app.core.data.forum;

/**
 * One forum module's account: the forum's config (null until loaded) and the signed-in user (null
 * when nobody is signed in).
 */
public class AccountData {
	/**
	 * Key of this account in ForumManager's map and the suffix of its saved credential keys in
	 * Preferences.
	 */
	public final long moduleId;
	public Config config;
	public User user;

	public AccountData(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isLoggedIn() {
		return user != null;
	}

	public boolean isSearchEnabled() {
		return config != null && config.searchEnabled;
	}

	public boolean isSignUpEnabled() {
		return config != null && config.signUpEnabled;
	}

	public boolean isMessageEnabled() {
		return config != null && config.messageEnabled;
	}

	public boolean isConversationEnabled() {
		return config != null && config.conversationEnabled;
	}

	public boolean isPeopleEnabled() {
		return config != null && config.peopleEnabled;
	}

	public boolean isStatisticsEnabled() {
		return config != null && config.statisticsEnabled;
	}

	public static class Config {
		public boolean searchEnabled;
		public boolean signUpEnabled;
		public boolean messageEnabled;
		public boolean conversationEnabled;
		public boolean peopleEnabled;
		public boolean statisticsEnabled;
	}

	public static class User {
		public String userName;
		public String avatarUrl;
		public String userId;
	}
}
