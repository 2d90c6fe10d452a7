/*
 * Shows a forum module's account screen as two cards: one with account actions chosen from the
 * sign-in state and enabled features, and one with people and statistics links. onActivityCreated
 * fetches the shared AccountData for the module id, hides both cards and starts an
 * AccountLoadTask. That task loads config and user in the background, then builds fresh cards,
 * shows them and rebuilds the options menu. The refresh item and a result with request code 111
 * restart the task. Row taps start activities carrying ARG_MODULE_ID; sign-out clears saved
 * credentials, runs SignOutTask and asks MainActivity to reload. Submitted searches go to
 * ForumSearchActivity.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.data.forum.AccountData;
import app.core.support.BackgroundTask;
import app.core.support.IconTinter;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

import store.maplepalm.R;

public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	/**
	 * Set in onCreate from the host's application object. It gives access to the forum manager,
	 * theme manager and preferences used by every part of this fragment.
	 */
	public ApplicationContext appContext;
	public long moduleId;
	/**
	 * Shared account state for moduleId, fetched in onActivityCreated. The cards, the menu and
	 * both tasks read it, and the sign-out dialog writes null to its user field.
	 */
	public AccountData account;
	public SearchView searchView;
	/**
	 * Found through the activity's findViewById, which searches the whole window rather than only
	 * this fragment's root view.
	 */
	public CardViewNative accountCard;
	public CardViewNative forumCard;
	/**
	 * Assigned each time the options menu is built and null before that, which onQueryTextSubmit
	 * checks before collapsing it.
	 */
	public MenuItem searchMenuItem = null;
	/**
	 * Most recent load. The refresh item starts a new one only if this is null or finished.
	 * onActivityCreated and onActivityResult replace it without that check.
	 */
	public AccountLoadTask loadTask;

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens the search screen with the module id and the submitted text in ARG_SEARCH_QUERY,
		// started from the application context.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);

		// Collapse the search menu and its virtual keyboard
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}
		// Returning true tells SearchView the query was handled, so it does not fire its own
		// search intent as well.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to SearchView's default handling; nothing is
		// filtered while typing.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false lets SearchView clear and iconify itself as it normally does.
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments bundle must be present. getLong yields 0 when ARG_MODULE_ID is missing,
		// and that id is then used for every lookup and intent.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.account = appContext.forumManager.getAccount(moduleId);
		accountCard = getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until the first AccountLoadTask finishes and fills them.
		accountCard.setVisibility(View.GONE);
		forumCard = getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		loadTask = new AccountLoadTask();
		loadTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code reloads the account. Any other code goes to super and nothing
		// more happens here.
		if (requestCode == 111) {
			loadTask = new AccountLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Report that this fragment would like to participate in populating the
		// options menu by receiving a call to onCreateOptionsMenu() and
		// onOptionsItemSelected().
		setHasOptionsMenu(true);
		// Must run before onCreateView and onCreateOptionsMenu, which both read appContext.
		appContext = (ApplicationContext)getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Any exception in this block is logged, and the menu then stays exactly as inflated.
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);
			// Search shows when the forum allows it or the user is signed in, and then only inside
			// MainActivity. In every other case the item is hidden.
			if (account.isSearchEnabled() || account.isLoggedIn()) {
				// Search only available on main act
				if (getActivity() instanceof MainActivity) {
					searchMenuItem.setVisible(true);
					// Prepare search view stuff
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();
					// Change icon color
					if (ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE)
					{
						refreshMenuItem.setIcon(R.drawable.refresh);
						IconTinter.tint(appContext, refreshMenuItem, R.color.white);
						searchMenuItem.setIcon(R.drawable.magnify);
						IconTinter.tint(appContext, searchMenuItem, R.color.white);
					}
					else
					{
						refreshMenuItem.setIcon(R.drawable.refresh);
						IconTinter.tint(appContext, refreshMenuItem, R.color.grey600);
						searchMenuItem.setIcon(R.drawable.magnify);
						IconTinter.tint(appContext, searchMenuItem, R.color.grey600);
					}
				}
				else
				{
					searchMenuItem.setVisible(false);
				}
			}
			else
			{
				searchMenuItem.setVisible(false);
			}	
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the view for this fragment
		View rootView;
		// The layout follows the current theme. Inflating with a null parent means the root's XML
		// layout params are not resolved against a container.
		if (appContext.themeManager.isDarkTheme()) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.menu_refresh: {
				// A refresh tap is ignored while a load is still running, so the refresh item does
				// not start a second task beside it.
				if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
					loadTask = new AccountLoadTask();
					loadTask.execute();
				}
				break;
			}
		}

		// The item is not consumed here; super's result is returned even for menu_refresh.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Make sure menu handling is reenabled
		setMenuVisibility(true);
	}

	/**
	 * Fades the spinner out instead of hiding it at once. HideProgressListener sets it to GONE
	 * when fade_out_fast ends. Does nothing when the fragment has no view yet.
	 */
	public final void hideProgress() {
		try {
			if (this.getView() != null) {
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				a.setAnimationListener(new HideProgressListener(progressBar));
				progressBar.startAnimation(a);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * searchView must already be assigned, as onCreateOptionsMenu does just before calling this.
	 */
	public final void setupSearchView() {
		try {
			// Sets the drawing of SearchView
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(this.getString(R.string.search));

			// Bind the manager
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			// getSearchableInfo returns the searchable configuration declared for the host
			// activity, or null if it declares none.
			if (null != searchManager) {
				SearchableInfo si = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(si);
			}
			// This fragment receives submit and close events from here on.
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Makes the spinner visible at once. If getView() is null, the resulting exception is caught
	 * and logged.
	 */
	public final void showProgress() {
		try {
			ProgressBar progressBar = getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Card listing the account actions
	 */
	public class AccountCard extends CardWithList {
		/**
		 * Rebuilt on each initChildren call. It holds AccountItem rows in display order.
		 */
		public List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		public CardHeader initCardHeader() {
			// The header shows the user name and avatar only when signed in with a non-empty name.
			// Otherwise it shows the generic account title and avatarUrl stays null, so the header
			// draws the default avatar.
			AccountHeaderCard header = new AccountHeaderCard(getContext());

			if (account.isLoggedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.setTitle(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}

			return header;
		}

		@Override
		public int getChildLayoutId() {
			// Both cards use these row layouts. setupChildView expects each to contain row_label,
			// row_value and icon.
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public void initCard() {
		}

		@Override
		public List<CardWithList.ListObject> initChildren() {
			// Rows are added in a fixed order, and each condition is checked on its own. A
			// signed-out user with sign-up enabled gets Sign in, then Sign up. A signed-in user
			// with messages on and conversations off gets Messages, Profile, Sign out.
			items = new ArrayList<CardWithList.ListObject>();

			if (!account.isLoggedIn()) {

				AccountItem signinItem = new AccountItem(this);
				signinItem.title = getString(R.string.sign_in);
				signinItem.action = "SIGNIN";
				signinItem.iconRes = R.drawable.account_outline;
				items.add(signinItem);

			}

			if (!account.isLoggedIn() && account.isSignUpEnabled()) {

				AccountItem signupItem = new AccountItem(this);
				signupItem.title = getString(R.string.sign_up);
				signupItem.action = "SIGNUP";
				signupItem.iconRes = R.drawable.account_outline;
				items.add(signupItem);

			}

			if (account.isLoggedIn() && account.isMessageEnabled()) {
				AccountItem messageItem = new AccountItem(this);
				messageItem.title = getString(R.string.messages);
				messageItem.action = "MESSAGE";
				messageItem.iconRes = R.drawable.message_text_outline;
				items.add(messageItem);
			}

			if (account.isLoggedIn() && account.isConversationEnabled()) {
				AccountItem conversationItem = new AccountItem(this);
				conversationItem.title = getString(R.string.conversations);
				conversationItem.action = "CONVERSATION";
				conversationItem.iconRes = R.drawable.message_text_outline;
				items.add(conversationItem);
			}

			if (account.isLoggedIn()) {
				AccountItem profileItem = new AccountItem(this);
				profileItem.title = getString(R.string.profile);
				profileItem.action = "PROFILE";
				profileItem.iconRes = R.drawable.account_outline;
				items.add(profileItem);
			}

			if (account.isLoggedIn()) {
				AccountItem signOutItem = new AccountItem(this);
				signOutItem.title = getString(R.string.sign_out);
				signOutItem.action = "SIGNOUT";
				signOutItem.iconRes = R.drawable.logout_variant;
				items.add(signOutItem);
			}

			return items;

		}

		@Override
		public View setupChildView(int position, CardWithList.ListObject object, View convertView, ViewGroup parent) {
			// convertView is used without a null check. It must already be a row from the
			// getChildLayoutId() layout holding row_label, row_value and icon.
			View v = convertView;

			TextView titleTv = v.findViewById(R.id.row_label);
			TextView subtitleTv = v.findViewById(R.id.row_value);
			ImageView iconIv = v.findViewById(R.id.icon);

			AccountItem item = (AccountItem) object;

			// initChildren never assigns subtitle, so it is null and the value field shows empty
			// text.
			titleTv.setText(item.title);
			subtitleTv.setText(item.subtitle);
			iconIv.setImageResource(item.iconRes);
			// The icon takes the value field's current text color, so it follows the theme colors
			// of the row layout.
			iconIv.setColorFilter(subtitleTv.getCurrentTextColor());

			return v;
		}

		public class AccountHeaderCard extends CardHeader {
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				// Both header classes use this layout, which provides card_header_ico and
				// card_header_title.
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view != null) {
					// Avatar
					SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						try {
							// Without a URL, a bundled default avatar matching the theme is loaded
							// through Fresco. setOldController lets the view reuse its previous
							// controller instead of creating a new one on each bind.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.themeManager.isDarkTheme()) {
									ico.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(
											ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
											.setTapToRetryEnabled(false).setOldController(ico.getController()).build());
								} else {
									ico.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(
											ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setTapToRetryEnabled(false).setOldController(ico.getController()).build());
								}

							} else {
								// Any exception while building the request is caught and logged,
								// and the view keeps whatever image it had.
								ico.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(
										ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setTapToRetryEnabled(false).setOldController(ico.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);

						}
					}

					// Title
					TextView title = view.findViewById(R.id.card_header_title);
					if (title != null) {
						// mTitle holds the value passed to setTitle in initCardHeader.
						title.setText(mTitle);
						if (appContext.themeManager.isDarkTheme()) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}

					}
				}
			}
		}

		public class AccountItem extends CardWithList.DefaultListObject {
			public String title;
			public String subtitle;
			public int iconRes;
			public String action;

			/**
			 * Each row gets its click listener at construction, so an item needs no setup after it
			 * is created.
			 */
			public AccountItem(Card parentCard) {
				super(parentCard);
				bindClickAction();
			}

			public final void bindClickAction() {
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject object) {
						final AccountItem accountItem = (AccountItem) object;
						// Dispatches on the action string set in initChildren. An action with no
						// matching branch does nothing.
						if (accountItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("PROFILE")) {
							// The login is checked again at tap time, because account can change
							// after the card was built.
							if (account.isLoggedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (accountItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the host activity with their
							// own request codes, not through the fragment's
							// startActivityForResult.
							getActivity().startActivityForResult(intent, 3);
						} else if (accountItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (accountItem.action.equals("SIGNOUT")) {
							new MaterialAlertDialogBuilder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The in-memory user and stored credentials are
											// cleared first, then the server sign-out runs in the
											// background. The module reload is requested right
											// away, without waiting for that task. The cast
											// requires the host to be MainActivity.
											account.user = null;
											appContext.preferences.setUserName(account, null);
											appContext.preferences.setPassword(account, null);

											new SignOutTask().execute();

											((MainActivity) getActivity()).reloadModule(true, false, moduleId);
										}
									}).setNegativeButton(getString(R.string.no), null)
									.show();
						}
					}

				});
			}
		}
	}

	/**
	 * Card listing the forum links
	 */
	public class ForumLinksCard extends CardWithList {
		/**
		 * Rebuilt on each initChildren call and holds ForumLinkItem rows.
		 */
		public List<CardWithList.ListObject> items;

		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		public CardHeader initCardHeader() {
			ForumHeaderCard header = new ForumHeaderCard(getContext());
			header.setTitle(getString(R.string.forum));

			return header;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public void initCard() {
		}

		@Override
		public List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<CardWithList.ListObject>();

			// Each row depends on its own feature flag. With both flags off the card has no rows,
			// yet AccountLoadTask still shows it.
			if (account.isPeopleEnabled()) {
				ForumLinkItem peopleItem = new ForumLinkItem(this);
				peopleItem.title = getString(R.string.people);
				peopleItem.action = "PEOPLE";
				peopleItem.iconRes = R.drawable.account_outline;
				items.add(peopleItem);
			}

			if (account.isStatisticsEnabled()) {
				ForumLinkItem statItem = new ForumLinkItem(this);
				statItem.title = getString(R.string.statistics);
				statItem.action = "STATISTICS";
				statItem.iconRes = R.drawable.label_variant_outline;
				items.add(statItem);
			}

			return items;

		}

		@Override
		public View setupChildView(int position, CardWithList.ListObject object, View convertView, ViewGroup parent) {
			View v = convertView;

			TextView titleTv = v.findViewById(R.id.row_label);
			TextView subtitleTv = v.findViewById(R.id.row_value);
			ImageView iconIv = v.findViewById(R.id.icon);

			ForumLinkItem item = (ForumLinkItem) object;

			titleTv.setText(item.title);
			subtitleTv.setText(item.subtitle);
			iconIv.setImageResource(item.iconRes);
			// Like AccountCard, subtitle is not set, and the icon takes the value field's text
			// color.
			iconIv.setColorFilter(subtitleTv.getCurrentTextColor());

			return v;
		}

		public class ForumLinkItem extends CardWithList.DefaultListObject {
			public String title;
			public String subtitle;
			public int iconRes;
			public String action;

			public ForumLinkItem(Card parentCard) {
				super(parentCard);
				bindClickAction();
			}

			public final void bindClickAction() {
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject object) {
						final ForumLinkItem linkItem = (ForumLinkItem) object;
						// Handles the two actions that initChildren creates. Any other action
						// string is ignored.
						if (linkItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (linkItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}

				});
			}
		}

		public class ForumHeaderCard extends CardHeader {
			/**
			 * Nothing in initCardHeader sets this, so the branch below hides the header icon.
			 */
			public String avatarUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view != null) {
					// Avatar
					SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						if (TextUtils.isEmpty(avatarUrl)) {
							// With no URL the icon is removed from the layout instead of showing a
							// default image.
							ico.setVisibility(View.GONE);
						} else {
							try {
								ico.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(
										ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setTapToRetryEnabled(false).setOldController(ico.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);

							}
						}
					}

					// Title
					TextView title = view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						if (appContext.themeManager.isDarkTheme()) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}

					}
				}
			}
		}
	}

	/**
	 * Loads missing config and user data in the background, then rebuilds both cards on the main
	 * thread. The spinner is shown before the work starts and faded out after the cards are in
	 * place.
	 */
	public class AccountLoadTask extends BackgroundTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			// Show Progress
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// Config is fetched only while account.config is null; later runs skip this call.
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				// A user that is already loaded skips this step. Otherwise the saved credentials
				// are replayed only when the manager reports no session, and then the user is
				// loaded.
				if (account.user == null) {
					// Sign in again with the saved credentials when there is no session
					if (!appContext.forumManager.hasSession()) {
						String username = appContext.preferences.getUserName(account);
						String password = appContext.preferences.getPassword(account);
						appContext.forumManager.signIn(username, password);
					}

					appContext.forumManager.loadUser(moduleId);
				}

				// Any failure is logged and returns false. onPostExecute does not read the result
				// and builds the cards either way.
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// The fragment may have been detached while the task ran. Without this check,
			// getString and getActivity below would fail.
			if (!isAdded()) {
				return;
			}
			// Account card
			AccountCard card = new AccountCard(appContext);
			// init() builds the header and rows from account as it stands at this moment, so the
			// card reflects the data just loaded.
			card.init();
			// The first load installs the card. Later loads (refresh, activity result) hand the
			// new card to replaceCard() on the existing view instead.
			if (accountCard.getCard() == null) {
				// The first load installs the card. Later loads replace the card already on the
				// view.
				accountCard.setCard(card);
			} else {
				accountCard.replaceCard(card);
			}
			accountCard.setVisibility(View.VISIBLE);

			// Forum card
			ForumLinksCard linksCard = new ForumLinksCard(appContext);
			linksCard.init();
			if (forumCard.getCard() == null) {
				forumCard.setCard(linksCard);
			} else {
				forumCard.replaceCard(linksCard);
			}
			forumCard.setVisibility(View.VISIBLE);
			// The cards are shown before the spinner fades.
			hideProgress();
			// The menu was built before the config and the user were loaded: build it again.
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	public class SignOutTask extends BackgroundTask<Void, Void, Void> {
		public boolean loggedIn;

		@Override
		public Void doInBackground(Void... params) {
			// Runs off the main thread. The manager is reset after signOut whatever value it
			// returned.
			loggedIn = appContext.forumManager.signOut(moduleId);

			appContext.forumManager.reset();

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			try {
				// Returns early if the fragment is no longer attached; nothing else runs after
				// sign-out completes.
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Keeps a reference to the bar, so it can be set to GONE once the fade-out ends, which also
	 * frees its layout space.
	 */
	public class HideProgressListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar b) {
			progressBar = b;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
