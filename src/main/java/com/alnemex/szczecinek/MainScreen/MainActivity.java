/*
 * Runs the app's start screen for one museum. On creation it reads the museum row and its active,
 * undeleted exhibitions for the device language tag from the ORMLite database, fills a spinner
 * with the exhibition names and wires buttons that open other screens. At the same time it asks
 * the API for museum events, keeps the answer in a field and hands it to a second background task,
 * which rewrites image links, upserts the events and saves an event count and call time in
 * preferences. The database helper is taken lazily through getHelper and released in onDestroy.
 * Analytics entries gather in logList from onResume and drawer touches, and the whole list is sent
 * in every onPause.
 */
package com.alnemex.szczecinek.MainScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumEventApiEnvelope;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.ArtWork;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.History;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.Database.Model.MuseumEvent;
import com.alnemex.szczecinek.ExitActivity;
import com.alnemex.szczecinek.HandlersAndHelpers.InternetConnection;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.AppLog;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.SettingsDrawer.Info.InfoActivity;
import com.alnemex.szczecinek.SettingsDrawer.News.News;
import com.alnemex.szczecinek.SettingsDrawer.SettingsDrawer;
import com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.alnemex.szczecinek.VisitMuseum.ExhibitionInfoActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Passed to the log helpers when an entry does not concern any database object.
     */
    public static final int NO_SOURCE_ID = - 1;
    public static final String SCREEN_HEIGHT = "height";
    public static final String SCREEN_WIDTH = "width";
    /**
     * Used both as the museum's source_id and as the museum_id of its exhibitions and events, so
     * all three queries scope to the same museum.
     */
    public static int SZCZECINEK_ID = 652;
    static final String TAG = "kamil";
    private static final String langTAG = "lang";
    /**
     * Filled on first use by getHelper and set back to null in onDestroy after release; read it
     * through getHelper rather than directly.
     */
    private ORMDatabaseHelper databaseHelper;
    private Museum museum;
    public static String defaultText = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt" +
            " ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. " +
            "Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint" +
            " occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.";
    private ImageButton settingsDrawerButton;
    /**
     * Language tag built as language plus "-" plus country, for example "en-US" for a US English
     * locale; it must match the language column of stored rows exactly.
     */
    private String lang;
    private List<Exhibition> exhibitionList;
    /**
     * Index into exhibitionList of the spinner's current choice; the spinner shows names in the
     * same order as the list, so the index maps straight across.
     */
    int position;
    public boolean langChange;
    public boolean isLoading;
    /**
     * Collects every analytics entry for this screen until onPause sends them.
     */
    ApiLogEnvelope logList;
    /**
     * Timestamp of the latest onResume entry, used in onPause to find that entry again.
     */
    Long objectTimestamp;
    /**
     * Latest API answer, written by the network callback and read by the storing task started from
     * it.
     */
    MuseumEventApiEnvelope museumEventApiEnvelope;

    {
        position = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        logList = new ApiLogEnvelope();
        // Built before loadContent so every query in this instance uses the same tag that onStart
        // later compares against.
        lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // Only a warning; loading still goes ahead and shows whatever is already stored locally.
        if (!InternetConnection.isNetworkConnected(MainActivity.this)) {
            Toast.makeText(this, getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();
        }
        loadContent();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the flag under the key "langChange" so it survives a configuration change.
        outState.putBoolean("langChange", langChange);
        super.onSaveInstanceState(outState);
    }


    /**
     * Queries run on the calling thread before the views are bound, so the spinner and button
     * handlers see the finished list.
     */
    private void loadContent() {
        try {
            Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
            Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
            // queryForFirst gives null when no row matches this museum and language.
            museum = museumDAO.queryBuilder().where().eq("source_id", SZCZECINEK_ID).and().eq("language", lang).queryForFirst();
            // Keeps only exhibitions flagged active = 1 and deleted = 0 for this museum and
            // language tag.
            exhibitionList = exhibitionDAO.queryBuilder().where().eq("museum_id", SZCZECINEK_ID).and().eq("language", lang).and().eq("active", 1).and().eq("deleted", 0).query();
            // Reached only when both queries succeed; it starts the network refresh of events and
            // returns without waiting for it.
            loadUpcomingEvents();

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        initExhibitions();
        initButtonHandler();
        initSettingsDrawer();

    }


    private void
    initButtonHandler() {

        Button enterButton = (Button) findViewById(R.id.enter_btn);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no exhibition in the spinner there is nothing to open.
                if (exhibitionList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ExhibitionInfoActivity.class);
                intent.putExtra("eID", exhibitionList.get(position).getSource_id());
                // The whole exhibition object travels in the intent as well as its source id, so
                // the next screen gets both.
                intent.putExtra("e", exhibitionList.get(position));
                MainActivity.this.startActivity(intent);
            }
        });
        Button infoButton = (Button) findViewById(R.id.information_btn);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        Button newsButton = (Button) findViewById(R.id.news_btn);

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, News.class);
                MainActivity.this.startActivity(intent);
            }
        });
        Button upcomingEventButton = (Button) findViewById(R.id.upcoming_events_btn);

        upcomingEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UpcomingEventsActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        Button exitButton = (Button) findViewById(R.id.exit);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ExitActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so ExitActivity
                // becomes its only activity and Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MainActivity.this.startActivity(intent);
            }
        });


    }

    /**
     * The spinner adapter gets a new list of names built in the same order as exhibitionList,
     * which keeps the selected index valid for both.
     */
    private void initExhibitions() {
        final Spinner exhibitions = (Spinner) findViewById(R.id.exhibitions);
        List<String> list = new ArrayList<String>();
        for (Exhibition e : exhibitionList) {
            list.add(e.getName());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        exhibitions.setAdapter(dataAdapter);
        // Selects the first entry with no animation; position is already 0 from the instance
        // initializer.
        exhibitions.setSelection(0, false);
        exhibitions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                position = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Runs after an API answer has been placed in museumEventApiEnvelope and does all database
     * writes off the main thread.
     */
    private void loadUpcomingEventTask() {

      AsyncTask load = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // After onDestroy the helper is released; a late answer must not take a new one.
                if (isDestroyed()) {
                    return null;
                }
                try {
                    // getHelper is called on the background thread here and may create the helper
                    // if none exists yet.
                    Dao<MuseumEvent, Integer> museumEventsDAO = getHelper().getMuseumEventDAO();
                    // A null envelope, such as a response with no body, skips the store and leaves
                    // the saved count and call time unchanged.
                    if (museumEventApiEnvelope != null) {
                        if (museumEventApiEnvelope.getData().size() != 0) {
                            for (MuseumEvent upcomingEvent : museumEventApiEnvelope.getData()) {
                                // Events without an image link are stored as they are.
                                if (upcomingEvent.getImage() != null) {
                                    // request the image scaled to a fifth of the screen size
                                    upcomingEvent.setImage(Uri.parse(upcomingEvent.getImage())
                                            .buildUpon()
                                            .appendQueryParameter("width",
                                                    String.valueOf(PreferenceHelper.getScreenWidth(MainActivity.this) / 5))
                                            .appendQueryParameter("height",
                                                    String.valueOf(PreferenceHelper.getScreenHeight(MainActivity.this) / 5))
                                            .toString());
                                }
                                // createOrUpdate inserts a new row or overwrites the existing one
                                // with the same id, so a repeated event does not create
                                // duplicates.
                                museumEventsDAO.createOrUpdate(upcomingEvent);

                            }
                        }
                        // The count is taken from the table after the upserts, so it includes
                        // events stored earlier that are still active and not deleted, not just
                        // the ones in this answer.
                        List<MuseumEvent> museumEventList = museumEventsDAO.queryBuilder().where().eq("museum_id", SZCZECINEK_ID).and().eq("language", lang).and().eq("active", 1).and().eq("deleted", 0).query();
                        PreferenceHelper.saveEventCounter(MainActivity.this, museumEventList.size());
                        // Saved in seconds; the next call to loadUpcomingEvents passes this value
                        // to getMuseumEvents.
                        PreferenceHelper.saveUpcomingEventLastCall(MainActivity.this, (System.currentTimeMillis() / 1000));
                    }
                } catch (SQLException e) {
                    Log.i(TAG, "UpcomingEvent updating error!" + e.getMessage());
                }
                return null;
            }
        };
        load.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged against NO_SOURCE_ID because the screen itself is not a stored object.
        AppLog log = LogHelper.createOnResumeLog(this, NO_SOURCE_ID, LogHelper.LOG_SA_MAIN_ACTIVITY_SCREEN);
        // Kept so that onPause can find this exact entry and fill in how long the screen was
        // visible.
        objectTimestamp = log.getTimestamp();
        logList.addToData(log);
    }

    /**
     * The background task only starts the request; the answer comes back through the callback,
     * which then starts loadUpcomingEventTask.
     */
    private void loadUpcomingEvents() {
        AsyncTask<String, Void, String> read = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                ApiHelper.getMuseumEvents(new Callback<MuseumEventApiEnvelope>() {
                    @Override
                    public void onResponse(Call<MuseumEventApiEnvelope> call, Response<MuseumEventApiEnvelope> response) {
                        Log.i(TAG, "upcoming event response");
                        // The body is stored in a field rather than passed along, and the next
                        // task reads that field.
                        museumEventApiEnvelope = response.body();
                        loadUpcomingEventTask();
                    }

                    @Override
                    public void onFailure(Call<MuseumEventApiEnvelope> call, Throwable t) {
                        // On failure nothing is stored and the saved call time stays at its old
                        // value.
                        Log.i(TAG, "Upcoming events api call error!");
                    }
                }, MainActivity.this, SZCZECINEK_ID, lang, PreferenceHelper.getUpcomingEventLastCall(MainActivity.this));
                return null;

            }
        };
        read.execute();
    }


    @Override
    protected void onStart() {
        // If the device language changed while the screen was in the background, the stored tag is
        // updated and recreate rebuilds the activity, so onCreate reloads museum and exhibitions
        // for the new tag, for example switching from "pl-PL" to "en-GB".
        if (!lang.equals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry())) {
            lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            this.recreate();
        }
        super.onStart();
    }

    private void initSettingsDrawer()
    {
        settingsDrawerButton = (ImageButton) findViewById(R.id.settingsDrawer);
        // The drawer is built on the activity's content root view so it can draw over the whole
        // screen.
        final SettingsDrawer settingsDrawer = new SettingsDrawer(this.getWindow().getDecorView().findViewById(android.R.id.content), this);
        settingsDrawerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN shows the pressed color; ACTION_UP restores the normal color, opens
                // or collapses the drawer and logs the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    settingsDrawerButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.onButtonPress));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    settingsDrawerButton.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.backgroundColor));
                    settingsDrawer.openAndCollapseDrawerList();
                    logList.addToData(LogHelper.createButtonClickLog(MainActivity.this, "settingsDrawerRequestOpen", NO_SOURCE_ID, "settingsDrawerButtonClick"));
                }

                // Returning false leaves the touch unconsumed, so the view's own touch and click
                // handling still runs after this.
                return false;
            }
        });
    }

    /**
     * Adds a museum-click entry with the given museum id; it is sent with the rest of logList in
     * the next onPause.
     */
    public void goToMuseumLog(int museumID) {
        logList.addToData(LogHelper.createUserButtonObjectInteraction(this, "goToMuseumWelcomeScreenRequest", NO_SOURCE_ID, "museum", museumID, "museumRecordClick"));
    }

    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            // OpenHelperManager keeps a reference count, so each helper taken here needs a
            // matching releaseHelper, which onDestroy performs.
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("lang", "on Destory !");
        isLoading = false;
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            // Clearing the field means a later getHelper would take a new helper; the isDestroyed
            // check in the storing task exists to stop that.
            databaseHelper = null;
        }

    }

    private void checkHidden() {
        try {
            Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
            List<Exhibition> hiddenExhibition = exhibitionDAO.queryBuilder().where().eq("active", 0).query();
            if (hiddenExhibition.size() != 0) {
                Dao<History, Integer> historyDAO = getHelper().getHistoryDAO();
                Dao<ArtWork, Integer> artWorkDAO = getHelper().getArtWorkDAO();
                DeleteBuilder<History, Integer> historyDeleteBuilder = historyDAO.deleteBuilder();
                UpdateBuilder<ArtWork, Integer> artWorkUpdateBuilder = artWorkDAO.updateBuilder();
                for (Exhibition e : hiddenExhibition) {
                    History history = historyDAO.queryBuilder().where().eq("exhibition_id", e.getId()).queryForFirst();
                    if (history != null) {
                        historyDeleteBuilder.where().eq("exhibition_id", e.getId());
                        historyDeleteBuilder.delete();
                    }
                    List<ArtWork> artWork = artWorkDAO.queryBuilder().where().eq("exhibition_id", e.getId()).query();
                    if (artWork.size() != 0) {
                        for (ArtWork a : artWork) {
                            artWorkUpdateBuilder.where().eq("id", a.getId());
                            artWorkUpdateBuilder.updateColumnValue("is_favourite", "0");
                            artWorkUpdateBuilder.update();
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }





    @Override
    protected void onPause() {
        super.onPause();
        // Only the entry whose timestamp equals the last onResume entry gets a duration, in
        // seconds; for example, resumed at 1000 and paused at 1045 gives 45.
        for (AppLog l : logList.getData()) {

            if (objectTimestamp.longValue() == l.getTimestamp()) {
                l.setTimeSinceLastAction(System.currentTimeMillis() / 1000 - objectTimestamp);
            }
        }
        // The whole list is sent each time, including entries already sent in earlier pauses,
        // because nothing here clears it.
        LogHelper.sendLog(this, logList);
    }


}
