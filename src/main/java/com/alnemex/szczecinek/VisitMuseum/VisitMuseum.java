/*
 * Shows one exhibition's active artworks one at a time in the current locale, with previous and
 * next buttons, a rate button and a share button. onCreate finds the exhibition, shows the
 * artworks already stored, then asks the API for fresh ones; each answer is stored and the list is
 * read again, keeping the same artwork on screen. Moving on past the last artwork opens the rating
 * pop-up, and saveRate sends and stores the rating. Usage logs are collected while the screen is
 * shown and sent on pause, with the time spent added to the entry made on resume.
 */
package com.alnemex.szczecinek.VisitMuseum;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.Database.ApiEnvelopes.ArtEnvelope;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.ArtWork;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.AppLog;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.PopUps.PopUpWindow;
import com.alnemex.szczecinek.PopUps.RatePopUp;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.TransformationAndAnimation.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Visit of one exhibition: its active artworks one at a time, with previous and next, and the rate
 * and share windows. The exhibition comes from extra "e", or by source id from "exhibitionID";
 * "artID" names the artwork to start at. Artworks are read from the database, then refreshed from
 * the API.
 */
public class VisitMuseum extends AppCompatActivity {

    /**
     * Used when the intent has no "artID" or "exhibitionID"; no artwork has this source id, so it
     * counts as no choice.
     */
    private static final int NO_ART = -1;

    Exhibition exhibition;
    List<ArtWork> artWorks = new ArrayList<>();
    /**
     * Index into artWorks of the artwork shown; kept within the list's bounds by the button
     * handlers.
     */
    int position;
    int artID;
    String lang;
    ApiLogEnvelope logList;
    /**
     * Seconds timestamp of the entry made in onResume, used in onPause to find that entry again.
     */
    long objectTimestamp;
    PopUpWindow popUpWindow;
    private View root;
    private ORMDatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visit_museum_layout);
        getSupportActionBar().hide();
        logList = new ApiLogEnvelope();
        // Built as language-country, for example "pl-PL", the form the language columns are
        // compared with.
        lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Intent intent = getIntent();
        exhibition = intent.getParcelableExtra("e");
        // Without a parcelled exhibition the one with the given source id in this language is
        // looked up; one of the two must succeed, because later lines use exhibition without a
        // null check.
        if (exhibition == null) {
            try {
                exhibition = getHelper().getExhibitionDAO().queryBuilder().where()
                        .eq("source_id", new SelectArg(intent.getIntExtra("exhibitionID", NO_ART)))
                        .and().eq("language", new SelectArg(lang)).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Read before loadArtWorks, which uses it to choose the first artwork shown.
        artID = intent.getIntExtra("artID", NO_ART);

        root = getWindow().getDecorView().getRootView();
        ((TextView) findViewById(R.id.headerText)).setText(exhibition.getName());
        new TopButtonToolbarHandler(this, root, exhibition.getSource_id());
        popUpWindow = new PopUpWindow(this, root);
        // Stored artworks are shown first, so the screen is filled without waiting;
        // refreshArtWorks then replaces them when the API answers.
        initButtons();
        loadArtWorks();
        refreshArtWorks();
    }

    private void initButtons() {
        findViewById(R.id.previousArt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first artwork instead of going below index 0.
                if (position > 0) {
                    position--;
                    showArt();
                }
            }
        });
        findViewById(R.id.nextArt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on past the last artwork asks for the exhibition's rating.
                if (position < artWorks.size() - 1) {
                    // Only reached when another artwork follows.
                    position++;
                    showArt();
                } else {
                    // The log entry is added before the pop-up opens, so it is counted even if the
                    // user closes the pop-up.
                    addLog(LogHelper.showRatePopUp(VisitMuseum.this, exhibition.getSource_id()));
                    new RatePopUp(VisitMuseum.this, root, findViewById(R.id.artName));
                }
            }
        });
        findViewById(R.id.rateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the rating already stored so the rate window can show it.
                popUpWindow.showRateWindow(v, exhibition.getUser_rating());
            }
        });
        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without artworks there is nothing to share, and get(position) would throw on an
                // empty list.
                if (!artWorks.isEmpty()) {
                    popUpWindow.showShareWindow(v, artWorks.get(position).getSource_id(), LogHelper.LOG_ART);
                }
            }
        });
    }

    /**
     * Reads the exhibition's active artworks in this language and keeps the one shown: artID
     * before the first artwork is shown, then the current one.
     */
    private void loadArtWorks() {
        // Before any load the list is empty and artID is used; on a later load the artwork now
        // shown is kept, for example source id 42 stays on screen even if it moves from index 3 to
        // 5.
        int shown = artWorks.isEmpty() ? artID : artWorks.get(position).getSource_id();
        try {
            // A failed query leaves the previous list in place, and position is still reset below.
            artWorks = getHelper().getArtWorkDAO().queryBuilder().where()
                    .eq("exhibition_id", new SelectArg(exhibition.getSource_id()))
                    .and().eq("language", new SelectArg(lang))
                    .and().eq("active", new SelectArg(1))
                    .and().eq("deleted", new SelectArg(0)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Falls back to the first artwork when the kept source id is not in the new list; if it is
        // listed more than once, the last match wins.
        position = 0;
        for (int i = 0; i < artWorks.size(); i++) {
            if (artWorks.get(i).getSource_id() == shown) {
                position = i;
            }
        }
        showArt();
    }

    private void refreshArtWorks() {
        // Asks for this exhibition's artworks in this language.
        ApiHelper.getArt(new Callback<ArtEnvelope>() {
            @Override
            public void onResponse(Call<ArtEnvelope> call, Response<ArtEnvelope> response) {
                // An answer with no body or no data changes nothing.
                if (response.body() != null && response.body().getData() != null) {
                    try {
                        Dao<ArtWork, Integer> artWorkDAO = getHelper().getArtWorkDAO();
                        for (ArtWork artWork : response.body().getData()) {
                            // Keyed by the API's id, so an artwork already stored is updated
                            // instead of duplicated.
                            artWorkDAO.createOrUpdate(artWork);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Reads the stored rows again, so only active and not deleted artworks are
                    // shown, whatever the API sent.
                    loadArtWorks();
                }
            }

            // A failed call keeps the stored artworks on screen.
            @Override
            public void onFailure(Call<ArtEnvelope> call, Throwable t) {
            }
        }, this, exhibition.getSource_id(), lang);
    }

    private void showArt() {
        // Nothing to show; the views keep their layout contents.
        if (artWorks.isEmpty()) {
            return;
        }
        ArtWork artWork = artWorks.get(position);
        ((TextView) findViewById(R.id.artName)).setText(artWork.getName());
        // With no description the previous artwork's text stays in the view.
        if (artWork.getDescription() != null) {
            TextView description = (TextView) findViewById(R.id.artDescription);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                description.setText(Html.fromHtml(artWork.getDescription().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                description.setText(Html.fromHtml(artWork.getDescription().replaceAll("\n", "<br>")));
            }
        }
        // FitCenter scales the image first, then the corners are rounded with radius 5 and a 2
        // pixel inset; on failure a placeholder is shown.
        Glide.with(this)
                .load(artWork.getImage())
                .transform(new FitCenter(this), new RoundedCornersTransformation(this, 5, 2))
                .error(R.drawable.no_image_box)
                .into((ImageView) findViewById(R.id.artImage));
    }

    /**
     * Sends the rating of the exhibition and keeps it as the user's rating; with an anchor, the
     * rate window's headline thanks the user.
     */
    public void saveRate(int rate, View anchor) {
        // Logged before sending, so the entry is kept whether or not the call succeeds.
        addLog(LogHelper.createUserExhibitionRateInteraction(this, exhibition.getSource_id()));
        // Both outcomes of the call are ignored; the rating is stored locally below in any case.
        ApiHelper.rateArt(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        }, this, exhibition.getSource_id(), rate);
        // Set before the update so the stored row and the next rate window both show the new
        // rating.
        exhibition.setUser_rating(rate);
        try {
            // Updates the row with the same id; a failure only prints the stack trace, keeping the
            // new rating in memory.
            getHelper().getExhibitionDAO().update(exhibition);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Without an anchor the rate window's headline is left as it was.
        if (anchor != null) {
            popUpWindow.setHeadLine();
        }
    }

    public void addLog(AppLog log) {
        logList.addToData(log);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen is shown, a new entry is added and its timestamp kept to measure
        // the visit.
        AppLog log = LogHelper.createOnResumeLog(this, exhibition.getSource_id(), "visitExhibitionScreen");
        objectTimestamp = log.getTimestamp();
        addLog(log);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every entry made in the same second as the resume entry gets the time spent; resumed at
        // 1000 and paused at 1042, it records 42 seconds.
        for (AppLog l : logList.getData()) {
            if (objectTimestamp == l.getTimestamp()) {
                l.setTimeSinceLastAction(System.currentTimeMillis() / 1000L - objectTimestamp);
            }
        }
        // Sends all entries collected so far, including those from earlier resumes.
        LogHelper.sendLog(this, logList);
    }

    /**
     * Created on first use and kept until onDestroy, so all queries on this screen share one
     * helper.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        // Released only if it was acquired, and cleared so it is not released twice.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }
}
