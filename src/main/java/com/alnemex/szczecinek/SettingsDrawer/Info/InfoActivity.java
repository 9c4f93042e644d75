/*
 * Shows the museum's info and contact details, loading them from a local ORMLite cache and
 * refreshing them from the API. onCreate records the locale as a language-country tag and starts
 * an AsyncTask that reads the cached museum and sends the request. The request callback writes the
 * received museum, its phones and its exhibitions back to the database, then calls
 * loadContentView, which hands the museum to two fragments. The museum field is shared by the
 * background read, the callback and loadContentView. The database helper is obtained lazily by
 * getHelper and released in onDestroy, and onStart recreates the activity when the device locale
 * has changed since onCreate.
 */
package com.alnemex.szczecinek.SettingsDrawer.Info;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.Database.Model.Phones;
import com.alnemex.szczecinek.HandlersAndHelpers.InternetConnection;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.HandlersAndHelpers.TopButtonToolbarHandler;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.MuseumWelcomeScreen.MuseumContactFragment;
import com.alnemex.szczecinek.MuseumWelcomeScreen.MuseumInfoFragment;
import com.alnemex.szczecinek.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoActivity extends FragmentActivity {

    private static final String TAG = "kamil";
    /**
     * Source id used both to look up the cached museum row and as the id passed to the API
     * request.
     */
    public static int SZCZECINEK_ID = 652;

    /**
     * Cached or most recently received museum; it stays null until a cached row is found or a
     * non-empty response arrives, and it is passed as-is to the fragments.
     */
    private Museum museum;
    /**
     * Locale tag captured in onCreate, in the form language-country such as "pl-PL"; it selects
     * the cached row and is compared against the current locale in onStart.
     */
    private String localLanguage;

    private ORMDatabaseHelper databaseHelper;

    ApiLogEnvelope logList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity_layout);
        logList = new ApiLogEnvelope();
        localLanguage = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
        // Without a network only a toast is shown; loading still runs, so a cached museum can
        // still be displayed from the failure callback.
        if (!InternetConnection.isNetworkConnected(InfoActivity.this)) {
            Toast.makeText(InfoActivity.this,
                    InfoActivity.this.getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();
        }
        // onCreate already runs on the UI thread, so this Runnable executes at once and sets the
        // header and toolbar before load() starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.headerText)).setText(R.string.information);
                new TopButtonToolbarHandler(InfoActivity.this,
                        InfoActivity.this.getWindow().getDecorView().getRootView(), LogHelper.NO_SOURCE_ID);
            }
        });
        load();
    }

    private void load(){
        // Shows the loading bar on the UI thread, then runs the cache query and request dispatch
        // off it; the bar is hidden only in loadContentView.
        final AsyncTask load = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                findViewById(R.id.loadingBar).setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                loadMuseumFromApi(localLanguage);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        };
        load.execute();
    }

    /**
     * Puts the museum, possibly null, into one Bundle under the key "museum" that both the new
     * info fragment and the new contact fragment receive; each replaces what its container held,
     * and the loading bar is then hidden.
     */
    private void loadContentView(){

        // Skips the transaction when the activity is finishing, because the response can arrive
        // after the user has left.
        if (!this.isFinishing()){
            Bundle museumBundle = new Bundle();
            museumBundle.putParcelable("museum",museum);
            MuseumInfoFragment museumInfoFragment = new MuseumInfoFragment();
            museumInfoFragment.setArguments(museumBundle);
            MuseumContactFragment museumContactFragment = new MuseumContactFragment();
            museumContactFragment.setArguments(museumBundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.infoFragment, museumInfoFragment);
            ft.replace(R.id.contactFragment, museumContactFragment);
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws when the
            // callback fires after onSaveInstanceState.
            ft.commitAllowingStateLoss();
            findViewById(R.id.loadingBar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState){
        super.onSaveInstanceState(saveState);
    }

    /**
     * Reads the cached museum for this source id and language, then requests the museum with the
     * cached last_call, or "0" when nothing is cached, and lets the callback refresh both the
     * cache and the views.
     */
    private void loadMuseumFromApi(final String language){
        try {
            final Dao<Museum, Integer> museumDAO = getHelper().getMuseumDAO();
            final Dao<Exhibition, Integer> exhibitionDAO = getHelper().getExhibitionDAO();
            final Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
            String lastCall = "0";
            // queryForFirst returns null when no row matches, which leaves lastCall at "0".
            museum = museumDAO.queryBuilder().where().eq("source_id",SZCZECINEK_ID).and().eq("language",language).queryForFirst();
            if (museum != null){
                lastCall = museum.getLast_call();
            }
            Callback<MuseumApiEnvelope> callbackMuseum = new Callback<MuseumApiEnvelope>() {
                @Override
                public void onResponse(Call<MuseumApiEnvelope> call, Response<MuseumApiEnvelope> response) {
                    // A null body or an empty data list leaves museum as the cached value;
                    // loadContentView is still called afterwards in both cases.
                    if (response.body() != null) {
                        final MuseumApiEnvelope museumEnvelope = response.body();
                        if (museumEnvelope.getData() != null && !museumEnvelope.getData().isEmpty()){
                            // Only the first museum in the returned list is used.
                            museum = museumEnvelope.getData().get(0);
                            if (museum.getLogo() != null){
                                // Appends the full screen size as width and height query
                                // parameters; for example, a 1080x1920 screen adds width=1080 and
                                // height=1920.
                                museum.setLogo(Uri.parse(museum.getLogo()).buildUpon().appendQueryParameter("width",String.valueOf(PreferenceHelper.getScreenWidth(InfoActivity.this))).appendQueryParameter("height",String.valueOf(PreferenceHelper.getScreenHeight(InfoActivity.this))).build().toString());
                            }
                            // Phones for this museum are deleted before re-inserting, so numbers
                            // missing from the response do not remain in the table.
                            erasePhone(museum.getSource_id());
                            for (Phones p : museum.getPhones()) {
                                try {
                                    // A failing row is printed and skipped, and the remaining
                                    // phones are still saved.
                                    phonesDAO.createOrUpdate(p);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (museum.getExhibitions() != null && museum.getExhibitions().size() != 0){
                                for (Exhibition e :museum.getExhibitions()){
                                    if (e.getImage() != null) {
                                        // Exhibition images request half the screen width and a
                                        // third of its height, so a 1080x1920 screen gives
                                        // width=540 and height=640.
                                        e.setImage(Uri.parse(e.getImage()).buildUpon().appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(InfoActivity.this)/2)).appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(InfoActivity.this)/3)).build().toString());
                                    }
                                    try {
                                        // Exhibitions are upserted by id without a prior delete.
                                        exhibitionDAO.createOrUpdate(e);
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            try {

                                // Stores the fetch time in whole seconds, so 1,234,567 ms becomes
                                // "1234"; the next request sends this value as lastCall.
                                museum.setLast_call(String.valueOf(System.currentTimeMillis() / 1000L));
                                museumDAO.createOrUpdate(museum);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    loadContentView();
                }

                @Override
                public void onFailure(Call<MuseumApiEnvelope> call, Throwable t) {
                    // Without a cached museum nothing is shown and the loading bar stays visible.
                    if (museum != null){
                        loadContentView();
                    }
                    // Only timeouts produce a toast; any other failure is silent.
                    if (t instanceof TimeoutException || t instanceof SocketTimeoutException){
                        Toast.makeText(InfoActivity.this,
                                InfoActivity.this.getString(R.string.server_down_explanation), Toast.LENGTH_SHORT).show();
                    }

                }
            };
            ApiHelper.getMuseumWithParamsByID(callbackMuseum,InfoActivity.this, lastCall,SZCZECINEK_ID,language);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every phone row whose museum_id equals the given source id inside one transaction;
     * SQL errors are printed and swallowed, so the caller inserts the new phones regardless.
     */
    private void erasePhone(final int museum_source_id){
        try {
            final Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
            TransactionManager.callInTransaction(getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            DeleteBuilder<Phones, Integer> phonesDeleteBuilder = phonesDAO.deleteBuilder();
                            phonesDeleteBuilder.where().eq("museum_id", museum_source_id);
                            phonesDeleteBuilder.delete();
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // If the device locale changed while the activity was stopped, recreate() rebuilds it so
        // that onCreate captures the new tag and loads the matching language.
        if (!localLanguage.equals(Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry())){
            recreate();
        }
        super.onStart();
    }

    /**
     * Lazily obtains the shared ORMLite helper once per activity instance; that single acquisition
     * is paired with the release in onDestroy.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(InfoActivity.this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            // Clearing the field keeps releaseHelper to at most one call for the one acquisition.
            databaseHelper = null;
        }
    }
}
