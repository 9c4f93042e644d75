/*
 * Splash activity that installs a crash handler, checks the store page for a newer version, and
 * refreshes the museum for SZCZECINEK_ID in the device locale into the local ORMLite database. It
 * also syncs QR override rows. onCreate sets up the update dialog, starts the version check and
 * computes lang. Each onResume loads the museum and schedules a delayed check that opens
 * MainActivity, or shows the update dialog when isActual was cleared. museum, isActual and the
 * lazily opened databaseHelper are shared by the UI code, the AsyncTasks and the Retrofit
 * callbacks. onPause cancels pending checks and sends the collected logs, and onDestroy releases
 * the database helper.
 */
package com.alnemex.szczecinek;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnemex.szczecinek.ApiHandlers.ApiHelper;
import com.alnemex.szczecinek.Configuration.CustomCrashHandler;
import com.alnemex.szczecinek.Database.ApiEnvelopes.MuseumApiEnvelope;
import com.alnemex.szczecinek.Database.ApiEnvelopes.QrOverrideApiEnvelope;
import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.Exhibition;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.Database.Model.Phones;
import com.alnemex.szczecinek.Database.Model.QrOverride;
import com.alnemex.szczecinek.HandlersAndHelpers.InternetConnection;
import com.alnemex.szczecinek.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.szczecinek.Logs.ApiLogEnvelope;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.MainScreen.MainActivity;
import com.alnemex.szczecinek.SettingsDrawer.Settings.LocaleHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Start extends Activity {
    /**
     * source_id used both to look up the local museum row and to request it from the API.
     */
    public static int SZCZECINEK_ID = 652;
    /**
     * Source id passed to LogHelper for log entries that are not tied to a museum or exhibition.
     */
    public static final int NO_SOURCE_ID=-1;
    AlertDialog alert;
    /**
     * Starts true, so the splash proceeds to MainActivity unless the version check has finished
     * with a different version before the delayed check fires.
     */
    boolean isActual = true;
    String onlineVersion, currentVersion;
    Museum museum;

    /**
     * Delay in milliseconds before each splash check, and therefore the polling interval.
     */
    private static final int SPLASH_TIME_OUT = 1500;
    ORMDatabaseHelper databaseHelper;
    /**
     * Runs the splash checks; onPause removes the pending one and onResume posts it again.
     */
    private final Handler splashHandler = new Handler();

    String lang;
    ApiLogEnvelope logList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the handler only if one is not already set, so recreating the activity never
        // wraps another CustomCrashHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomCrashHandler());
        }

        // set the content View
        setContentView(R.layout.start_layout);
        // Log entries accumulate here from onStart and are sent in onPause.
        logList= new ApiLogEnvelope();

        PackageInfo pInfo=null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionName that onPostExecute compares with the scraped store version.
        currentVersion = pInfo.versionName;


        ImageView background = (ImageView) findViewById(R.id.imgLogo);

        // setCancelable(false) means the dialog can only be left through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.newVersionAvailable)
                .setPositiveButton(R.string.updateVersion, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Tries the market: scheme first and falls back to the web store URL
                            // when no activity handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    // Closing the dialog still continues into MainActivity, so an outdated install
                    // remains usable.
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Start.this, MainActivity.class);
                        startActivity(i);
                        // close this activity
                        finish();
                    }
                }).setCancelable(false);
        alert = builder.create();

        background.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo));

        // A missing connection only shows a toast; startup continues and the API calls then go to
        // their failure paths.
        if (!InternetConnection.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_connection_enable_wifi), Toast.LENGTH_SHORT).show();
        }
checkVersion();
        // Built from the default locale, for example language "en" and country "US" give "en-US".
        // It is matched against the museum's language column and sent as lang. It is set here
        // because onCreate runs before the onResume that uses it.
        lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        LocaleHelper.updateResources(this, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());

    }

    public void checkVersion() {
        AsyncTask checkVersionTask = new AsyncTask() {

            @Override
            protected String doInBackground(Object[] params) {
                // Reset before scraping so that any exception leaves it null. A page without the
                // version element makes first() return null, and ownText then throws into the
                // catch.
                onlineVersion = null;
                try {
                    onlineVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get()
                            .select("div[itemprop=softwareVersion]")
                            .first()
                            .ownText();
                    return onlineVersion;
                } catch (Exception e) {
                    return onlineVersion;
                }

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Marks the app outdated only when a non-empty version was found and differs as a
                // string. "1.2" against "1.2.0" therefore counts as outdated.
                if (onlineVersion != null && !onlineVersion.isEmpty()) {
                    if (!currentVersion.equals(onlineVersion)) {
                        isActual = false;
                    }
                }

            }

        };
        checkVersionTask.execute();

    }

    /**
     * Opened on first use and kept until onDestroy releases it, so every DAO in this activity
     * shares one helper.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Adds one resume log entry each time the activity becomes visible.
        logList.addToData(LogHelper.createOnResumeLog(this,NO_SOURCE_ID,"startAppScreen"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending runnable, which stops the splash polling while the
        // activity is paused.
        splashHandler.removeCallbacksAndMessages(null);
        LogHelper.sendLog(this,logList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the repeats triggered by the polling runnable, so each
        // poll re-reads the database and sends a new request.
        loadMuseumFromApi(lang);
        // checking for type intent filter
        if (this.getIntent().getBooleanExtra("exit", false)) {
            // finish the activity
            finish();
        } else {
            // Polls every 1.5 s while resumed. If no museum exists yet, onResume runs again, which
            // repeats the database read, issues another API request and schedules another check.
            splashHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over

                    if (museum != null) {
                        // isActual is read only when the timer fires, so a version check that is
                        // still running counts as up to date.
                        if (isActual) {
                            Intent i = new Intent(Start.this, MainActivity.class);
                            startActivity(i);
                            // close this activity
                            finish();
                        } else {
                            alert.show();
                        }
                    } else onResume();
                }
            }, SPLASH_TIME_OUT);
        }
       // check if there is any data overriding

        AsyncTask qrOverrideTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                // The background thread only enqueues the request; the response is handled later
                // in the Retrofit callback.
                ApiHelper.getQrOverride(new Callback<QrOverrideApiEnvelope>() {
                    @Override
                    public void onResponse(Call<QrOverrideApiEnvelope> call, Response<QrOverrideApiEnvelope> response) {

                        if (response.body() != null) {
                            QrOverrideApiEnvelope apiEnvelope = response.body();


                            try {
                                // createOrUpdate inserts new rows and overwrites rows whose id
                                // already exists, so repeated syncs do not duplicate overrides.
                                Dao<QrOverride, Integer> qrOverrideDAO = getHelper().getQrOverride();
                                for (QrOverride q : apiEnvelope.getData()) {
                                    qrOverrideDAO.createOrUpdate(q);
                                }


                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A failed override sync is ignored and leaves the existing rows as they were.
                    @Override
                    public void onFailure(Call<QrOverrideApiEnvelope> call, Throwable t) {

                    }

                }, Start.this);

                return null;
            }
        };
        qrOverrideTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads the museum from the database and refreshes it, its phones and exhibitions from the API
     * @param lang
     */
    private void loadMuseumFromApi(String lang) {
        Dao<Museum, Integer> museumDAO;
        Dao<Exhibition, Integer> exhibitionDAO;
        Dao<Phones, Integer> phonesDAO;
        try {
            museumDAO = getHelper().getMuseumDAO();
            exhibitionDAO= getHelper().getExhibitionDAO();
            phonesDAO=getHelper().getPhonesDAO();
            // Sent and signed as "0" when no local museum exists yet; otherwise the museum's
            // stored last_call is used.
            String lastCall="0";
            // Takes the first row matching both source_id and language. The museum field also
            // drives the splash check, so a cached row lets the app continue even if the request
            // fails.
            museum = museumDAO.queryBuilder().where().eq("source_id",SZCZECINEK_ID).and().eq("language",lang).queryForFirst();
            if (museum!=null)
                lastCall = museum.getLast_call();

            ApiHelper.getMuseumWithParamsByID(new Callback<MuseumApiEnvelope>() {
                @Override
                public void onResponse(Call<MuseumApiEnvelope> call, Response<MuseumApiEnvelope> response) {

                    if (response.body() != null) {

                        MuseumApiEnvelope museumEnvelope = response.body();
                        if (museumEnvelope.getData() != null && !museumEnvelope.getData().isEmpty()) {
                             // Replaces the museum field with the first returned entry, which
                             // makes the next splash check see a non-null museum.
                             museum = museumEnvelope.getData().get(0);

                            // Appends the screen size to the logo URL. A 1080 x 1920 screen adds
                            // width=1080 and height=1920.
                            if (museum.getLogo() != null)
                                museum.setLogo(Uri.parse(museum.getLogo()).buildUpon()
                                        .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(Start.this)))
                                        .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(Start.this)))
                                        .build().toString());
                            // Deletes this museum's phones before inserting the returned ones, so
                            // only the phones in this response remain for its museum_id.
                            erasePhone(museum.getSource_id());
                            for (Phones p:museum.getPhones()) {
                                try {
                                    phonesDAO.createOrUpdate(p);
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            if (museum.getExhibitions() != null && museum.getExhibitions().size() != 0) {

                                for (Exhibition e : museum.getExhibitions()) {
                                    // Exhibition images ask for half the screen width and a third
                                    // of its height. A 1080 x 1920 screen gives width=540 and
                                    // height=640.
                                    if (e.getImage() != null)
                                        e.setImage(Uri.parse(e.getImage()).buildUpon()
                                                .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(Start.this) / 2))
                                                .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(Start.this) / 3))
                                                .build().toString());
                                    // A failed row is only logged, and the loop continues with the
                                    // remaining exhibitions.
                                    try {
                                        exhibitionDAO.createOrUpdate(e);
                                    } catch (SQLException e1) {
                                        e1.printStackTrace();}
                                }
                            }
                            try {
                                // last_call is stored in seconds, for example 1234567890123 ms
                                // becomes "1234567890", and the next load sends this value.
                                museum.setLast_call(String.valueOf(System.currentTimeMillis()/1000));
                                museumDAO.createOrUpdate(museum);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<MuseumApiEnvelope> call, Throwable t) {
                    // Only a toast is shown; museum keeps whatever the database query returned,
                    // and the polling runnable retries through onResume.
                    Toast.makeText(Start.this, getString(R.string.server_down_explanation), Toast.LENGTH_SHORT).show();
                }
            },this,lastCall,SZCZECINEK_ID,lang);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes every phone whose museum_id column equals the given source id, inside a single
     * transaction.
     */
    private void erasePhone(final int museum_source_id) {
        try {
            final Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
            TransactionManager.callInTransaction(getHelper().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {

                            // delete all phones of the given museum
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

}
