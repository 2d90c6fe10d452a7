/*
 * Loads one forum module's statistics and shows them as labelled rows in a single card, or shows
 * an empty view when nothing can be shown. onCreate stores the application context, onCreateView
 * inflates a dark or light layout, and onActivityCreated reads the module id, looks up the
 * account, hides both result views and starts a StatisticsLoadTask. The task shows the progress
 * bar, loads the module config if the account has none, and fetches the statistics. It then turns
 * each non-null count into a StatisticRow and hands the rows to a StatisticsCard that builds the
 * list items. The refresh menu item and activity result code 111 both start a fresh load.
 */
package app.forum.account;

import android.content.Context;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.core.support.BackgroundTask;
import app.core.support.IconTinter;
import app.forum.model.StatisticRow;
import app.core.data.forum.AccountData;
import app.forum.model.api.StatisticsPayload;
import app.forum.network.result.ResultWrapper;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import store.maplepalm.R;

public class StatisticsFragment extends Fragment {
    /**
     * Assigned in onCreate; the layout choice, the menu tint, the load task and the card all read
     * it, so none of them can run before onCreate.
     */
    public ApplicationContext applicationContext;

    public long moduleId;
    public CardViewNative statsCard;
    public TextView emptyView;
    public AccountData account;

    /**
     * The most recent load; the refresh menu reads its status to decide whether a new load may
     * start.
     */
    public StatisticsLoadTask loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be non-null here; getLong returns 0 when the key is absent.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = applicationContext.forumManager.getAccount(moduleId);

        // Both views are looked up through the activity rather than this fragment's root view, and
        // both start hidden until onPostExecute decides which one to show.
        statsCard = getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);

        emptyView = getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // A new task object is created for every load instead of re-executing an old one.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 111 starts a new load without checking whether one is still running, unlike
        // the refresh menu item.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; it happens here so
        // the context is ready before onCreateView and onCreateOptionsMenu use it.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // The icon tint follows the action bar's contrast colour: a white contrast colour
            // gives a white icon, anything else gives grey600. Any exception is logged so the menu
            // is still shown untinted.
            if (ColorUtils.getContrastColor(applicationContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                item.setIcon(R.drawable.refresh);
                IconTinter.tint(applicationContext, item, R.color.white);
            } else {
                item.setIcon(R.drawable.refresh);
                IconTinter.tint(applicationContext, item, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // The layout is inflated with a null parent, so the root view gets no layout params from
        // the container.
        if (applicationContext.themeManager.isDarkTheme()) {
            rootView = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            rootView = inflater.inflate(R.layout.forum_statistics_light, null);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            // A load starts only if none has been created or the last one has finished; a tap
            // while a load is running is ignored.
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
                loadTask = new StatisticsLoadTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuVisibility(true);
    }

    /**
     * Does nothing once the fragment has no view. Otherwise the bar fades out, and
     * HideProgressListener sets it to GONE when the animation ends so it does not reappear at full
     * opacity.
     */
    public final void fadeOutProgressBar() {
        try {
            if (this.getView() != null) {
                ProgressBar prg = this.getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out_fast);
                anim.setAnimationListener(new HideProgressListener(prg));
                prg.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void showProgressBar() {
        try {
            // No null check on getView(); if the view is gone, the resulting exception is caught
            // and logged instead of crashing.
            ProgressBar prg = this.getView().findViewById(R.id.progress);
            prg.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Hides the given progress bar after the fade-out finishes; the other callbacks are
     * intentionally empty.
     */
    public class HideProgressListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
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

    public class StatisticsLoadTask extends BackgroundTask<Void, Void, ResultWrapper<StatisticsPayload>> {
        @Override
        public void onPreExecute() {
            showProgressBar();
        }

        @Override
        public ResultWrapper<StatisticsPayload> doInBackground(Void... params) {
            try {
                // Load Details
                if (account.config == null) {
                    // The config is loaded before the statistics call only when the account has
                    // none. A null account makes this throw, which ends in the null result below.
                    applicationContext.forumManager.loadConfig(moduleId);
                }

                return applicationContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // A null result is the failure signal that onPostExecute handles in the same way
                // as an unsuccessful or data-less result.
                return null;
            }
        }

        @Override
        public void onPostExecute(ResultWrapper<StatisticsPayload> result) {
            // The fragment may have been detached while loading; getString and getActivity below
            // need it to be attached.
            if (!isAdded())
                return;

            // Any of three cases shows the empty view: no result, an unsuccessful result, or no
            // data. The server message is shown in a toast only when it is non-empty.
            if (result == null || !result.success || result.data == null) {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            } else {

                // Number format for the counts
                DecimalFormat formatter = new DecimalFormat();
                StatisticsCard statisticsCard;

                // Rows are added in a fixed order (threads, posts, total members, active members,
                // total online, guests online), and each null count is skipped, so the list holds
                // between zero and six rows.
                List<StatisticRow> statistics = new ArrayList<StatisticRow>();

                // Threads
                if (result.data.totalThreads != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = StatisticsFragment.this.getString(R.string.total_threads);
                    // The default DecimalFormat uses the device locale's grouping, for example
                    // 1234567 becomes "1,234,567" in an English locale.
                    statisticRow.value = formatter.format(result.data.totalThreads);
                    statistics.add(statisticRow);
                }

                // Posts
                if (result.data.totalPosts != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = StatisticsFragment.this.getString(R.string.total_posts);
                    statisticRow.value = formatter.format(result.data.totalPosts);
                    statistics.add(statisticRow);
                }

                // Total Members
                if (result.data.totalMembers != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = StatisticsFragment.this.getString(R.string.total_members);
                    statisticRow.value = formatter.format(result.data.totalMembers);
                    statistics.add(statisticRow);
                }

                // Active Members
                if (result.data.activeMembers != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = StatisticsFragment.this.getString(R.string.active_members);
                    statisticRow.value = formatter.format(result.data.activeMembers);
                    statistics.add(statisticRow);
                }

                // Total Online
                if (result.data.totalOnline != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = StatisticsFragment.this.getString(R.string.total_online);
                    statisticRow.value = formatter.format(result.data.totalOnline);
                    statistics.add(statisticRow);
                }

                // Guest Online
                if (result.data.guestOnline != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = StatisticsFragment.this.getString(R.string.guest_online);
                    statisticRow.value = formatter.format(result.data.guestOnline);
                    statistics.add(statisticRow);
                }

                // A successful result whose counts are all null is treated like a failure and
                // shows the empty view.
                if (statistics.size() > 0) {
                    statisticsCard = new StatisticsCard(applicationContext);
                    statisticsCard.setStatistics(statistics);

                    // The first successful load sets the card on the view; later loads replace the
                    // card already shown.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(statisticsCard);
                    } else {
                        statsCard.replaceCard(statisticsCard);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // Reached on both success and failure, so the progress bar is always hidden once the
            // fragment is still attached.
            fadeOutProgressBar();
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }
    }

    /**
     * setStatistics must be called before the card is displayed, because initChildren iterates
     * that list and would fail on null.
     */
    public class StatisticsCard extends CardWithList {
        public List<CardWithList.ListObject> rows;

        public List<StatisticRow> statistics;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            // Row layout follows the theme, matching the dark or light fragment layout chosen in
            // onCreateView.
            if (applicationContext.themeManager.isDarkTheme())
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader() {

            // The header uses the fragment's string resources, so it can only be built while the
            // fragment is attached.
            HeaderCard header = new HeaderCard(getContext());

            // Set the header title
            header.setTitle(StatisticsFragment.this.getString(R.string.statistics));

            return header;
        }

        public class HeaderCard extends CardHeader {

            public String iconUrl;

            public HeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void setupInnerViewElements(ViewGroup viewGroup, final View referenceView) {
                if (referenceView != null) {
                    // Retrieve elements
                    SimpleDraweeView icon = referenceView.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // A null or empty iconUrl hides the header icon; otherwise Fresco loads it
                        // and reuses the icon's previous controller.
                        if (TextUtils.isEmpty(iconUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                icon.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(icon.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView title = referenceView.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle is the title that initCardHeader set through setTitle.
                        title.setText(mTitle);
                        if (applicationContext.themeManager.isDarkTheme()) {
                            title.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                }
            }
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {

            // The row list is rebuilt on every call, and every row gets the same label icon.
            rows = new ArrayList<CardWithList.ListObject>();

            for (StatisticRow statistic : statistics) {
                RowItem iconListElement = new RowItem(this);
                iconListElement.label = statistic.label;
                iconListElement.value = statistic.value;
                iconListElement.iconRes = R.drawable.label_variant_outline;
                rows.add(iconListElement);
            }

            return rows;
        }

        @Override
        public View setupChildView(final int position, final CardWithList.ListObject element, View convertView, ViewGroup parent) {
            // No view is inflated here; convertView must already be a row layout containing the
            // three ids, and the layout comes from getChildLayoutId.
            View v = convertView;
            TextView label = v.findViewById(R.id.row_label);
            TextView value = v.findViewById(R.id.row_value);
            ImageView icon = v.findViewById(R.id.icon);

            RowItem iconListElement = (RowItem) element;
            // Label
            label.setText(iconListElement.label);
            // Value
            if (iconListElement.value.length() > 20) {
                value.setText(iconListElement.value.substring(0, 19) + "...");
            } else
                value.setText(iconListElement.value);
            // Icon
            icon.setImageResource(iconListElement.iconRes);
            // The icon is tinted with the value's text colour so it follows the themed row layout.
            icon.setColorFilter(value.getCurrentTextColor());

            return v;
        }

        public void setStatistics(List<StatisticRow> statistics) {
            this.statistics = statistics;

            // init() runs after the list is assigned so the card's children are built from the new
            // statistics.
            init();
        }

        @Override
        public void initCard() {
        }

        public class RowItem extends CardWithList.DefaultListObject {

            public String value;
            public String label;
            public int iconRes;

            public RowItem(Card card) {
                super(card);
                // The click listener is attached in the constructor, so every row created in
                // initChildren reacts to taps.
                initClickListener();
            }

            /**
             * This method enables a click listener for this element
             */
            public final void initClickListener() {
                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int position, CardWithList.ListObject object) {
                        RowItem rowItem = (RowItem) object;
                        // A tap on a row shows its full value, which is the only way to read a
                        // value shortened in setupChildView.
                        Toast.makeText(applicationContext, rowItem.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
