/*
 * Shows the stored upcoming events for one museum in an expandable list, and lets the user refresh
 * them from the server with a swipe gesture. onCreate wires the views, builds an adapter, reads
 * matching rows from the local ORMLite database and pushes them into the adapter. A swipe calls
 * the server, writes the received events to the same table, and then repeats that read-and-show
 * step. The list therefore shows what the database holds for this museum, the device language and
 * country, and active, undeleted rows. It never shows the raw server answer. The database helper
 * is taken lazily and released in onDestroy, and server answers that arrive after the activity is
 * destroyed are ignored.
 */
package com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.MuseumEvent;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.szczecinek.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class UpcomingEventsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Rows from the latest database read. getData replaces the reference, and refreshList hands
     * its contents to the adapter.
     */
    List<MuseumEvent> museumNotificationList;
    UpcomingEventsAdapter adapter;
    ExpandableListView notificationListView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Language and country joined by a hyphen, such as en-US. It is used as a query filter, sent
     * with the API request, and compared in onStart to detect a locale change.
     */
    String localLanguage;
    /**
     * Taken lazily by getHelper and released in onDestroy; null means no helper is held.
     */
    ORMDatabaseHelper databaseHelper;
    private final static String TAG = "kamil";
    private static final int NO_SOURCE_ID = -1;
    private TextView header;
    PopupWindow mapWindow;
    public static int SZCZECINEK_ID = 652;
    private int museum_id;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.notification_layout);
        getSupportActionBar().hide();
        museum_id = UpcomingEventsActivity.SZCZECINEK_ID;
        museumNotificationList = new ArrayList<>();
        // This must run before the list is filled, because refreshList stops the spinner on
        // swipeRefreshLayout, which is assigned here. Called on the main thread, runOnUiThread
        // runs the body at once.
        loadContentView();
        // Builds an adapter over the still empty list, so the list view has one before refreshList
        // calls adapter.addAll.
        initList();
        // No server call happens here; onRefresh starts one.
        getData();
        refreshList();
    }

    private void loadContentView() {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                header = (TextView) findViewById(R.id.headerText);
                header.setText(R.string.title_activity_museum_event);
                swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
                swipeRefreshLayout.setOnRefreshListener(UpcomingEventsActivity.this);
                localLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
                typeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

                new TopButtonToolbarHandler(UpcomingEventsActivity.this, UpcomingEventsActivity.this.getWindow().getDecorView().getRootView(), NO_SOURCE_ID);
            }
        });
    }

    /**
     * Called by the up button in a child row. It collapses the group and selects it, so its header
     * row is brought into view.
     */
    public void closeItem(int position) {
        notificationListView.collapseGroup(position);
        notificationListView.setSelectedGroup(position);
    }

    /**
     * Builds a fresh adapter over the current museumNotificationList each time it runs, so after
     * refreshList the adapter wraps the list from the latest read. The empty view appears whenever
     * the adapter has no groups.
     */
    private void initList() {
        notificationListView = (ExpandableListView) findViewById(R.id.notificationList);
        notificationListView.setEmptyView(findViewById(R.id.noNotification));
        if (museumNotificationList != null) {
            adapter = new UpcomingEventsAdapter(UpcomingEventsActivity.this, museumNotificationList);
            notificationListView.setAdapter(adapter);
            notificationListView.setGroupIndicator(null);
        }
    }

    @Override
    protected void onStart() {

        // If the language or country changed while the activity was stopped, the activity is
        // rebuilt so the query and the server request use the new value.
        if (!localLanguage.equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())) {
            recreate();
        }
        super.onStart();
    }

    /**
     * Keeps only this museum's rows in the current language with active 1 and deleted 0. On
     * SQLException the previous list is kept and returned.
     */
    private List<MuseumEvent> getData() {
        try {
            Dao<MuseumEvent, Integer> museumEventDAO = getHelper().getMuseumEventDAO();
            museumNotificationList = museumEventDAO.queryBuilder().where().eq("museum_id", museum_id).and().eq("language", localLanguage)
                    .and().eq("active", 1).and().eq("deleted", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return museumNotificationList;
    }

    /**
     * Copies the new rows into the current adapter and then replaces it with one over
     * museumNotificationList. It stops the refresh spinner both on first load and after a swipe.
     */
    private void refreshList() {
        adapter.addAll(museumNotificationList);
        initList();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Opens the shared ORMLite helper on first use and reuses it until onDestroy.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(UpcomingEventsActivity.this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            // Nulling the field after release keeps onDestroy from releasing twice, and getHelper
            // takes a new helper only if it is called again.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A showing popup is dismissed before the default back handling finishes the activity.
        if (mapWindow != null && mapWindow.isShowing()) {
            mapWindow.dismiss();
        }
        super.onBackPressed();
    }

    /**
     * Requests events for museumById in localLanguage. Both callbacks end by reading the database
     * again and refreshing the list, which also stops the swipe spinner.
     */
    public void getUpcomingEvents(int museumById) {
        ApiHelper.getMuseumEvents(new retrofit2.Callback<MuseumEventApiEnvelope>() {
            @Override
            public void onResponse(Call<MuseumEventApiEnvelope> call, Response<MuseumEventApiEnvelope> response) {
                // After onDestroy the helper is released; a late answer must not take a new one.
                if (isDestroyed()) {
                    return;
                }
                MuseumEventApiEnvelope museumEventApiEnvelope = response.body();
                if (museumEventApiEnvelope != null) {
                    // The time of this answer, in whole seconds since the epoch, is stored for
                    // every non-null body, even one that carries no events.
                    PreferenceHelper.saveUpcomingEventLastCall(UpcomingEventsActivity.this, System.currentTimeMillis() / 1000);
                    if (museumEventApiEnvelope.getData().size() != 0) {
                        try {
                            Dao<MuseumEvent, Integer> museumEventDao = getHelper().getMuseumEventDAO();
                            List<MuseumEvent> events = museumEventApiEnvelope.getData();
                            for (MuseumEvent e : events) {
                                // Each row records the same seconds timestamp, as text.
                                e.setLastCall(String.valueOf(System.currentTimeMillis() / 1000));
                                if (e.getImage() != null) {
                                    // Asks for an image a fifth of the screen size. With a stored
                                    // width of 1080 and height of 1920, width=216 and height=384
                                    // are appended to the image URL.
                                    e.setImage(Uri.parse(e.getImage())
                                            .buildUpon()
                                            .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(UpcomingEventsActivity.this) / 5))
                                            .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(UpcomingEventsActivity.this) / 5))
                                            .toString());
                                }
                                // createOrUpdate inserts new events and overwrites those with the
                                // same id, so repeated refreshes do not duplicate rows.
                                museumEventDao.createOrUpdate(e);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            // Not all events were stored, so the next request asks for all again.
                            PreferenceHelper.saveUpcomingEventLastCall(UpcomingEventsActivity.this, 0);
                        }
                    }
                }
                // Runs whether or not the body was null, so an empty answer still ends the refresh
                // with what the database holds.
                getData();
                refreshList();

            }

            @Override
            public void onFailure(Call<MuseumEventApiEnvelope> call, Throwable t) {
                if (isDestroyed()) {
                    return;
                }
                // With no answer, the list falls back to the stored rows and the spinner is
                // stopped.
                getData();
                refreshList();
            }
        }, this, museumById, localLanguage, "0");

    }

    @Override
    public void onRefresh() {
        // Called by SwipeRefreshLayout when the user pulls down.
        getUpcomingEvents(museum_id);
    }
}
